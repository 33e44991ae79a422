/*
 * Keeps a concurrent map of dimension handles keyed by local id and provides static helpers that
 * build and register new server worlds. The builder method validates an id and passes the server
 * and this manager to FabricDimensionBuilder. Handles enter the map only through registerHandle
 * and leave through unregister or unregisterHandle. The public lookups first normalise ids with
 * toLocalId, so a bare id and its namespaced form reach the same entry. Each create*ServerWorld
 * helper assembles DimensionOptions from a chunk generator and a dimension type and hands them to
 * buildAndRegisterServerWorld. It then applies gamerules and the mob spawn config to the new
 * world, in that order.
 */
package net.allalia.fabric.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionHandle;
import net.allalia.api.MobSpawnConfig;
import net.allalia.fabric.DimensionArchitectFabric;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric server adapter for dimension management.
 * Registers dimension handles for listing and lookup. Namespace: allalia.
 */
public class FabricDimensionManager implements DimensionArchitect {

    /** Default namespace for dimension IDs when none is given. */
    public static final String NAMESPACE = "allalia";

    /**
     * The server given at construction, passed to every builder created here and returned by
     * getServer; nothing in this class checks it for null.
     */
    private final net.minecraft.server.MinecraftServer server;
    /**
     * Keyed by local id, without the namespace. Lookups pass through toLocalId, so "foo" and
     * "allalia:foo" reach the same entry. registerHandle stores handle.getId() exactly as it
     * is.
     */
    private final Map<String, FabricDimensionHandle> handles = new ConcurrentHashMap<>();

