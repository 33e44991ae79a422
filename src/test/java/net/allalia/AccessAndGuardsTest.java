package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.allalia.access.AccessPolicy;
import net.allalia.access.DimensionPermission;
import net.allalia.access.DimensionRole;
import net.allalia.access.RolePermissionMatrix;
import net.allalia.api.AccessMode;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionEvents;
import net.allalia.api.WorldType;
import net.allalia.config.AccessDefaultsConfig;
import net.allalia.impl.DimensionBuilderImpl;
import net.minecraft.class_1972;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3232;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 and 15 to 19: the access command and the player guards the mixins add. */
class AccessAndGuardsTest {
    /**
     * The [to name] prefix marks a message sent to that player; formatted with a name, this is the
     * whole refusal line.
     */
    static final String DENIED = "[to %s] You are not allowed to do that in this dimension.";

    @TempDir
    static Path runDir;
    static StandInServer server;

    @BeforeAll
    static void start() {
        // Under default_mode MANAGED a dimension created by command is managed, which is why bob,
        // with no role, is refused at closed further down.
        server = StandInServer.startWithCommands(runDir, "root_op_level = 0", "[commands.op_levels]", "tp = 0",
            "[access]", "default_mode = \"MANAGED\"", "[dimensions]", "max_simultaneous = 50");
        for (String name : List.of("alice", "bob", "carol", "dave")) {
            server.run("join " + name);
        }
        server.run("op alice");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static String player(String name) {
        // The trailing " in " keeps one name from matching a longer name that starts with it;
        // orElseThrow fails the test when the player is not listed.
        return server.run("players").lines().filter(l -> l.startsWith(name + " in ")).findFirst().orElseThrow();
    }

    private static Object inServer(String method, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // server.call finds the method by these types, so a Boolean maps to primitive boolean,
            // a String to String and anything else to Object: build(server.server, "site", false,
            // false) finds build(Object, String, boolean, boolean). Any other argument type, such
            // as Integer, would be sought as Object.
            types[i] = args[i] instanceof Boolean ? boolean.class : args[i] instanceof String ? String.class : Object.class;
        }
        return server.call(InServer.class.getName(), method, types, args);
    }

