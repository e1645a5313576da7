/*
 * Stand-in for CPM's PartRoot: the elements of one player part, of which the main one is posed.
 */
package com.tom.cpm.shared.model;

public class PartRoot {
    private final RenderedCube mainRoot = new RenderedCube();

    public RenderedCube getMainRoot() {
        return mainRoot;
    }
}
