/*
 * Loads a config object of type T from config/<name>.json with Gson. If the file is missing, it
 * first creates the directory and a file holding a default-constructed T. The loaded value is
 * cached and replaced only by reload. Save writes a value back, and errors go to the handler.
 */
package net.talnonex.libs.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BiConsumer;

import net.talnonex.libs.func.Attempt;
import net.talnonex.libs.func.Unit;

public class ConfigManager<T> {
    /**
     * Pretty printing writes indented, multi-line JSON; one instance serves every manager.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final String name;
    private final Class<T> clazz;
    private final BiConsumer<String, Exception> eHandler;
    private T config;

    public ConfigManager(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
        this.eHandler = (msg, e) -> System.err.println(msg + "\nException: " + e.getMessage());
        // Loading runs in the constructor, so building a manager may already create the file.
        this.config = loadConfigFromFile();
    }

    public ConfigManager(String name, Class<T> clazz, BiConsumer<String, Exception> eHandler) {
        this.name = name;
        this.clazz = clazz;
        this.eHandler = eHandler;
        this.config = loadConfigFromFile();
    }

    public T getConfig() {
        return this.config;
    }

    public void reload() {
        this.config = this.loadConfigFromFile();
    }

    private Path resolveConfigFile() throws Exception {
        // Relative to the working directory, e.g. name "client" gives config/client.json.
        Path path = Paths.get("config").resolve(this.name + ".json");
        if (!Files.exists(path)) {
            this.createDefaultConfigFile(path);
        }
        return path;
    }

    private T loadConfigFromFile() {
        return Attempt.create(this::resolveConfigFile)
                          .map(path -> GSON.fromJson(Files.readString(path), this.clazz))
                          .getOrHandle(error -> {
                              this.eHandler.accept("Could not load config file.", error);
                              // On a load failure the result is a fresh default, which requires T
                              // to have a no-argument constructor.
                              return this.clazz.getDeclaredConstructor().newInstance();
                          });
    }

    private void createDefaultConfigFile(Path file) throws Exception {
        Files.createDirectories(file.getParent());
        this.save(this.clazz.getDeclaredConstructor().newInstance(), file);
    }

    /**
     * Writes only the file; getConfig keeps returning the cached value until reload.
     */
    public void save(T cfg) {
        // Resolving first means a missing file is written with defaults, then overwritten with
        // cfg.
        Attempt.create(this::resolveConfigFile)
               .map(path -> this.save(cfg, path))
               .getOrHandle(error -> {
                   return Unit.Unit(() -> this.eHandler.accept("Failed to save config file.", error));
               });
    }

    private Unit save(T cfg, Path path) {
        // Truncation keeps a shorter JSON from leaving old trailing bytes.
        try (Writer writer = Files.newBufferedWriter(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            GSON.toJson(cfg, writer);
        } catch (Exception e) {
            // Write failures are reported here and not rethrown, so they do not reach the public
            // save's handler.
            this.eHandler.accept("Failed to save config file.", e);
        }
        return Unit.Unit;
    }

}
