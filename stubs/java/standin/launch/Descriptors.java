/*
 * Reads the mod descriptors a loader reads: fabric.mod.json for Fabric, META-INF/mods.toml for
 * Forge and META-INF/neoforge.mods.toml for NeoForge (plain key = "value" lines of TOML).
 */
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Descriptors {
    private Descriptors() {
    }

    /** The descriptor file a loader reads. */
    public static String file(String loader) {
        return switch (loader) {
            case "fabric" -> "fabric.mod.json";
            case "forge" -> "META-INF/mods.toml";
            case "neoforge" -> "META-INF/neoforge.mods.toml";
            default -> throw new IllegalArgumentException("unknown loader " + loader + " (fabric, forge, neoforge)");
        };
    }

    /** The text of a descriptor on the class path. */
    public static String read(String file) throws IOException {
        try (InputStream in = Descriptors.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IOException(file + " not found");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static JsonObject json(String file) throws IOException {
        return JsonParser.parseString(read(file)).getAsJsonObject();
    }

    /** Every value of a key in a TOML descriptor, in order. */
    public static List<String> toml(String file, String key) throws IOException {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(read(file));
        while (m.find()) values.add(m.group(1));
        return values;
    }

    /** The mixin configs a loader's descriptor names. */
    public static List<String> mixinConfigs(String loader) throws IOException {
        if (!loader.equals("fabric")) return toml(file(loader), "config");
        List<String> configs = new ArrayList<>();
        for (JsonElement e : json(file(loader)).getAsJsonArray("mixins")) configs.add(e.getAsString());
        return configs;
    }
}
