/*
 * Gives a CPM redirect holder one binding value, read with cpmfacompat$binding and replaced with
 * cpmfacompat$setBinding.
 */
package com.garneto.cpmfa.core;

/**
 * Duck interface for a binding slot stored on a CPM
 * {@code ModelRenderManager.RedirectHolder}.
 */
public interface BindingSlot {

    /**
     * The binding stored on this holder, or {@code null} if none is set.
     * Stored as {@code Object} so this interface needs no CPM types.
     */
    Object cpmfacompat$binding();

    void cpmfacompat$setBinding(Object binding);
}
