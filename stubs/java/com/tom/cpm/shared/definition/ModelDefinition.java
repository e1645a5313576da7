/*
 * Stand-in for CPM's model definition: one PartRoot of elements for each player part.
 */
package com.tom.cpm.shared.definition;

import com.tom.cpm.shared.model.PartRoot;
import com.tom.cpm.shared.model.PlayerModelParts;

import java.util.EnumMap;
import java.util.Map;

public class ModelDefinition {
    private final Map<PlayerModelParts, PartRoot> roots = new EnumMap<>(PlayerModelParts.class);

    public ModelDefinition() {
        for (PlayerModelParts p : PlayerModelParts.values()) roots.put(p, new PartRoot());
    }

    public PartRoot getModelElementFor(PlayerModelParts part) {
        return roots.get(part);
    }
}
