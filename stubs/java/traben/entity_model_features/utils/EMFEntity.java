/*
 * Stand-in for EMF's view of an entity: its uuid.
 */
package traben.entity_model_features.utils;

import java.util.UUID;

public interface EMFEntity {
    UUID etf$getUuid();
}
