/*
 * Stand-in for Minecraft's I18n: English texts from every assets/<namespace>/lang/en_us.json in a
 * folder of the class path; a missing key returns the key.
 */
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class I18n {
    private static Map<String, String> texts;

    private I18n() {
    }

    /**
     * Unlike Minecraft's I18n.get, this takes no format arguments and reads English only, whatever
     * language is selected.
     */
    public static String get(String key) {
        return texts().getOrDefault(key, key);
    }

    private static synchronized Map<String, String> texts() {
        if (texts != null) return texts;
        texts = new HashMap<>();
        try {
            for (URL assets : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                // Assets inside jars are skipped here.
                if (!assets.getProtocol().equals("file")) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                    for (Path lang : (Iterable<Path>) namespaces.map(n -> n.resolve("lang/en_us.json"))::iterator) {
                        if (!Files.exists(lang)) continue;
                        try (Reader r = Files.newBufferedReader(lang)) {
                            texts.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("language files could not be read", e);
        }
        return texts;
    }
}