    /**
     * Only stores the server; the handle map starts empty and is filled solely through
     * registerHandle.
     */
    public FabricDimensionManager(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    /**
     * Validates first, so a null, blank or foreign-namespaced id throws before any builder exists;
     * the builder receives the id exactly as given, with or without the allalia: prefix, not its
     * local form.
     */
    @Override
    public DimensionBuilder builder(String dimensionId) {
        validateId(dimensionId);
        return new FabricDimensionBuilder(server, dimensionId, this);
    }

    @Override
    public Collection<DimensionHandle> listDimensions() {
        // Returns an unmodifiable snapshot, so later registrations or removals do not change a
        // list already handed out; ConcurrentHashMap holds no null values, so List.copyOf cannot
        // fail on one here.
        return List.copyOf(handles.values());
    }

    @Override
    public DimensionHandle getDimension(String dimensionId) {
        // A null id becomes "" through toLocalId rather than reaching ConcurrentHashMap.get, which
        // rejects null keys; the result is null when no handle is stored under that local id.
        return handles.get(toLocalId(dimensionId));
    }

    @Override
    public boolean hasDimension(String dimensionId) {
        // Uses the same normalisation as getDimension, so hasDimension("allalia:foo") and
        // hasDimension("foo") always agree.
        return handles.containsKey(toLocalId(dimensionId));
    }

    void registerHandle(FabricDimensionHandle handle) {
        // A later handle with the same id replaces the earlier one. The key is not passed through
        // toLocalId, so the handle's id must already be local for the public lookups to find it.
        handles.put(handle.getId(), handle);
    }

    void unregisterHandle(String localId) {
        // Removes by the raw key without normalising, unlike unregister; "allalia:foo" here would
        // miss an entry stored under "foo".
        handles.remove(localId);
    }

    /** Removes a dimension handle by ID. */
    public void unregister(String dimensionId) {
        // Normalises first, so both "foo" and "allalia:foo" remove the entry stored under "foo";
        // removing an absent id does nothing.
        handles.remove(toLocalId(dimensionId));
    }

    /**
     * Package-private accessor for the server passed to the constructor.
     */
    MinecraftServer getServer() {
        return server;
    }

    /**
     * Accepted: "foo" and "allalia:foo". Rejected: null, blank, and any id with a colon not
     * prefixed by "allalia:", such as "minecraft:foo".
     */
    static void validateId(String dimensionId) {
        // isBlank also rejects whitespace-only ids such as "  ", not just the empty string.
        if (dimensionId == null || dimensionId.isBlank()) {
            throw new IllegalArgumentException("dimensionId must be non-blank");
        }
        // Any colon triggers the check, so "minecraft:foo" and "x:y" throw, while "allalia:foo"
        // passes because it starts with the namespace prefix.
        if (dimensionId.contains(":") && !dimensionId.startsWith(NAMESPACE + ":")) {
            throw new IllegalArgumentException("Custom namespace not allowed; use id without namespace or " + NAMESPACE + ":<id>");
        }
    }

    /**
     * Only the first colon splits. "allalia:a:b" becomes "a:b", "other:foo" is returned
     * unchanged, and "foo" is returned as-is.
     */
    static String toLocalId(String dimensionId) {
        // Maps null to "" so callers can feed the result straight into ConcurrentHashMap lookups,
        // which throw on null keys.
        if (dimensionId == null) return "";
        if (dimensionId.contains(":")) {
            // The limit of 2 keeps any later colons in the remainder; for example "allalia:a:b"
            // splits into "allalia" and "a:b".
            String[] parts = dimensionId.split(":", 2);
            // The prefix is stripped only when it matches NAMESPACE exactly; any other prefix
            // leaves the whole string as it was.
            return NAMESPACE.equals(parts[0]) ? parts[1] : dimensionId;
        }
        return dimensionId;
    }

    /**
     * The world key always uses the allalia namespace, so localId must not already carry one.
     */
    static class_5321<net.minecraft.class_1937> createWorldKey(String localId) {
        // Pairs the registry key field_41223 with an identifier of namespace allalia and the given
        // path, so "foo" gives a key for allalia:foo; pass the output of toLocalId, not a prefixed
        // id.
        return class_5321.method_29179(
                net.minecraft.class_7924.field_41223,
                net.minecraft.class_2960.method_60655(NAMESPACE, localId));
    }

    /**
     * Resolves biome IDs to RegistryEntry biomes for chunk generation.
     */
    public static List<net.minecraft.class_6880<net.minecraft.class_1959>> resolveBiomes(
            net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup,
            net.allalia.api.BiomeConfig biomeConfig) {

        // When the config is not whitelist-restricted, the allowed ids are ignored entirely and
        // the single fallback biome at the end is returned.
        if (biomeConfig.isWhitelistRestricted()) {
            List<net.minecraft.class_6880<net.minecraft.class_1959>> resolved = new ArrayList<>();
            // Iteration order is kept in the result, so the first allowed id becomes the default
            // biome that the flat and void helpers take with get(0).
            for (String id : biomeConfig.getAllowedBiomeIds()) {
                // A null result means the id could not be parsed, and the whole call fails with
                // IllegalArgumentException instead of skipping that entry.
                net.minecraft.class_2960 identifier = net.minecraft.class_2960.method_12829(id);
                if (identifier == null) {
                    throw new IllegalArgumentException("Invalid biome ID format: " + id + " (expected namespace:path)");
                }
                // Each parsed identifier is wrapped in a biome registry key (field_41236) and
                // looked up with method_46747; the entry is added to the result without further
                // checks.
                net.minecraft.class_6880<net.minecraft.class_1959> entry = biomeLookup.method_46747(
                        net.minecraft.class_5321.method_29179(
                                net.minecraft.class_7924.field_41236, identifier));
                resolved.add(entry);
            }
            // An empty whitelist falls back to the same biome as the unrestricted case, so this
            // method never returns an empty list; the callers rely on this for get(0) and for the
            // size test.
            if (resolved.isEmpty()) resolved.add(biomeLookup.method_46747(net.minecraft.class_1972.field_9451));
            return resolved;
        }

        // List.of gives an immutable one-element list, unlike the mutable ArrayList of the
        // whitelist branch.
        return List.of(biomeLookup.method_46747(net.minecraft.class_1972.field_9451));
    }

    /**
     * Resolves the dimension type for a given id.
     */
    public static net.minecraft.class_6880<net.minecraft.class_2874> resolveDimensionType(
            net.minecraft.class_7871<net.minecraft.class_2874> typeLookup,
            String dimensionTypeId) {
        // Parses the id the same way resolveBiomes does and throws when the result is null.
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(dimensionTypeId);
        if (id == null) {
            throw new IllegalArgumentException("Invalid dimension type ID: " + dimensionTypeId);
        }
        // Wraps the parsed id in a dimension-type registry key (field_41241) and looks it up with
        // method_46747.
        return typeLookup.method_46747(net.minecraft.class_5321.method_29179(
                net.minecraft.class_7924.field_41241, id));
    }

    /**
     * Applies gamerules to a world. Only "doMobSpawning", "doDaylightCycle" and "keepInventory" are supported.
     */
    static void applyGamerules(net.minecraft.class_3218 world, Map<String, String> gamerules) {
        // A null or empty map leaves the world's rules untouched.
        if (gamerules == null || gamerules.isEmpty()) return;
        net.minecraft.class_1928 rules = world.method_8450();
        // Matching is exact and case-sensitive; keys other than the three handled below are
        // ignored without any log.
        for (Map.Entry<String, String> e : gamerules.entrySet()) {
            // Each entry has its own try, so one failing rule does not stop the remaining entries
            // from being applied.
            try {
                // Boolean.parseBoolean is true only for "true" in any letter case; "yes", "1" or
                // null all set the rule to false.
                if ("doMobSpawning".equals(e.getKey())) {
                    rules.method_20746(net.minecraft.class_1928.field_19390)
                            .method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("doDaylightCycle".equals(e.getKey())) {
                    rules.method_20746(net.minecraft.class_1928.field_19396)
                            .method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("keepInventory".equals(e.getKey())) {
                    rules.method_20746(net.minecraft.class_1928.field_19389)
                            .method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                }
            } catch (Exception ex) {
                // Failures are reported only when verbose logging is on; otherwise they are
                // dropped silently.
                if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                    DimensionArchitectFabric.LOGGER.warn("[allalia] Could not set gamerule {}={}: {}", e.getKey(), e.getValue(), ex.getMessage());
                }
            }
        }
    }

    /**
     * Applies mob spawn config (e.g. disables mob spawning if enabled=false).
     */
    static void applyMobSpawnConfig(net.minecraft.class_3218 world, MobSpawnConfig mobSpawnConfig) {

        // A null config changes nothing, and an enabled config also changes nothing, leaving
        // whatever applyGamerules set.
        if (mobSpawnConfig == null) return;
        // Every caller runs this after applyGamerules, so a disabled config overrides a gamerule:
        // doMobSpawning="true" together with enabled=false ends with spawning off.
        if (!mobSpawnConfig.isEnabled()) {
            world.method_8450().method_20746(net.minecraft.class_1928.field_19390)
                    .method_20758(false, world.method_8503());
        }
    }

    /**
     * Creates and registers a FLAT ServerWorld.
     */
    public static net.minecraft.class_3218 createFlatServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            net.allalia.api.BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {

        // Read once and reused for both log lines and for buildAndRegisterServerWorld.
        boolean verbose = config.getDebug().isVerboseLogging();
        if (verbose) DimensionArchitectFabric.LOGGER.info("[allalia] createFlatServerWorld start: worldKey={}, seed={}", worldKey, seed);

        // Assumes the server instance also implements AllaLiaServerAccess. Any other server
        // throws ClassCastException here.
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        // The new world shares the overworld's properties and, inside buildAndRegisterServerWorld,
        // its random sequences.
        net.minecraft.class_3218 overworld = server.method_30002();
        net.minecraft.class_32.class_5143 session = serverAccess.getSession();
        // Cast because the world constructor needs the class_5268 type; a different properties
        // type would throw ClassCastException here.
        net.minecraft.class_5268 properties = (net.minecraft.class_5268) overworld.method_8401();

        // Biome ids are resolved against the server's registry manager (method_30611) on every
        // call; nothing is cached.
        net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup = server.method_30611().method_46762(net.minecraft.class_7924.field_41236);
        java.util.List<net.minecraft.class_6880<net.minecraft.class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);
        // Safe because resolveBiomes never returns an empty list; any other whitelisted biomes
        // beyond the first are not used by the flat generator.
        net.minecraft.class_6880<net.minecraft.class_1959> defaultBiome = biomes.get(0);

        // Unlike createVoidServerWorld, the classic flat layers: bedrock, two of dirt and grass.
        net.minecraft.class_3232 flatConfig = new net.minecraft.class_3232(
                java.util.Optional.empty(),
                defaultBiome,
                java.util.List.of(new net.minecraft.class_3229(1, net.minecraft.class_2246.field_9987),
                        new net.minecraft.class_3229(2, net.minecraft.class_2246.field_10566),
                        new net.minecraft.class_3229(1, net.minecraft.class_2246.field_10219)));
        // The first constructor argument is Optional.empty() and the layer list counts bottom to
        // top, giving four block layers in total.
        net.minecraft.class_2794 chunkGenerator = new net.minecraft.class_2897(flatConfig);

        // Uses the same dimension-type key, field_37666, as the normal and void helpers; the
        // nether and end helpers each use their own key.
        net.minecraft.class_6880<net.minecraft.class_2874> dimensionType = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41241)
                .method_46747(net.minecraft.class_7134.field_37666);
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);

