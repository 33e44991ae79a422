/*
 * Runs servers in a temporary run directory to check config commands, reset, and restarts, and
 * calls ConfigLoaderImpl directly to check how a TOML file is read, clamped, migrated and
 * rewritten. The server tests edit allalia-config.toml with plain text replacements and then type
 * commands, so they depend on the exact default lines the loader writes. The restart tests stop
 * one server and start another on the same runDir, so only what was written to disk carries over.
 * The loader tests point FabricLoader at runDir before every load and find backups by their .bak-
 * and .bad- prefixes.
 */
package net.allalia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.allalia.config.AllaLiaConfig;
import net.allalia.config.CommandConfig;
import net.allalia.impl.ConfigLoaderImpl;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 3, 11 and 12 (config commands, server start and stop), and the config loader's rules. */
class ConfigAndRestartTest {

    /**
     * The reply to any allalia command while the config leaves commands off, as the default file
     * does with enabled = false.
     */
    private static final String REFUSED = "Incorrect argument for command at position 8: allalia <--[HERE]";

    @TempDir
    Path runDir;

    private Path toml() {
        return runDir.resolve("config/allalia-config.toml");
    }

    private List<Path> configFiles(String prefix) throws IOException {
        // Files.list keeps the directory open until its stream is closed, so try-with-resources
        // closes it before the list is returned.
        try (Stream<Path> files = Files.list(runDir.resolve("config"))) {
            return files.filter(p -> p.getFileName().toString().startsWith(prefix)).toList();
        }
    }

    @Test
    void reloadConfigAppliesAChangedFileAtOnce() throws IOException {
        // start uses the default config, so even the console is refused and bob's reload-config is
        // unknown.
        StandInServer server = StandInServer.start(runDir);
        server.run("join bob");
        assertEquals(REFUSED, server.run("allalia list"));
        assertTrue(server.run("as bob allalia reload-config").startsWith("[to bob] Unknown or incomplete command"));

        // The three replacements rely on the default file's exact text. They turn commands on and
        // set the root level and reload_config to 0, which lets bob run reload-config before he is
        // an op.
        Files.writeString(toml(), Files.readString(toml()).replace("enabled = false", "enabled = true")
            .replace("root_op_level = 1", "root_op_level = 0").replace("reload_config = 4", "reload_config = 0"));
        assertTrue(server.run("allalia reload-config").endsWith("Config reloaded."));
        assertTrue(server.run("allalia list").contains("No dimensions."));
        assertTrue(server.run("as bob allalia reload-config").endsWith("[to bob] Config reloaded."));

        server.run("op bob");
        server.run("join alice");
        server.run("op alice");
        // While broadcast_success_to_ops is false, op bob gets no copy of alice's success. After
        // the reload with it set to true, her next create is echoed to him.
        assertFalse(server.run("as alice allalia create c1 void").contains("[to bob]"));
        Files.writeString(toml(), Files.readString(toml()).replace("broadcast_success_to_ops = false", "broadcast_success_to_ops = true"));
        server.run("allalia reload-config");
        assertTrue(server.run("as alice allalia create c2 void").contains("[to bob] [alice: Dimension c2 created.]"));
        server.stop();
    }

    @Test
    void resetConfigOnlyWarnsUntilConfirmedThenBacksUpAndWritesDefaults() throws IOException {
        // startWithCommands writes a config with commands on, unlike start.
        StandInServer server = StandInServer.startWithCommands(runDir);
        String before = Files.readString(toml());
        // Without confirm, only the warning is sent: the file is unchanged and no .bak- copy
        // exists.
        assertEquals("This resets " + toml() + " to defaults.\nRun /allalia reset-config confirm to reset it.",
            server.run("allalia reset-config"));
        assertEquals(before, Files.readString(toml()));
        assertTrue(configFiles("allalia-config.toml.bak-").isEmpty());

        String done = server.run("allalia reset-config confirm");
        // Confirming leaves exactly one .bak- file holding the old text, and the new file has
        // commands off again, so allalia itself is refused.
        List<Path> backups = configFiles("allalia-config.toml.bak-");
        assertEquals(1, backups.size());
        assertTrue(done.endsWith("Config reset to defaults. Backup: " + backups.get(0)), done);
        assertEquals(before, Files.readString(backups.get(0)));
        assertTrue(Files.readString(toml()).contains("enabled = false"));
        assertEquals(REFUSED, server.run("allalia list"));

        // With the file already gone there is nothing to back up, so the reply ends at "defaults."
        // and a new file is still written.
        Files.delete(toml());
        assertTrue(server.run("allalia reset-config confirm").endsWith("Config reset to defaults."));
        assertTrue(Files.isRegularFile(toml()));
        server.stop();
    }

