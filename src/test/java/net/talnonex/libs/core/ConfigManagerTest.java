/*
 * Tests ConfigManager against real files in a config folder under the working directory. They
 * check that opening writes a default JSON file, that saving and reloading round-trips values, and
 * that failures reach the handler as messages. Every manager is built through open, which records
 * each reported message in errors so a test can compare the exact sequence. The folder is cleared
 * around each test so that no test sees another's files.
 */
package net.talnonex.libs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigManagerTest {
    public static class Settings {
        String name = "server";
        int port = 8080;
    }

    private final Path dir = Paths.get("config");
    private final List<String> errors = new ArrayList<>();

    /**
     * Running before as well as after each test also removes leftovers from an interrupted run;
     * only files directly inside the folder are deleted before the folder itself.
     */
    @Before
    @After
    public void removeConfigFolder() throws IOException {
        if (Files.isDirectory(this.dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(this.dir)) {
                for (Path file : files) {
                    Files.delete(file);
                }
            }
        }
        // This also removes a plain file named config, which saveReportsWhenConfigIsNoFolder
        // leaves behind, since the directory loop skips it.
        Files.deleteIfExists(this.dir);
    }

    private ConfigManager<Settings> open(String name) {
        // The handler drops the exception and keeps only the message.
        return new ConfigManager<>(name, Settings.class, (msg, e) -> this.errors.add(msg));
    }

    @Test
    public void openWritesDefaultFile() throws IOException {
        ConfigManager<Settings> manager = this.open("open");
        String json = Files.readString(this.dir.resolve("open.json"));
        assertTrue(json, json.contains("\"name\": \"server\"") && json.contains("\"port\": 8080"));
        assertEquals(8080, manager.getConfig().port);
        assertEquals(List.of(), this.errors);
    }

    @Test
    public void saveAndReload() throws IOException {
        ConfigManager<Settings> manager = this.open("save");
        Settings before = manager.getConfig();
        Settings changed = new Settings();
        changed.name = "a much longer server name";
        changed.port = 9090;
        manager.save(changed);
        assertTrue(Files.readString(this.dir.resolve("save.json")).contains("9090"));
        manager.reload();
        assertEquals(9090, manager.getConfig().port);
        // The earlier object still holds 8080, so reload must swap in a new object rather than
        // change the returned one.
        assertEquals(8080, before.port);

        // Saving a shorter name after a longer one checks that no tail of the old text survives to
        // break the reload.
        changed.name = "x";
        manager.save(changed);
        manager.reload();
        assertEquals("x", manager.getConfig().name);
    }

    @Test
    public void errorHandler() throws IOException {
        Files.createDirectories(this.dir);
        Path bad = Files.writeString(this.dir.resolve("bad.json"), "{ not json");
        assertEquals(8080, this.open("bad").getConfig().port);
        assertEquals(List.of("Could not load config file."), this.errors);
        assertEquals("{ not json", Files.readString(bad));

        this.errors.clear();
        Files.writeString(this.dir.resolve("empty.json"), "");
        // An empty file gives a null config with no message, unlike malformed text.
        assertNull(this.open("empty").getConfig());
        assertEquals(List.of(), this.errors);
    }

    @Test
    public void saveReportsWhenConfigIsNoFolder() throws IOException {
        // A plain file named config blocks the folder, so opening reports a load failure before
        // saving reports its own.
        Files.writeString(this.dir, "");
        ConfigManager<Settings> manager = this.open("blocked");
        manager.save(new Settings());
        assertEquals(List.of("Could not load config file.", "Failed to save config file."), this.errors);
    }
}
