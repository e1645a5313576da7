/*
 * Stand-in for ETF's current render state: the entity the game is rendering now.
 */
package traben.entity_texture_features.features.state;

public final class ETFState {
    private static ETFEntityRenderState state;

    private ETFState() {
    }

    public static ETFEntityRenderState state() {
        return state;
    }

    public static void set(ETFEntityRenderState s) {
        state = s;
    }
}