    @Test
    void aRestartBringsBackTheSavedDimensionsWithSeedSpawnRolesAndAttachments() throws ReflectiveOperationException, IOException {
        // The two extra lines put "default_mode = MANAGED" under [access]. After the restart,
        // carol, who was given no role in alpha, is refused tp, while member bob is let in.
        StandInServer first = StandInServer.startWithCommands(runDir, "[access]", "default_mode = \"MANAGED\"");
        for (String line : List.of("join bob", "join carol", "op bob", "op carol", "allalia create alpha normal 12345",
                "allalia create beta void", "allalia access alpha bob member", "as bob allalia tp alpha")) {
            first.run(line);
        }
        String alphaInfo = first.run("allalia info alpha");
        assertTrue(alphaInfo.contains("Seed: 12345") && alphaInfo.contains("Spawn: "), alphaInfo);
        // A raw put is saved at once, as a typed one is.
        Object api = first.call("net.allalia.api.DimensionArchitectRuntime", "get", new Class<?>[0]);
        Object beta = Class.forName("net.allalia.api.DimensionArchitect", true, first.loader)
            .getMethod("getDimension", String.class).invoke(api, "beta");
        Object attachments = Class.forName("net.allalia.api.DimensionHandle", true, first.loader)
            .getMethod("attachments").invoke(beta);
        attachments.getClass().getMethod("putRaw", String.class, String.class).invoke(attachments, "test:colour", "blue");
        // The file is read before stop(), so the raw value must already be on disk and not only
        // written at shutdown.
        assertTrue(Files.readString(first.world().resolve("allalia/allalia/beta/metadata.json")).contains("\"test:colour\": \"blue\""));
        first.stop();

        // The second server reuses runDir, so it reads the config the first one left, with
        // commands and MANAGED mode on.
        StandInServer second = StandInServer.start(runDir);
        String list = second.run("allalia list");
        assertTrue(list.contains("- alpha (NORMAL, LOADED) [managed]") && list.contains("- beta (VOID, LOADED) [managed]"), list);
        // The info text must match exactly, so seed 12345 and the spawn chosen in the first run
        // come back unchanged.
        assertEquals(alphaInfo, second.run("allalia info alpha"));
        String betaInfo = second.run("allalia info beta -verbose");
        assertTrue(betaInfo.endsWith("Attachment test:colour: blue"), betaInfo);
        second.run("join bob");
        second.run("join carol");
        assertEquals("[to carol] You are not allowed to do that in this dimension.", second.run("as carol allalia tp alpha"));
        assertEquals("[to bob] Teleported to alpha.", second.run("as bob allalia tp alpha"));
        second.stop();
    }

    @Test
    void aPlayerInsideAnIsolatedDimensionAtStopHasBothInventoriesAfterARestart() {
        StandInServer first = StandInServer.startWithCommands(runDir);
        // alice holds 5 stone in the overworld, enters the isolated dimension and is given 3 dirt
        // there, and then the server stops with her still inside.
        for (String line : List.of("join alice", "op alice", "give alice minecraft:stone 5",
                "allalia create iso void --isolate-inventory", "as alice allalia tp iso", "give alice minecraft:dirt 3")) {
            first.run(line);
        }
        first.stop();

        StandInServer second = StandInServer.start(runDir);
        second.run("join alice");
        String players = second.run("players");
        // After the restart she is back in iso with only the dirt; a forced unload moves her to
        // the overworld, where the 5 stone return.
        assertTrue(players.startsWith("alice in allalia:iso") && players.endsWith("inventory: 3 minecraft:dirt"), players);
        second.run("allalia unload iso -force");
        players = second.run("players");
        assertTrue(players.startsWith("alice in minecraft:overworld") && players.endsWith("inventory: 5 minecraft:stone"), players);
        second.stop();
    }