    @Test
    void accessCommandSavesTheRoleAndRefusesBadInput() throws IOException {
        server.run("as alice allalia create roles void");
        assertEquals("bob is now BANNED in dimension roles.", server.run("allalia access roles bob banned"));
        String metadata = Files.readString(server.world().resolve("allalia/allalia/roles/metadata.json"));
        // The role is keyed by bob's offline-mode UUID, worked out here from OfflinePlayer:bob the
        // same way.
        assertTrue(metadata.contains("\"" + UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes()) + "\": \"BANNED\""), metadata);
        assertEquals("Unknown role: king", server.run("allalia access roles bob king"));
        assertEquals("No player was found", server.run("allalia access roles nobody member"));
        assertEquals("Dimension nowhere not found.", server.run("allalia access nowhere bob member"));
    }

    @Test
    void aBannedPlayerIsTurnedBackAtTheTeleportWhileTheOwnerEnters() {
        server.run("as alice allalia create guarded void");
        server.run("allalia access guarded bob banned");
        assertEquals(DENIED.formatted("bob"), server.run("as bob allalia tp guarded"));
        // Any teleport into the world, not only the command's, is refused and fires the event.
        assertEquals("stayed [guarded JOIN denied]", inServer("teleport", server.server, "bob", "allalia:guarded"));
        assertEquals("[to alice] Teleported to guarded.", server.run("as alice allalia tp guarded"));
    }

    @Test
    void breakingAndPlacingNeedBuildAndOtherRightClicksInteract() {
        // site is MANAGED and VOID, with guests granted JOIN and INTERACT, so carol can enter with
        // no role at all.
        inServer("build", server.server, "site", false, false);
        server.run("as carol allalia tp site");
        server.run("give carol stone 2");
        server.run("give carol stick");
        // Without a role carol is a guest, whom this dimension lets in and interact but not build.
        assertEquals("carol used 0, 63, 0: nothing happened", server.run("use carol 0 63 0 stick"));
        // Placing stone needs BUILD, which guests lack, so the denial comes first and the use then
        // fails; breaking below is refused the same way.
        assertEquals(DENIED.formatted("carol") + "\ncarol could not use 0, 64, 1", server.run("use carol 0 64 1 stone"));
        assertEquals(DENIED.formatted("carol") + "\ncarol broke nothing at 0, 63, 0", server.run("break carol 0 63 0"));

        // As a member carol gains BUILD, so the same place and break now succeed.
        server.run("allalia access site carol member");
        assertEquals("carol placed minecraft:stone at 0, 64, 1", server.run("use carol 0 64 1 stone"));
        assertEquals("carol broke minecraft:stone at 0, 64, 1", server.run("break carol 0 64 1"));

        // Banned, carol loses even INTERACT, so the stick use that worked as a guest is refused.
        server.run("allalia access site carol banned");
        assertEquals(DENIED.formatted("carol") + "\ncarol could not use 0, 63, 0", server.run("use carol 0 63 0 stick"));
    }

    @Test
    void aPlayerLoggingInWhereTheDimensionTypeIsNotRegisteredLandsAtTheOverworldSpawn() {
        // kept is made by command, so it is VOID, and dave logs back in where he left it, at 0.5
        // 64.0 0.5.
        server.run("as alice allalia create kept void");
        server.run("allalia access kept dave member");
        server.run("as dave allalia tp kept");
        server.run("leave dave");
        server.run("join dave");
        assertTrue(player("dave").startsWith("dave in allalia:kept at 0.5 64.0 0.5"), player("dave"));

        // rescue is OPEN and CUSTOM with a dimension type that is not a registered entry; after
        // dave leaves there and rejoins, he is found at 0.5 65.0 0.5 in the overworld.
        inServer("build", server.server, "rescue", true, true);
        server.run("as dave allalia tp rescue");
        assertTrue(player("dave").startsWith("dave in allalia:rescue "), player("dave"));
        server.run("leave dave");
        server.run("join dave");
        assertTrue(player("dave").startsWith("dave in minecraft:overworld at 0.5 65.0 0.5"), player("dave"));
    }

    @Test
    void anIsolatedDimensionKeepsItsOwnInventory() {
        // Only iso isolates inventory: the 5 stone stay behind when alice enters iso empty-handed,
        // and the 2 dirt given in iso are there again after iso is unloaded and loaded.
        server.run("as alice allalia create iso void --isolate-inventory");
        server.run("as alice allalia create outer void");
        server.run("as alice allalia tp outer");
        server.run("give alice stone 5");
        server.run("as alice allalia tp iso");
        assertTrue(player("alice").endsWith("inventory: empty"), player("alice"));
        server.run("give alice dirt 2");
        server.run("as alice allalia tp outer");
        assertTrue(player("alice").endsWith("inventory: 5 minecraft:stone"), player("alice"));
        server.run("allalia unload iso");
        server.run("allalia load iso");
        server.run("as alice allalia tp iso");
        assertTrue(player("alice").endsWith("inventory: 2 minecraft:dirt"), player("alice"));
    }

    @Test
    void aSwapThatCannotReadOrWriteAFileNeitherDuplicatesNorLosesItems() throws IOException {
        server.run("join erin");
        server.run("as alice allalia create vault void --isolate-inventory");
        server.run("as alice allalia create yard void");
        server.run("allalia access vault erin member");
        server.run("allalia access yard erin member");
        server.run("as erin allalia tp yard");
        server.run("give erin stone 5");
        server.run("as erin allalia tp vault");
        server.run("give erin dirt 2");
        server.run("as erin allalia tp yard");

        // The stone was saved on the way out, so an unreadable file inside does not hand it over again.
        Path players = server.world().resolve("allalia/allalia/vault/players");
        // The file is named by erin's offline UUID plus .dat; writing plain text over it makes the
        // vault inventory unreadable, and the check expects her to arrive with nothing.
        Files.writeString(players.resolve(UUID.nameUUIDFromBytes("OfflinePlayer:erin".getBytes()) + ".dat"), "not nbt");
        server.run("as erin allalia tp vault");
        assertTrue(player("erin").endsWith("inventory: empty"), player("erin"));

        // Nothing can be saved inside, so erin leaves with what she holds.
        server.run("give erin dirt 3");
        try (Stream<Path> files = Files.list(players)) {
            // Files.delete only removes an empty directory, so its files go first; a regular file
            // is then written at the folder's path so nothing can be saved under it.
            files.forEach(file -> file.toFile().delete());
        }
        Files.delete(players);
        Files.writeString(players, "in the way");
        server.run("as erin allalia tp yard");
        assertTrue(player("erin").endsWith("inventory: 3 minecraft:dirt"), player("erin"));
    }

    @Test
    void playersWithoutARoleAreGuestsAndAnOpenDimensionLetsEvenTheBannedIn() {
        server.run("as alice allalia create closed void");
        // closed is created by command under the MANAGED default and bob has no role there, so he
        // is a guest, whom the default matrix gives no permissions.
        assertEquals(DENIED.formatted("bob"), server.run("as bob allalia tp closed"));

        // open is built OPEN, so bob still enters and breaks a block after being banned.
        inServer("build", server.server, "open", true, false);
        server.run("allalia access open bob banned");
        assertEquals("[to bob] Teleported to open.", server.run("as bob allalia tp open"));
        assertEquals("bob broke minecraft:stone at 0, 63, 0", server.run("break bob 0 63 0"));
    }

    @Test
    void theMatrixGivesEachRoleItsPermissionsAndAPolicyIsManagedOnlyInManagedMode() {
        // The default matrix gives OWNER every permission and GUEST and BANNED none;
        // matrixFromAccessDefaults with the settings below grants GUEST only JOIN.
        RolePermissionMatrix matrix = RolePermissionMatrix.defaultMatrix();
        assertEquals(EnumSet.allOf(DimensionPermission.class), matrix.getPermissions(DimensionRole.OWNER));
        assertEquals(Set.of(DimensionPermission.JOIN, DimensionPermission.BUILD, DimensionPermission.INTERACT,
            DimensionPermission.INVITE), matrix.getPermissions(DimensionRole.MODERATOR));
        assertEquals(Set.of(DimensionPermission.JOIN, DimensionPermission.BUILD, DimensionPermission.INTERACT),
            matrix.getPermissions(DimensionRole.MEMBER));
        assertEquals(Set.of(), matrix.getPermissions(DimensionRole.GUEST));
        assertEquals(Set.of(), matrix.getPermissions(DimensionRole.BANNED));

        RolePermissionMatrix toggled = RolePermissionMatrix.matrixFromAccessDefaults(
            new AccessDefaultsConfig("MANAGED", true, false, true, true));
        assertEquals(Set.of(DimensionPermission.JOIN), toggled.getPermissions(DimensionRole.GUEST));
        assertTrue(toggled.has(DimensionRole.MEMBER, DimensionPermission.BUILD));

        RolePermissionMatrix.Builder builder = RolePermissionMatrix.builder()
            .grant(DimensionRole.GUEST, DimensionPermission.JOIN, DimensionPermission.INTERACT)
            .revoke(DimensionRole.MEMBER, DimensionPermission.BUILD);
        RolePermissionMatrix built = builder.build();
        // Revoking on the builder after build leaves built unchanged, so a built matrix does not
        // follow later changes to its builder; only the next build sees the revoke.
        builder.revoke(DimensionRole.GUEST, DimensionPermission.JOIN);
        assertEquals(Set.of(DimensionPermission.JOIN, DimensionPermission.INTERACT), built.getPermissions(DimensionRole.GUEST));
        assertFalse(built.has(DimensionRole.MEMBER, DimensionPermission.BUILD));
        assertFalse(builder.build().has(DimensionRole.GUEST, DimensionPermission.JOIN));

        // With all three arguments null the policy falls back to OPEN, is not managed, and still
        // has a matrix in which a member may build.
        AccessPolicy unset = new AccessPolicy(null, null, null);
        assertEquals(AccessMode.OPEN, unset.getAccessMode());
        assertFalse(unset.isManaged());
        assertTrue(unset.getPermissionMatrix().has(DimensionRole.MEMBER, DimensionPermission.BUILD));
        assertTrue(new AccessPolicy(AccessMode.MANAGED, null, null).isManaged());
    }

    /** Runs inside the server's class loader, as another mod's code would. */
    public static final class InServer {
        /**
         * Shared by every call; the listener is registered once, when the class is first loaded,
         * and teleport clears the list so each answer shows only that teleport's denials.
         */
        private static final List<String> denied = new ArrayList<>();

        static {
            DimensionEvents.onPlayerAccessDenied(e -> denied.add(e.dimensionId() + " " + e.reason()));
        }

        /** Teleports by the game's own method; returns whether the player moved, and the denials. */
        public static String teleport(Object server, String name, String dimension) {
            MinecraftServer mc = (MinecraftServer) server;
            class_3222 player = mc.method_3760().method_14566(name);
            Object before = player.method_51469();
            denied.clear();
            player.method_14251(mc.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension))),
                0.5, 64, 0.5, 0, 0);
            // The value the player reports before and after the move is compared by reference; the
            // same object gives stayed.
            return (player.method_51469() == before ? "stayed " : "moved ") + denied;
        }

        /**
         * A dimension built through the API: OPEN, or MANAGED with guests let in to interact; VOID, or CUSTOM
         * with a type that is not a registered entry.
         */
        public static void build(Object server, String id, boolean open, boolean customType) {
            // The cast to DimensionBuilderImpl is needed for customChunkGenerator and
            // customDimensionType in the CUSTOM branch; both branches share the same access mode
            // choice and guest grants.
            DimensionBuilderImpl builder = (DimensionBuilderImpl) DimensionArchitectRuntime.get().builder(id)
                .accessMode(open ? AccessMode.OPEN : AccessMode.MANAGED)
                .permissions(RolePermissionMatrix.builder()
                    .grant(DimensionRole.GUEST, DimensionPermission.JOIN, DimensionPermission.INTERACT).build());
            if (customType) {
                builder.type(WorldType.CUSTOM);
                builder.customChunkGenerator(new class_2897(new class_3232(Optional.empty(), ((MinecraftServer) server)
                    .method_30611().method_46762(class_7924.field_41236).method_46747(class_1972.field_9451), List.of())));
                builder.customDimensionType(class_6880.method_40223(new class_2874(0, 256)));
            } else {
                builder.type(WorldType.VOID);
            }
            builder.build();
        }
    }
}
