/*
 * Stand-in for CPM's animation engine: only the modes a model is animated in.
 */
package com.tom.cpm.shared.animation;

public class AnimationEngine {
    public enum AnimationMode {
        PLAYER, HAND, SKULL
    }
}