    // ── The loader's rules, through ConfigLoaderImpl directly ────────────────────

    private AllaLiaConfig load(String tomlContent) throws IOException {
        // Points FabricLoader at this test's runDir so the loader reads and writes there. A null
        // content writes nothing and leaves whatever files are already present.
        FabricLoader.setDirectories(runDir, runDir.resolve("config"));
        if (tomlContent != null) {
            Files.createDirectories(toml().getParent());
            Files.writeString(toml(), tomlContent);
        }
        return new ConfigLoaderImpl().load();
    }

    @Test
    void anOlderSchemaIsRewrittenKeepingItsValuesAndTheCurrentOneIsLeftAsWritten() throws IOException {
        // brand is not a known key and "# a note" is a comment. The rewrite adds the schema marker
        // and keeps enabled = true but drops both of them.
        assertTrue(load("[commands]\nenabled = true\nbrand = \"x\"\n# a note\n").getCommands().isEnabled());
        String rewritten = Files.readString(toml());
        assertTrue(rewritten.contains("# config_schema = 2") && rewritten.contains("enabled = true"));
        assertFalse(rewritten.contains("brand =") || rewritten.contains("a note"));

        // A file that already carries "# config_schema = 2" is read and left exactly as written,
        // comment included.
        String current = "# config_schema = 2\n[commands]\nenabled = true\n# a note\n";
        assertTrue(load(current).getCommands().isEnabled());
        assertEquals(current, Files.readString(toml()));
    }

    @Test
    void theLegacyJsonIsMigratedOnlyWhileNoTomlExistsAndABrokenOneGivesDefaults() throws IOException {
        Path json = runDir.resolve("config/allalia-config.json");
        Files.createDirectories(json.getParent());
        // The legacy JSON sets create to level 1 and turns tp_void_platform off. Load then
        // inherits level 1 from create, and the debug key lands in the teleport setting.
        Files.writeString(json, "{\"commands\": {\"enabled\": true, \"op_levels\": {\"create\": 1}},"
            + " \"debug\": {\"tp_void_platform\": false}}");
        AllaLiaConfig migrated = load(null);
        assertTrue(migrated.getCommands().isEnabled());
        assertEquals(1, migrated.getCommands().getOpLevel("load"));
        assertFalse(migrated.getTeleport().isVoidPlatformOnTp());
        assertTrue(Files.readString(toml()).contains("enabled = true"));
        // Migration copies the JSON into TOML and leaves the JSON file in place.
        assertTrue(Files.exists(json));

        // Once the TOML exists, the JSON is ignored: its enabled = false has no effect.
        Files.writeString(json, "{\"commands\": {\"enabled\": false}}");
        assertTrue(load(null).getCommands().isEnabled());

        Files.delete(toml());
        // A string where a number belongs makes the JSON unusable, so the defaults are written
        // instead: commands off and root_op_level = 1.
        Files.writeString(json, "{\"commands\": {\"root_op_level\": \"high\"}}");
        assertFalse(load(null).getCommands().isEnabled());
        assertTrue(Files.readString(toml()).contains("root_op_level = 1"));
    }

