/*
 * Stand-in for CPL's config file: a JSON object read from and saved to one file.
 */
package com.tom.cpl.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ModConfigFile {
    private final Path file;
    private final JsonObject data;

    public ModConfigFile(Path file) {
        this.file = file;
        try {
            data = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean getBoolean(String key, boolean def) {
        JsonElement e = data.get(key);
        return e == null ? def : e.getAsBoolean();
    }

    public void setBoolean(String key, boolean value) {
        data.addProperty(key, value);
    }

    public void save() {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, data.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
