package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.AttachmentType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 and 20 to 27: the API as another mod calls it (ApiTestMod, run in the stand-in server's class loader). */
class ApiTest {

    @TempDir
    static Path runDir;
    static StandInServer server;

    @BeforeAll
    static void start() {
        server = StandInServer.startWithMod(runDir, "net.allalia.ApiTestMod", "[dimensions]", "max_simultaneous = 50");
        for (String player : new String[] {"alice", "bob"}) {
            server.run("join " + player);
            server.run("op " + player);
        }
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Calls a method of ApiTestMod with string arguments. */
    private static String mod(String method, String... args) {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Every parameter type is String; the cast hands the array over as the argument list
        // itself rather than as one argument.
        return (String) server.call("net.allalia.ApiTestMod", method, types, (Object[]) args);
    }

    private static Path metadata(String namespace, String id) {
        return server.world().resolve("allalia/" + namespace + "/" + id + "/metadata.json");
    }

    @Test
    void theBuilderMakesTheDimensionAsSet() throws IOException {
        assertEquals("built", mod("buildManaged", "built"));
        String info = server.run("allalia info built");
        assertTrue(info.contains("Type: VOID\nState: LOADED\nSeed: 77\nGamerules: keepInventory=true"), info);
        assertTrue(info.contains("Access: MANAGED"), info);
        assertTrue(Files.readString(metadata("allalia", "built")).contains("\"isolatePlayerData\": true"));
        assertTrue(server.run("allalia list").contains("- built (VOID, LOADED) [managed]"));
    }

    @Test
    void lookUpsSeeOnlyTheCallingModsNamespace() {
        mod("build", "look:one", "VOID");
        mod("build", "plain", "VOID");
        // Called as namespace look, only look:one is visible, found by its bare id one;
        // allalia:plain in another namespace is not. With an empty namespace the look-up sees both
        // namespaces.
        assertEquals("[look:one] true true", mod("lookup", "look", "one"));
        assertEquals("[look:one] false false", mod("lookup", "look", "allalia:plain"));
        String all = mod("lookup", "", "plain");
        assertTrue(all.contains("look:one") && all.endsWith("plain] true true"), all);
        assertEquals("[look:one]", mod("byNamespace", "look"));

        mod("build", "look:two", "VOID");
        mod("build", "two", "VOID");
        // After unregister for look and two, allalia's two is still listed while look:two is gone.
        String left = mod("unregister", "look", "two");
        assertTrue(left.contains(", two") && !left.contains("look:two"), left);
    }

    @Test
    void aModsQuotaLimitsOnlyItsNamespace() {
        assertEquals("quota:one", mod("build", "quota:one", "VOID"));
        // The refusal reports max_simultaneous=1 for the quota namespace although the server
        // allows 50, and no folder is left for the refused id; the allalia namespace is not held
        // to that quota.
        assertEquals("refused: Dimension limit reached: max_simultaneous=1", mod("build", "quota:two", "VOID"));
        assertFalse(Files.exists(metadata("quota", "two").getParent()));
        assertEquals("unquoted", mod("build", "unquoted", "VOID"));
    }

    @Test
    void servicesRefuseADuplicateIdAndASecondQuota() {
        AllaLiaServices.registerGenerator("dup", request -> Optional.empty(), 0);
        // A second generator under the same id throws even with a different last argument;
        // registerMod returns the same scope for an identical repeat but throws when the quota
        // differs.
        assertThrows(IllegalStateException.class, () -> AllaLiaServices.registerGenerator("dup", request -> Optional.empty(), 5));
        AllaLiaServices.registerRuleApplicator("dup", (context, rules) -> context, 0);
        assertSame(AllaLiaServices.registerMod("dupns", 1), AllaLiaServices.registerMod("dupns", 1));
        assertThrows(IllegalStateException.class, () -> AllaLiaServices.registerMod("dupns", 2));
    }

    @Test
    void attachmentsAreSavedAndComeBackOnLoad() {
        mod("build", "noted", "VOID");
        assertEquals("{testmod:note=hello}", mod("attach", "noted", "hello"));
        assertEquals("true", mod("unload", "noted"));
        assertEquals("LOADED hello", mod("load", "noted"));
        assertTrue(server.run("allalia info noted -verbose").contains("Attachment testmod:note: hello"));
        // An attachment id without a namespace is rejected.
        assertThrows(IllegalArgumentException.class, () -> AttachmentType.of("note", s -> s, s -> s));
    }

    @Test
    void aRoleSetFromCodeDecidesWhoMayEnter() {
        mod("buildManaged", "guarded");
        assertEquals("alice OWNER, bob BANNED, bob may join: false", mod("ban", "guarded", "bob"));
        assertEquals("[to bob] You are not allowed to do that in this dimension.", server.run("as bob allalia tp guarded"));
        assertEquals("[to alice] Teleported to guarded.", server.run("as alice allalia tp guarded"));
    }

    @Test
    void listenersHearCreationsAndTheFirstDenyStopsCreatingUnloadingDeletingAndEntering() {
        assertEquals("refused: Dimension creation denied by event handler: denied", mod("build", "denied", "VOID"));
        // ALLOW, then DENY: the DENY wins and the listeners after it are not asked
        assertEquals("refused: Dimension creation denied by event handler: contested", mod("build", "contested", "VOID"));
        mod("build", "pinned", "VOID");
        // pinned was created, but unloading and deleting it are both refused and report false.
        assertEquals("false", mod("unload", "pinned"));
        assertEquals("false", mod("delete", "pinned"));
        mod("build", "gated", "VOID");
        assertEquals("[to bob] You are not allowed to do that in this dimension.", server.run("as bob allalia tp gated"));
        assertTrue(server.run("players").contains("bob in minecraft:overworld"));
        String calls = mod("calls");
        assertTrue(calls.contains("creating pinned, created pinned"), calls);
        // The denied builds leave no entry at all in the calls log.
        assertFalse(calls.contains("denied") || calls.contains("contested"), calls);
    }

    @Test
    void extensionServicesServeBuildsAndCloseAtServerStart() {
        // Seed 4242 and spawn 3, 70, -3 come from services ApiTestMod registered; the same kind of
        // registration made after start is refused.
        assertTrue(server.run("allalia create seeded void").startsWith("Dimension seeded created."));
        assertTrue(server.run("allalia info seeded").contains("Seed: 4242"));
        mod("build", "testmod:spawned", "VOID");
        assertTrue(server.run("allalia info testmod:spawned").contains("Spawn: 3, 70, -3"));
        assertEquals("refused: Cannot register extensions after server start", mod("registerLate"));
    }

    @Test
    void anExtensionCommandAnswersUnderAllalia() {
        assertEquals("Server said hello there", server.run("allalia testmod.tools echo hello there"));
    }

    @Test
    void codeUnloadsLoadsAndDeletes() {
        mod("build", "cycled", "VOID");
        assertEquals("true", mod("unload", "cycled"));
        assertTrue(server.run("allalia list").contains("- cycled (unloaded)"));
        assertEquals("LOADED none", mod("load", "cycled"));
        assertTrue(server.run("allalia list").contains("- cycled (VOID, LOADED) [managed]"));
        assertEquals("true", mod("delete", "cycled"));
        assertFalse(Files.exists(metadata("allalia", "cycled").getParent()));
        // A second delete of the same id finds nothing and returns false.
        assertEquals("false", mod("delete", "cycled"));

        mod("build", "shelved", "VOID");
        mod("unload", "shelved");
        // An unloaded dimension can still be deleted, and the deleted event is recorded.
        assertEquals("true", mod("delete", "shelved"));
        assertTrue(mod("calls").contains("deleted shelved"), mod("calls"));
    }

    @Test
    void structureRulesKeepAFlatWorldsLayersAndAMultiplierAddsNoStructureSet() {
        assertEquals("1 layer, 0 sets", mod("flatStructures"));
    }
}
