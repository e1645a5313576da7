/*
 * The stand-in host's settings, as system properties: -Dstandin.dist (client or dedicated_server)
 * and -Dstandin.mods (the mod ids installed beside this mod, comma separated).
 */
package standin.launch;

import java.util.Arrays;

public final class Settings {
    private Settings() {
    }

    /** Whether the host runs as a client rather than a dedicated server. */
    public static boolean client() {
        return !"dedicated_server".equals(System.getProperty("standin.dist", "client"));
    }

    /** Whether a mod is installed, as the loader's own mod list would say. */
    public static boolean modLoaded(String modId) {
        String mods = System.getProperty("standin.mods", "entity_model_features,entity_texture_features");
        return Arrays.asList(mods.split(",")).contains(modId);
    }
}