        // The world is registered before any gamerule is set, so the rules are applied to a world
        // the server already knows.
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(server, serverAccess, session, properties, worldKey, dimensionOptions, seed, verbose);
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        if (verbose) DimensionArchitectFabric.LOGGER.info("[allalia] createFlatServerWorld done: {}", worldKey);
        return world;
    }

    /**
     * Creates and registers a VANILLA_STYLE ServerWorld (NoiseChunkGenerator).
     */
    public static net.minecraft.class_3218 createNormalServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            net.allalia.api.BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {

        // Unlike the flat helper, this path writes no start or done log lines itself; verbose only
        // reaches buildAndRegisterServerWorld.
        boolean verbose = config.getDebug().isVerboseLogging();
        net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup = server.method_30611().method_46762(net.minecraft.class_7924.field_41236);
        java.util.List<net.minecraft.class_6880<net.minecraft.class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);
        // A single resolved biome gives class_1992 built from that biome; two or more give
        // class_1973 over all of them with the fixed second argument 4. For example, one
        // unrestricted config yields class_1992, and a three-id whitelist yields class_1973.
        net.minecraft.class_1966 biomeSource = biomes.size() == 1
                ? new net.minecraft.class_1992(biomes.get(0))
                : new net.minecraft.class_1973(net.minecraft.class_6885.method_40242(biomes), 4);
        // The noise settings come from key field_26355; the nether and end helpers use field_26357
        // and field_26358.
        net.minecraft.class_6880<net.minecraft.class_5284> settings = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41243)
                .method_46747(net.minecraft.class_5284.field_26355);
        net.minecraft.class_2794 chunkGenerator = new net.minecraft.class_3754(biomeSource, settings);
        net.minecraft.class_6880<net.minecraft.class_2874> dimensionType = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41241)
                .method_46747(net.minecraft.class_7134.field_37666);
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);
        // The same unchecked cast as in createFlatServerWorld, with the same ClassCastException
        // for other server types.
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        // Properties come from the overworld, as in every helper here.
        net.minecraft.class_5268 properties = (net.minecraft.class_5268) server.method_30002().method_8401();
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(server, serverAccess, serverAccess.getSession(), properties, worldKey, dimensionOptions, seed, verbose);
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    /**
     * Creates and registers a VOID ServerWorld (empty flat).
     */
    public static net.minecraft.class_3218 createVoidServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            net.allalia.api.BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {

        net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup = server.method_30611().method_46762(net.minecraft.class_7924.field_41236);
        java.util.List<net.minecraft.class_6880<net.minecraft.class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);
        // Only this first biome is used; an empty layer list gives the flat generator nothing to
        // place.
        net.minecraft.class_6880<net.minecraft.class_1959> defaultBiome = biomes.get(0);
        net.minecraft.class_3232 flatConfig = new net.minecraft.class_3232(
                java.util.Optional.empty(),
                defaultBiome,
                java.util.List.of());
        net.minecraft.class_2794 chunkGenerator = new net.minecraft.class_2897(flatConfig);
        net.minecraft.class_6880<net.minecraft.class_2874> dimensionType = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41241)
                .method_46747(net.minecraft.class_7134.field_37666);
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        // Same registration path as the other helpers, with verbose read straight from the config.
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(server, serverAccess, serverAccess.getSession(), (net.minecraft.class_5268) server.method_30002().method_8401(), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    /**
     * Creates and registers a NETHER-style ServerWorld (NoiseChunkGenerator).
     */
    public static net.minecraft.class_3218 createNetherServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {

        // The nether biome source is built from the preset at field_42991 rather than from a
        // BiomeConfig, so this helper takes no biome argument.
        net.minecraft.class_6880<net.minecraft.class_8197> netherPreset = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_43089)
                .method_46747(net.minecraft.class_8198.field_42991);
        server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41236);
        // Builds the biome source from the preset handle by calling method_49503.
        net.minecraft.class_1966 biomeSource = net.minecraft.class_4766.method_49503(netherPreset);
        // Noise settings key field_26357 with dimension-type key field_37667 below.
        net.minecraft.class_6880<net.minecraft.class_5284> settings = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41243)
                .method_46747(net.minecraft.class_5284.field_26357);
        net.minecraft.class_2794 chunkGenerator = new net.minecraft.class_3754(biomeSource, settings);
        net.minecraft.class_6880<net.minecraft.class_2874> dimensionType = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41241)
                .method_46747(net.minecraft.class_7134.field_37667);
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        // Registration and the rules order are identical to the other helpers: gamerules first,
        // then mob spawn config.
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(server, serverAccess, serverAccess.getSession(), (net.minecraft.class_5268) server.method_30002().method_8401(), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    /**
     * Creates and registers an END-style ServerWorld (NoiseChunkGenerator).
     */
    public static net.minecraft.class_3218 createEndServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {

        // The end biome source takes the whole biome lookup and not a resolved list, so no
        // BiomeConfig applies here either.
        net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41236);
        // Builds the biome source directly from the lookup with method_46680.
        net.minecraft.class_1966 biomeSource = net.minecraft.class_2169.method_46680(biomeLookup);
        net.minecraft.class_6880<net.minecraft.class_5284> settings = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41243)
                .method_46747(net.minecraft.class_5284.field_26358);
        net.minecraft.class_2794 chunkGenerator = new net.minecraft.class_3754(biomeSource, settings);
        // Dimension-type key field_37668, paired with noise settings field_26358 above.
        net.minecraft.class_6880<net.minecraft.class_2874> dimensionType = server.method_30611()
                .method_46762(net.minecraft.class_7924.field_41241)
                .method_46747(net.minecraft.class_7134.field_37668);
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(server, serverAccess, serverAccess.getSession(), (net.minecraft.class_5268) server.method_30002().method_8401(), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    /**
     * Cria e registra um ServerWorld CUSTOM a partir de um ChunkGenerator e
     * DimensionType fornecidos pelo chamador.
     *
     * <p>Diferente dos demais helpers (createFlatServerWorld, createVoidServerWorld,
     * etc.), que constroem seus próprios ChunkGenerator/DimensionType a partir de
     * presets vanilla, este helper apenas monta as DimensionOptions com os valores
     * recebidos e aplica gamerules e mobSpawnConfig após registrar o mundo.</p>
     *
     * @param worldKey chave do mundo (namespace=allalia)
     * @param seed seed do mundo
     * @param chunkGenerator gerador de chunks a usar
     * @param dimensionType tipo de dimensão a usar
     * @param gamerules gamerules aplicadas após o mundo registrado (opcional)
     * @param mobSpawnConfig configuração de spawn de mobs (opcional)
     * @param config plugin config
     * @return o ServerWorld registrado
     */
    public static net.minecraft.class_3218 createCustomServerWorld(
            net.minecraft.server.MinecraftServer server,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            long seed,
            net.minecraft.class_2794 chunkGenerator,
            net.minecraft.class_6880<net.minecraft.class_2874> dimensionType,
            Map<String, String> gamerules,
            net.allalia.api.MobSpawnConfig mobSpawnConfig,
            net.allalia.config.AllaLiaConfig config) {
        // The caller's generator and type are used as given, with no validation here.
        net.minecraft.class_5363 dimensionOptions = new net.minecraft.class_5363(dimensionType, chunkGenerator);
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) server;
        // The properties cast and the server cast can both throw ClassCastException before any
        // world is built.
        net.minecraft.class_3218 world = buildAndRegisterServerWorld(
                server,
                serverAccess,
                serverAccess.getSession(),
                (net.minecraft.class_5268) server.method_30002().method_8401(),
                worldKey,
                dimensionOptions,
                seed,
                config.getDebug().isVerboseLogging());
        // Order matches the other helpers, so mobSpawnConfig can still turn spawning off after the
        // gamerules run.
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    /**
     * Shared final step for every create helper: constructs the world from the overworld's
     * properties, random sequences and the session, then registers it under worldKey.
     */
    private static net.minecraft.class_3218 buildAndRegisterServerWorld(
            net.minecraft.server.MinecraftServer server,
            AllaLiaServerAccess serverAccess,
            net.minecraft.class_32.class_5143 session,
            net.minecraft.class_5268 properties,
            net.minecraft.class_5321<net.minecraft.class_1937> worldKey,
            net.minecraft.class_5363 dimensionOptions,
            long seed,
            boolean verbose) {
        // No-op progress listener: chunk loading progress is not reported for these worlds
        net.minecraft.class_3949 progressListener = new net.minecraft.class_3949() {
            @Override public void method_17669(net.minecraft.class_1923 spawnPos) {}
            @Override public void method_17670(net.minecraft.class_1923 pos, net.minecraft.class_2806 status) {}
            @Override public void method_17675() {}
            @Override public void method_17671() {}
        };
        // Taken from the overworld, so the new world shares that object rather than getting its
        // own.
        net.minecraft.class_8565 randomSequences = server.method_30002().method_52168();
        if (verbose) DimensionArchitectFabric.LOGGER.info("[allalia] building ServerWorld instance");
        // The worker executor comes from AllaLiaServerAccess; the first false flag and the empty
        // List.of() are passed unchanged for every dimension kind.
        net.minecraft.class_3218 world = new net.minecraft.class_3218(
                server,
                serverAccess.getWorkerExecutor(),
                session,
                properties,
                worldKey,
                dimensionOptions,
                progressListener,
                false,
                seed,
                java.util.List.of(),
                // The overworld already advances the shared properties' time, so this world must not.
                false,
                randomSequences);
        // Registration happens only after construction succeeds; if the constructor throws,
        // nothing is registered under worldKey.
        serverAccess.registerWorld(worldKey, world);
        return world;
    }
}
