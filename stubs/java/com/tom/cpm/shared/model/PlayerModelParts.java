/*
 * Stand-in for CPM's player parts.
 */
package com.tom.cpm.shared.model;

public enum PlayerModelParts {
    HEAD, BODY, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG
}