    @Test
    void outOfRangeValuesAreClampedAndLooseTextNormalized() throws IOException {
        AllaLiaConfig c = load("[commands]\nroot_op_level = 7\n[commands.op_levels]\ncreate = -1\n"
            + "[dimensions]\nmax_simultaneous = 0\ndefault_mod_quota = -3\n"
            + "[access]\ndefault_mode = \"managed\"\n[seeds]\nduplicate_explicit_policy = \"Reject\"\n"
            + "[creation]\ndefault_preset = \"amplified\"\ndefault_structures = \"VANILLA\"\nmax_id_length = 0\n"
            + "[teleport]\nskyblock_platform_y = 400\nskyblock_spawn_y = -100\nvoid_platform_size = 20\n"
            + "max_spawn_search_radius = -8\nevacuate_target = \"Minecraft:Overworld\"\n");
        // Each value is clamped or normalized. root_op_level 7 becomes 4, create -1 becomes 0,
        // max_simultaneous 0 becomes 10, quota -3 becomes 0, and max_id_length 0 becomes 64.
        // Platform y 400 caps at 320, spawn y -100 rises to -64, size 20 caps at 15, and radius -8
        // becomes 0. Names are upper- or lower-cased as each field expects.
        assertEquals(4, c.getCommands().getRootOpLevel());
        assertEquals(0, c.getCommands().getOpLevel("create"));
        assertEquals(10, c.getDimensions().getMaxSimultaneous());
        assertEquals(0, c.getDimensions().getDefaultModQuota());
        assertEquals("MANAGED", c.getAccess().getDefaultMode());
        assertEquals("reject", c.getSeeds().getDuplicateExplicitPolicy());
        assertEquals("AMPLIFIED", c.getCreation().getDefaultPreset());
        assertEquals("vanilla", c.getCreation().getDefaultStructures());
        assertEquals(64, c.getCreation().getMaxIdLength());
        assertEquals(320, c.getTeleport().getSkyblockPlatformY());
        assertEquals(-64, c.getTeleport().getSkyblockSpawnY());
        assertEquals(15, c.getTeleport().getVoidPlatformSize());
        assertEquals(0, c.getTeleport().getMaxSpawnSearchRadius());
        assertEquals("minecraft:overworld", c.getTeleport().getEvacuateTarget());

        // max_simultaneous -1 is kept as written, unlike 0.
        assertEquals(-1, load("[dimensions]\nmax_simultaneous = -1\n").getDimensions().getMaxSimultaneous());
    }

    @Test
    void loadAndUnloadFollowCreateAndDeleteUnlessSetAndLegacyKeysFillGaps() throws IOException {
        // Without their own entries, load takes create's level and unload takes delete's, giving 1
        // and 0; an explicit load = 3 overrides create.
        CommandConfig inherited = load("[commands.op_levels]\ncreate = 1\ndelete = 0\n").getCommands();
        assertEquals(1, inherited.getOpLevel("load"));
        assertEquals(0, inherited.getOpLevel("unload"));
        assertEquals(3, load("[commands.op_levels]\ncreate = 1\nload = 3\n").getCommands().getOpLevel("load"));

        // Legacy keys under [debug], [inspection] and [list] still set the matching current
        // settings when the newer sections leave them out.
        AllaLiaConfig legacy = load("[debug]\nlog_operations = false\ntp_void_platform = false\n[logging]\n"
            + "[inspection]\nlist_show_unloaded = false\n[list]\nlist_mark_managed_tag = false\n");
        assertFalse(legacy.getLogging().isLogOperations());
        assertFalse(legacy.getTeleport().isVoidPlatformOnTp());
        assertFalse(legacy.getInspection().isListShowUnloaded());
        assertFalse(legacy.getInspection().isListMarkManagedTag());
        // When both are given, the current [teleport] key wins over the legacy [debug] one.
        assertTrue(load("[debug]\ntp_void_platform = false\n[teleport]\nvoid_platform_on_tp = true\n")
            .getTeleport().isVoidPlatformOnTp());
    }

    @Test
    void aWrongTypedValueOrABlankFileIsMovedAsideLikeABrokenOne() throws IOException {
        // 2.0 is a float where an integer belongs, so the whole file counts as broken: it is moved
        // to a .bad- file and the defaults apply, with commands off.
        assertFalse(load("[commands]\nenabled = true\nroot_op_level = 2.0\n").getCommands().isEnabled());
        List<Path> bad = configFiles("allalia-config.toml.bad-");
        assertEquals(1, bad.size());
        Files.delete(bad.get(0));
        // A file of only whitespace gets the same treatment, and the default file written in its
        // place carries the schema marker.
        assertFalse(load("  \n").getCommands().isEnabled());
        assertEquals(1, configFiles("allalia-config.toml.bad-").size());
        assertTrue(Files.readString(toml()).contains("# config_schema = 2"));

        // Text that is not UTF-8 cannot be read at all; the admin's file is moved aside all the same.
        Files.delete(configFiles("allalia-config.toml.bad-").get(0));
        // In ISO-8859-1 the é is one byte that is not valid UTF-8. The .bad- copy must hold
        // exactly the original bytes.
        byte[] latin1 = "[commands]\nenabled = true\n# caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(toml(), latin1);
        assertFalse(load(null).getCommands().isEnabled());
        assertArrayEquals(latin1, Files.readAllBytes(configFiles("allalia-config.toml.bad-").get(0)));
    }
}
