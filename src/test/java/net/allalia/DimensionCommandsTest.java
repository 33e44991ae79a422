/*
 * Shares one server across every test. It is started once with commands on and an op player alice,
 * so each test picks dimension ids of its own, and dimensions left behind do not clash. Tests type
 * commands through run and compare the exact replies, then check files under the world folder or
 * the players listing. Two tests start their own server in a separate directory, where a count
 * limit or a seed policy needs an empty world. One test parses create flags directly, with no
 * server.
 */
package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.allalia.command.CreateCommandFlags;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 to 10: the dimension commands, typed on the stand-in server's console. */
class DimensionCommandsTest {

    @TempDir
    static Path runDir;
    static StandInServer server;

    @BeforeAll
    static void start() {
        server = StandInServer.startWithCommands(runDir);
        server.run("join alice");
        server.run("op alice");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Path metadata(String id) {
        return server.world().resolve("allalia/allalia/" + id + "/metadata.json");
    }

    @Test
    void createRegistersTheWorldAndSavesItsMetadata() {
        // A plain flat create lists only gamerules=linked as applied.
        assertEquals("Dimension flat1 created.\nApplied: gamerules=linked", server.run("allalia create flat1 flat"));
        assertTrue(Files.isRegularFile(metadata("flat1")));
        assertTrue(server.run("allalia list -all").contains("- flat1 (FLAT, LOADED) [managed]"));
        // Four layers: the player lands on top of them, not at the bottom of the world.
        server.run("as alice allalia tp flat1");
        // The flat world's bottom at -64 plus four layers puts the player's feet at -60.0.
        assertTrue(server.run("players").startsWith("alice in allalia:flat1 at 0.5 -60.0 0.5"), server.run("players"));
    }

    @Test
    void generationFlagsReachAPlainNormalWorldAndAreNotClaimedWhereNothingTakesThem() {
        // --amplify 2 is echoed as 2.0; for the flat world, --no-oceans is not listed as applied.
        assertEquals("Dimension plain created.\nApplied: --no-oceans, --amplify 2.0, gamerules=linked",
            server.run("allalia create plain normal --no-oceans --amplify 2"));
        String info = server.run("allalia info plain");
        assertTrue(info.contains("Preset: SURVIVAL") && info.contains("Biomes: blacklist(10)"), info);
        assertEquals("Dimension flatflags created.\nApplied: gamerules=linked", server.run("allalia create flatflags flat --no-oceans"));
    }

    @Test
    void aTypeNameIsReadTheSameOnAServerWithATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertTrue(server.run("allalia create local void").startsWith("Dimension local created."));
        } finally {
            // Restored in finally, so the remaining tests run in the original locale even when the
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    void listShowsLoadedSavedAndOtherWorlds() {
        server.run("allalia create listed void");
        server.run("allalia create parked void");
        server.run("allalia unload parked");
        String list = server.run("allalia list");
        assertTrue(list.contains("- listed (VOID, LOADED) [managed]"), list);
        assertTrue(list.contains("- parked (unloaded)"), list);
        // A plain list shows only this mod's dimensions; -all adds other worlds such as the
        // nether.
        assertFalse(list.contains("minecraft:the_nether"), list);
        assertTrue(server.run("allalia list -all").contains("- minecraft:the_nether"));
    }

    @Test
    void infoShowsTheSeedPresetAndRules() {
        server.run("allalia create sky --preset skyblock 42 --no-structures");
        String info = server.run("allalia info sky");
        assertTrue(info.startsWith("Dimension sky\n"), info);
        assertTrue(info.contains("Seed: 42"), info);
        assertTrue(info.contains("Preset: SKYBLOCK"), info);
        assertTrue(info.contains("Structures: disabled"), info);
        assertTrue(info.contains("Access: OPEN"), info);
        assertEquals("Dimension nowhere not found.", server.run("allalia info nowhere"));
    }

    @Test
    void tpMovesThePlayerOntoAStonePlatformInAVoidDimension() {
        server.run("allalia create platform void");
        assertEquals("[to alice] Teleported to platform.", server.run("as alice allalia tp platform"));
        // The player lands at y 64.0 on a stone platform at y 63. The block at 1, 63, -1 is stone
        // but 2, 63, -2 is empty, so the platform stops before x = 2, z = -2.
        assertTrue(server.run("players").startsWith("alice in allalia:platform at 0.5 64.0 0.5"));
        assertEquals("alice broke minecraft:stone at 1, 63, -1", server.run("break alice 1 63 -1"));
        assertEquals("alice broke nothing at 2, 63, -2", server.run("break alice 2 63 -2"));
        // Sent from the console, which is not a player, so it cannot teleport.
        assertEquals("Only players can teleport.", server.run("allalia tp platform"));
        assertEquals("[to alice] Dimension nowhere not found.", server.run("as alice allalia tp nowhere"));
        // The forced unload moves alice back to the overworld for the tests that follow.
        server.run("allalia unload platform -force");
    }

    @Test
    void unloadRefusesWhilePlayersAreInsideUnlessForcedAndLoadBringsItBack() {
        server.run("allalia create busy void");
        server.run("as alice allalia tp busy");
        // Without -force, the reply gives the number of players inside.
        assertEquals("1 player(s) are in this dimension. Use -force to unload anyway.", server.run("allalia unload busy"));
        assertEquals("Players were moved out of dimension busy.\nDimension busy unloaded.", server.run("allalia unload busy -force"));
        assertTrue(server.run("players").startsWith("alice in minecraft:overworld"));

        assertEquals("Dimension busy loaded.", server.run("allalia load busy"));
        assertEquals("Dimension busy is already loaded.", server.run("allalia load busy"));
        // An id that was never created gives a failure reply, not an exception.
        assertTrue(server.run("allalia load never").startsWith("Could not load the dimension: "));
    }

    @Test
    void deleteRemovesTheWorldAndItsFolders() {
        server.run("allalia create doomed void");
        server.run("allalia unload doomed");
        server.run("allalia load doomed");
        // Unloading and reloading first leaves a region folder on disk, so delete is shown to
        // remove both the world folder and the metadata folder.
        assertTrue(Files.isDirectory(server.world().resolve("dimensions/allalia/doomed/region")));
        assertEquals("Dimension doomed deleted.", server.run("allalia delete doomed"));
        assertFalse(Files.exists(metadata("doomed").getParent()));
        assertFalse(Files.exists(server.world().resolve("dimensions/allalia/doomed")));
        assertFalse(server.run("allalia list").contains("doomed"));
        assertEquals("Dimension doomed not found.", server.run("allalia delete doomed"));
    }

    @Test
    void createRefusesBadIdsTypesAndFlags() {
        server.run("allalia create taken void");
        // Capital letters break the id pattern, overworld is reserved, and a taken id is refused;
        // none of these tries leaves metadata for "e".
        assertEquals("Could not create the dimension: path must match [a-z0-9/._-]: Bad", server.run("allalia create Bad flat"));
        assertEquals("Could not create the dimension: Reserved or unsafe dimension id: overworld",
            server.run("allalia create overworld flat"));
        assertEquals("Could not create the dimension: Dimension already exists: taken", server.run("allalia create taken flat"));
        assertEquals("Unknown dimension type.", server.run("allalia create e nosuchtype"));
        assertEquals("Could not create the dimension: unknown create flag: --bogus", server.run("allalia create e flat --bogus"));
        // notanumber is read as a stray flag, and --amplify has no value after it, so both errors
        // are joined with "; ".
        assertEquals("Could not create the dimension: unknown create flag: notanumber; --amplify requires a number",
            server.run("allalia create e normal notanumber --amplify"));
        assertTrue(server.run("allalia create e custom").startsWith("Could not create the dimension: WorldProfile CUSTOM requires"));
        assertTrue(server.run("allalia nope").startsWith("Incorrect argument for command at position 8"));
        assertFalse(Files.exists(metadata("e")));
    }

    @Test
    void createFlagsParseConflictsValuesAndOreIds() {
        CreateCommandFlags flags = CreateCommandFlags.parse("--no-structures --amplify 1.5 --ore-multiplier iron=2 --isolate-inventory");
        // An empty errorMessage means every flag parsed.
        assertEquals("", flags.errorMessage());
        assertEquals("--with-structures conflicts with --no-structures",
            CreateCommandFlags.parse("--no-structures --with-structures").errorMessage());
        assertEquals("invalid --amplify value: x", CreateCommandFlags.parse("--amplify x").errorMessage());
        assertEquals("invalid --ore-multiplier 'iron' (expected ore=factor)",
            CreateCommandFlags.parse("--ore-multiplier iron").errorMessage());
        // A bare ore name is lowercased and given the minecraft namespace and the _ore suffix; a
        // namespaced id is only lowercased.
        assertEquals("minecraft:iron_ore", CreateCommandFlags.normalizeOreId("Iron"));
        assertEquals("mymod:gem", CreateCommandFlags.normalizeOreId("MyMod:Gem"));
    }

    @Test
    void theTenthDimensionIsTheLast(@TempDir Path otherRun) {
        StandInServer fresh = StandInServer.startWithCommands(otherRun);
        // d0 to d9 are created, and the eleventh is refused with no folder written, the same limit
        // of 10 that max_simultaneous falls back to.
        for (int i = 0; i < 10; i++) {
            assertTrue(fresh.run("allalia create d" + i + " void").startsWith("Dimension d" + i + " created."));
        }
        assertTrue(fresh.run("allalia create d10 void").startsWith("Could not create the dimension: "));
        assertFalse(Files.exists(otherRun.resolve("world/allalia/allalia/d10")));
        fresh.stop();
    }

    @Test
    void aRejectedDuplicateSeedStillLetsADimensionReloadWithItsOwn(@TempDir Path otherRun) {
        // Under "reject", a second create with explicit seed 5 is refused. Reloading the first,
        // which already owns seed 5, is not treated as a duplicate.
        StandInServer fresh = StandInServer.startWithCommands(otherRun, "[seeds]", "duplicate_explicit_policy = \"reject\"");
        fresh.run("allalia create first void 5");
        assertTrue(fresh.run("allalia create second void 5").startsWith("Could not create the dimension: Explicit seed 5 already used"));
        fresh.run("allalia unload first");
        assertEquals("Dimension first loaded.", fresh.run("allalia load first"));
        fresh.stop();
    }
}
