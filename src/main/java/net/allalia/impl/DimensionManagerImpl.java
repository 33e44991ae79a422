/*
 * Tracks the dimension handles of one server and builds the server worlds behind them. Ids reach
 * the map in two steps: parseDimensionId gives a bare id the calling mod's namespace, or allalia,
 * and toStorageId then keeps only the path of allalia ids. getHandle, loadDimension and unregister
 * all resolve ids through this pair. Visibility depends on the caller's namespace from
 * ModCallContext and on config read at each call, so the same lookup can give different results to
 * different callers. The static create*ServerWorld methods combine a chunk generator and a
 * dimension type into dimension options, build the world through LevelFactory with isolated level
 * properties, and only then apply gamerules and the mob spawn setting.
 */
package net.allalia.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionAccessManager;
import net.allalia.api.BiomeConfig;
import net.allalia.api.DimensionAlreadyExistsException;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionHandle;
import net.allalia.api.DimensionId;
import net.allalia.api.MobSpawnConfig;
import net.allalia.api.ModCallContext;
import net.allalia.api.events.DimensionEventRegistrar;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.ExtensionRegistryView;
import net.allalia.compat.LevelCreationRequest;
import net.allalia.compat.LevelFactory;
import net.allalia.compat.ServerOps;
import net.allalia.compat.VanillaPresetKeys;
import net.allalia.compat.WorldgenLookups;
import net.allalia.config.AllaLiaConfig;
import net.allalia.impl.ext.ExtensionRegistryViewImpl;
import net.allalia.persistence.DimensionSnapshot;
import net.allalia.registry.DimensionRegistry;
import net.allalia.registry.ModDimensionScope;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_1973;
import net.minecraft.class_1992;
import net.minecraft.class_2169;
import net.minecraft.class_2246;
import net.minecraft.class_2794;
import net.minecraft.class_2806;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3229;
import net.minecraft.class_3232;
import net.minecraft.class_3754;
import net.minecraft.class_3949;
import net.minecraft.class_4766;
import net.minecraft.class_5268;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.class_8197;
import net.minecraft.class_8198;
import net.minecraft.class_8565;
import net.minecraft.server.MinecraftServer;

/**
 * Handles are kept in a concurrent map keyed by storage id, so allalia dimensions sit under
 * their bare path and others under "namespace:path". Public lookups pass through the visibility
 * rules; the Unfiltered and listAll methods do not.
 */
public class DimensionManagerImpl implements DimensionArchitect, DimensionRegistry {

    /**
     * Bare ids fall back to this namespace when no mod is calling, and ids in it are stored by
     * path alone, so "allalia:foo" and "foo" name the same entry.
     */
    public static final String NAMESPACE = "allalia";

    /**
     * Passed on to every builder this manager creates, and returned by getServer.
     */
    private final MinecraftServer server;
    /**
     * A ConcurrentHashMap, so handles can be added, removed and listed from different threads
     * without outside locking, and it never holds null keys or values.
     */
    private final Map<String, DimensionHandleImpl> handles = new ConcurrentHashMap<>();

    public DimensionManagerImpl(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public DimensionAccessManager access() {
        return AccessManagerImpl.INSTANCE;
    }

    @Override
    public DimensionBuilder builder(String dimensionId) {
        validateId(dimensionId);
        return new DimensionBuilderImpl(server, dimensionId, this);
    }

    @Override
    public Collection<DimensionHandle> listDimensions() {
        if (AllaLiaMod.getConfig().getApi().isModCallContextRequiredForFilter()
                && ModCallContext.currentNamespace().isEmpty()) {
            return List.of();
        }
        return filterVisible(listAllDimensions());
    }

    /**
     * List.copyOf takes an unmodifiable snapshot, so handles registered or removed afterwards do
     * not show in the returned list.
     */
    public Collection<DimensionHandle> listAllDimensions() {
        return List.copyOf(handles.values());
    }

    @Override
    public DimensionHandle getDimension(String dimensionId) {
        if (AllaLiaMod.getConfig().getApi().isModCallContextRequiredForFilter()
                && ModCallContext.currentNamespace().isEmpty()) {
            return null;
        }
        DimensionHandle handle = getHandle(dimensionId);
        return isVisible(handle) ? handle : null;
    }

    @Override
    public boolean hasDimension(String dimensionId) {
        return getDimension(dimensionId) != null;
    }

    /**
     * Ignores both the context requirement and the visibility rules, so it also finds dimensions
     * the caller could not see through hasDimension.
     */
    public boolean hasDimensionUnfiltered(String dimensionId) {
        return getHandle(dimensionId) != null;
    }

    @Override
    public DimensionEventRegistrar events() {
        return DimensionEventRegistrarImpl.INSTANCE;
    }

    @Override
    public ExtensionRegistryView extensions() {
        return ExtensionRegistryViewImpl.INSTANCE;
    }

    @Override
    public ModDimensionScope registerMod(String namespace) {
        int quota = AllaLiaMod.getConfig().getDimensions().getDefaultModQuota();
        return AllaLiaServices.registerMod(namespace, Math.max(quota, 0));
    }

    /**
     * Map.put replaces any handle already stored under the same id, and no exception is thrown for
     * a duplicate.
     */
    void registerHandle(DimensionHandleImpl handle) {
        // Stored under the handle's own id as given; getHandle expects that to be the storage
        // form, e.g. "foo" rather than "allalia:foo".
        handles.put(handle.getId(), handle);
    }

    void unregisterHandle(String id) {
        // Tries the raw id first, then its storage form, so "allalia:foo" and "foo" remove the
        // same entry. A null id throws from the map, and a blank one throws from parseDimensionId
        // on the second try.
        if (handles.remove(id) == null) {
            handles.remove(toStorageId(id));
        }
    }

    public DimensionHandleImpl getHandle(String id) {
        if (id == null) {
            return null;
        }
        // The storage form is tried first, so "allalia:foo" finds the entry stored as "foo". A
        // bare "foo" called from mod "m" becomes "m:foo" and only falls back to the raw "foo"
        // below if that misses. A blank id throws here.
        DimensionHandleImpl byCallerKey = handles.get(toStorageId(id));
        if (byCallerKey != null) {
            return byCallerKey;
        }
        return handles.get(id);
    }

    /**
     * With no calling mod, "allalia:foo" becomes storage id "foo". The duplicate check uses the
     * unfiltered lookup, so a dimension hidden from the caller still blocks a reload under its id.
     */
    public DimensionHandleImpl loadDimension(String dimensionId) {
        String storageId = toStorageId(dimensionId);
        if (hasDimensionUnfiltered(storageId)) {
            throw new DimensionAlreadyExistsException(storageId);
        }

        // Persistence is fetched on each call and may be absent, and then no load is tried.
        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        if (persistence == null) {
            throw new IllegalStateException("Persistence not available");
        }

        DimensionSnapshot snapshot = persistence.load(storageId);
        if (snapshot == null) {
            throw new IllegalArgumentException("No persisted snapshot for: " + storageId);
        }

        // The handle is looked up again afterwards, so loadSingleDimension must register it
        // through registerHandle under this storage id; if it does not, the call fails with
        // IllegalStateException even though the snapshot was read.
        DimensionBootstrap.loadSingleDimension(this, storageId, snapshot);

        // Called from mod "m" with storage id "foo", getHandle tries "m:foo" first and then falls
        // back to "foo", so the reloaded allalia dimension is still found.
        DimensionHandleImpl loaded = getHandle(storageId);
        if (loaded == null) {
            throw new IllegalStateException("Failed to reload persisted dimension: " + storageId);
        }
        return loaded;
    }

    public void unregister(String dimensionId) {
        // Resolved as getHandle resolves it, so a bare id from a mod removes that mod's dimension
        // first; unregisterHandle itself takes the stored id as given.
        DimensionHandleImpl handle = getHandle(dimensionId);
        unregisterHandle(handle != null ? handle.getId() : dimensionId);
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }
    @Override
    public DimensionHandle get(DimensionId id) {
        return id == null ? null : getDimension(id.toString());
    }

    @Override
    public boolean has(DimensionId id) {
        return id != null && hasDimension(id.toString());
    }

    @Override
    public Collection<DimensionHandle> list() {
        return listDimensions();
    }

    @Override
    public Collection<DimensionHandle> listByNamespace(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return List.of();
        }
        return listAllDimensions().stream()
                .filter(h -> namespace.equals(namespaceOf(h.getId())))
                .toList();
    }

    /**
     * Parsing comes first, so a null or blank id fails before the namespace check. Ids in allalia
     * always pass, and others pass freely unless config requires registerMod, in which case the
     * namespace must belong to a registered mod scope. For example, builder("foo") called from mod
     * "m" is checked as "m:foo".
     */
    static void validateId(String dimensionId) {
        DimensionId id = parseDimensionId(dimensionId);
        String ns = id.getNamespace();
        if (NAMESPACE.equals(ns)) {
            return;
        }
        if (!AllaLiaMod.getConfig().getDimensions().isRequireRegisterModForApi()) {
            return;
        }
        boolean registered = AllaLiaServices.modScopes().stream()
                .anyMatch(s -> ns.equals(s.getNamespace()));
        if (!registered) {
            throw new IllegalArgumentException(
                    "Unknown namespace '" + ns + "'; use allalia:<id>, registerMod(\""
                            + ns + "\", quota), or id without namespace (defaults to allalia)");
        }
    }

    // Ids without a namespace take the calling mod's namespace, or allalia if there is none.
    public static DimensionId parseDimensionId(String dimensionId) {
        // Only the bare form is trimmed: " foo " becomes path "foo", while an id containing a
        // colon goes to DimensionId.fromString as given.
        if (dimensionId == null || dimensionId.isBlank()) {
            throw new IllegalArgumentException("dimensionId must be non-blank");
        }
        if (dimensionId.contains(":")) {
            return DimensionId.fromString(dimensionId);
        }
        String ns = ModCallContext.currentNamespace().orElse(NAMESPACE);
        return DimensionId.of(ns, dimensionId.trim());
    }

    // Dimensions in the allalia namespace are stored by path only.
    public static String toStorageId(DimensionId id) {
        // For a DimensionId, "allalia:foo" gives "foo" and "m:bar" stays "m:bar". The String
        // overload below parses first, so a bare "foo" from mod "m" gives "m:bar"-style "m:foo",
        // and from no mod gives "foo".
        return NAMESPACE.equals(id.getNamespace()) ? id.getPath() : id.toString();
    }

    public static String toStorageId(String dimensionId) {
        return toStorageId(parseDimensionId(dimensionId));
    }

    
    /**
     * Returns the path alone and drops any namespace, so "m:bar" gives "bar" and "foo" stays
     * "foo". Null and blank give an empty string rather than throwing.
     */
    public static String toLocalId(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return "";
        }
        if (dimensionId.contains(":")) {
            return DimensionId.fromString(dimensionId).getPath();
        }
        return dimensionId;
    }

    
    public static String namespaceOf(String dimensionId) {
        // Null, blank and colon-free ids all count as allalia, matching how its dimensions are
        // stored.
        if (dimensionId == null || dimensionId.isBlank()) {
            return NAMESPACE;
        }
        if (dimensionId.contains(":")) {
            return DimensionId.fromString(dimensionId).getNamespace();
        }
        return NAMESPACE;
    }

    /**
     * True for allalia and for any namespace with a registered mod scope; null and blank give
     * false, because scopeFor returns empty for them.
     */
    public static boolean isManagedNamespace(String namespace) {
        return NAMESPACE.equals(namespace) || scopeFor(namespace).isPresent();
    }

    
    public static String storageIdFromWorldKey(class_5321<class_1937> worldKey) {
        String ns = worldKey.method_29177().method_12836();
        String path = worldKey.method_29177().method_12832();
        // Mirrors toStorageId: allalia:foo gives "foo", m:bar gives "m:bar".
        return NAMESPACE.equals(ns) ? path : ns + ":" + path;
    }

    /**
     * Unlike the overload taking a DimensionId, this one accepts a plain string and parses it
     * first; a colon id keeps its own namespace.
     */
    public static class_5321<class_1937> createWorldKey(String dimensionId) {
        DimensionId id;
        // Unlike parseDimensionId, a bare id here always lands in allalia, never in the calling
        // mod's namespace.
        if (dimensionId != null && dimensionId.contains(":")) {
            id = DimensionId.fromString(dimensionId);
        } else {
            id = DimensionId.of(NAMESPACE, toLocalId(dimensionId));
        }
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(id.getNamespace(), id.getPath()));
    }

    public static class_5321<class_1937> createWorldKey(DimensionId id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655(id.getNamespace(), id.getPath()));
    }

    /**
     * With cross-mod visibility off, a calling mod sees only its own namespace, while a caller
     * with no namespace sees everything. The second map only widens List to Collection so orElse
     * can return the input unchanged.
     */
    private Collection<DimensionHandle> filterVisible(Collection<DimensionHandle> all) {
        if (AllaLiaMod.getConfig().getVisibility().isAllowCrossModVisibility()) {
            return all;
        }
        return ModCallContext.currentNamespace()
                .map(ns -> all.stream().filter(h -> ns.equals(namespaceOf(h.getId()))).toList())
                .<Collection<DimensionHandle>>map(list -> list)
                .orElse(all);
    }

    /**
     * Applies the same rule as filterVisible to one handle: a missing caller namespace counts as
     * visible, and a null handle never does.
     */
    private boolean isVisible(DimensionHandle handle) {
        if (handle == null) {
            return false;
        }
        if (AllaLiaMod.getConfig().getVisibility().isAllowCrossModVisibility()) {
            return true;
        }
        return ModCallContext.currentNamespace()
                .map(ns -> ns.equals(namespaceOf(handle.getId())))
                .orElse(true);
    }

    
    /**
     * Uses the same predicate as listByNamespace over an unfiltered snapshot, so hidden dimensions
     * are counted too, and a null or blank namespace gives 0.
     */
    public int countByNamespace(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return 0;
        }
        int count = 0;
        for (DimensionHandle handle : listAllDimensions()) {
            if (namespace.equals(namespaceOf(handle.getId()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first matching scope from AllaLiaServices, so if scopes share a namespace, later
     * ones are never returned.
     */
    public static Optional<ModDimensionScope> scopeFor(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return Optional.empty();
        }
        return AllaLiaServices.modScopes().stream()
                .filter(s -> namespace.equals(s.getNamespace()))
                .findFirst();
    }

    /**
     * Whitelisted ids are resolved in their given order, and the first becomes the default biome
     * for the flat and void worlds. A malformed id throws, naming the id. An empty whitelist falls
     * back to the same single biome that unrestricted configs get.
     */
    public static List<class_6880<class_1959>> resolveBiomes(class_7871<class_1959> biomeLookup, BiomeConfig biomeConfig) {
        if (biomeConfig.isWhitelistRestricted()) {
            List<class_6880<class_1959>> resolved = new ArrayList<>();
            for (String id : biomeConfig.getAllowedBiomeIds()) {
                class_2960 identifier = class_2960.method_12829(id);
                if (identifier == null) {
                    throw new IllegalArgumentException("Invalid biome ID format: " + id + " (expected namespace:path)");
                }
                class_5321<class_1959> key = class_5321.method_29179(class_7924.field_41236, identifier);
                class_6880<class_1959> entry = biomeLookup.method_46747(key);
                resolved.add(entry);
            }
            if (resolved.isEmpty()) {
                resolved.add(biomeLookup.method_46747(class_1972.field_9451));
            }
            return resolved;
        }
        return List.of(biomeLookup.method_46747(class_1972.field_9451));
    }

    /**
     * Throws when the id string cannot be parsed; a well-formed id goes to the lookup as is.
     */
    public static class_6880<class_2874> resolveDimensionType(class_7871<class_2874> typeLookup, String dimensionTypeId) {
        class_2960 id = class_2960.method_12829(dimensionTypeId);
        if (id == null) {
            throw new IllegalArgumentException("Invalid dimension type ID: " + dimensionTypeId);
        }
        class_5321<class_2874> key = class_5321.method_29179(class_7924.field_41241, id);
        return typeLookup.method_46747(key);
    }
    /**
     * Each key is handled inside its own try, so one failing entry is logged (when verbose) and
     * skipped while the rest are still applied. Boolean.parseBoolean yields true only for "true"
     * in any case, so a value like "yes" or "1" turns the rule off. Keys outside the seven listed
     * are ignored, with a warning only when verbose.
     */
    static void applyGamerules(class_3218 world, Map<String, String> gamerules) {
        if (gamerules == null || gamerules.isEmpty()) {
            return;
        }
        class_1928 rules = world.method_8450();
        for (Map.Entry<String, String> e : gamerules.entrySet()) {
            try {
                if ("doMobSpawning".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19390).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("doDaylightCycle".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19396).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("keepInventory".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19389).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("doWeatherCycle".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19406).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("doFireTick".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19387).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("mobGriefing".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19388).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if ("naturalRegeneration".equals(e.getKey())) {
                    rules.method_20746(class_1928.field_19395).method_20758(Boolean.parseBoolean(e.getValue()), world.method_8503());
                } else if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) {
                    AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.gamerule_failed", e.getKey(), e.getValue(), "unsupported key"));
                }
            } catch (Exception ex) {
                if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) {
                    AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.gamerule_failed", e.getKey(), e.getValue(), ex.getMessage()));
                }
            }
        }
    }
    
    /**
     * Only a disabled config has an effect: it clears the same rule the "doMobSpawning" key sets.
     * An enabled config leaves that rule as applyGamerules left it.
     */
    static void applyMobSpawnConfig(class_3218 world, MobSpawnConfig mobSpawnConfig) {
        if (mobSpawnConfig == null) {
            return;
        }
        if (!mobSpawnConfig.isEnabled()) {
            world.method_8450().method_20746(class_1928.field_19390).method_20758(false, world.method_8503());
        }
    }

    public static class_3218 createFlatServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        // Only this builder logs its start and end, and the verbose flag is passed down for the
        // build log line.
        boolean verbose = config.getDebug().isVerboseLogging();
        if (verbose) {
            AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.create_flat_start", worldKey, seed));
        }
        
        class_7871<class_1959> biomeLookup = WorldgenLookups.biomes(server);
        List<class_6880<class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);

        
        // resolveBiomes never returns an empty list, so get(0) is always safe, but here only that
        // first biome is used and any other whitelisted biomes are ignored.
        class_6880<class_1959> defaultBiome = biomes.get(0);
        // The classic flat layers: bedrock, two of dirt and grass on top.
        class_3232 flatConfig = new class_3232(
            Optional.empty(), 
            defaultBiome,
            List.of(new class_3229(1, class_2246.field_9987), new class_3229(2, class_2246.field_10566),
                    new class_3229(1, class_2246.field_10219))
        );
        class_2794 chunkGenerator = new class_2897(flatConfig);

        class_6880<class_2874> dimensionType = WorldgenLookups.dimensionTypes(server)
                .method_46747(VanillaPresetKeys.OVERWORLD_TYPE);
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);

        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, verbose);
        // Gamerules go first and the mob spawn setting second, so a disabled MobSpawnConfig wins
        // over "doMobSpawning" = "true" in the map.
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        if (verbose) {
            AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.create_flat_done", worldKey));
        }
        return world;
    }

    public static class_3218 createNormalServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        boolean verbose = config.getDebug().isVerboseLogging();
        
        // Biomes are read from the server's registry directly rather than through WorldgenLookups,
        // but pass through the same resolveBiomes whitelist rules.
        class_7871<class_1959> biomeLookup = server.method_30611().method_46762(class_7924.field_41236);
        List<class_6880<class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);

        // A single biome uses a fixed source; several are laid out as a checkerboard.
        class_1966 biomeSource = (biomes.size() == 1) ?
            new class_1992(biomes.get(0)) :
            new class_1973(class_6885.method_40242(biomes), 4);

        class_6880<class_5284> settings = WorldgenLookups.chunkGeneratorSettings(server)
                .method_46747(VanillaPresetKeys.OVERWORLD);
        class_2794 chunkGenerator = new class_3754(biomeSource, settings);

        class_6880<class_2874> dimensionType = WorldgenLookups.dimensionTypes(server)
                .method_46747(VanillaPresetKeys.OVERWORLD_TYPE);
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);

        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, verbose);
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    public static class_3218 createVoidServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            BiomeConfig biomeConfig,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        
        class_7871<class_1959> biomeLookup = WorldgenLookups.biomes(server);
        List<class_6880<class_1959>> biomes = resolveBiomes(biomeLookup, biomeConfig);

        
        // As in the flat builder, only the first resolved biome is used.
        class_6880<class_1959> defaultBiome = biomes.get(0);
        // The same configuration type as the flat world, but with an empty layer list instead of
        // the three layers.
        class_3232 flatConfig = new class_3232(
            Optional.empty(), 
            defaultBiome,
            List.of() 
        );
        class_2794 chunkGenerator = new class_2897(flatConfig);

        class_6880<class_2874> dimensionType = WorldgenLookups.dimensionTypes(server)
                .method_46747(VanillaPresetKeys.OVERWORLD_TYPE);
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);

        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    public static class_3218 createNetherServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        // This builder takes no BiomeConfig, so its biomes come wholly from the preset and no
        // whitelist applies.
        class_6880<class_8197> netherPreset = server.method_30611()
                .method_46762(class_7924.field_43089)
                .method_46747(class_8198.field_42991);
        server.method_30611().method_46762(class_7924.field_41236); 
        class_1966 biomeSource = class_4766.method_49503(netherPreset);
        class_6880<class_5284> settings = WorldgenLookups.chunkGeneratorSettings(server)
                .method_46747(VanillaPresetKeys.NETHER);
        class_2794 chunkGenerator = new class_3754(biomeSource, settings);
        class_6880<class_2874> dimensionType = WorldgenLookups.dimensionTypes(server)
                .method_46747(VanillaPresetKeys.NETHER_TYPE);
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);
        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    public static class_3218 createEndServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        
        // No BiomeConfig here either: the biome source is built from the whole biome lookup.
        class_7871<class_1959> biomeLookup = server.method_30611().method_46762(class_7924.field_41236);
        class_1966 biomeSource = class_2169.method_46680(biomeLookup);
        class_6880<class_5284> settings = WorldgenLookups.chunkGeneratorSettings(server)
                .method_46747(VanillaPresetKeys.END);
        class_2794 chunkGenerator = new class_3754(biomeSource, settings);
        class_6880<class_2874> dimensionType = WorldgenLookups.dimensionTypes(server)
                .method_46747(VanillaPresetKeys.END_TYPE);
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);
        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    public static class_3218 createCustomServerWorld(
            MinecraftServer server,
            class_5321<class_1937> worldKey,
            long seed,
            class_2794 chunkGenerator,
            class_6880<class_2874> dimensionType,
            Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig,
            AllaLiaConfig config
    ) {
        // The caller supplies the generator and the dimension type, so no biome resolution or
        // preset lookup happens; only the properties, gamerules and mob spawn steps match the
        // other builders.
        class_5363 dimensionOptions = new class_5363(dimensionType, chunkGenerator);
        class_3218 world = buildAndRegisterServerWorld(server, createIsolatedProperties(server, gamerules, mobSpawnConfig), worldKey, dimensionOptions, seed, config.getDebug().isVerboseLogging());
        applyGamerules(world, gamerules);
        applyMobSpawnConfig(world, mobSpawnConfig);
        return world;
    }

    
    
    /**
     * Since && binds tighter than ||, customRules is true when there is at least one gamerule, or
     * when a mob spawn config exists and is disabled. For example, null gamerules with a disabled
     * config give true, and an empty map with an enabled config gives false.
     */
    private static IsolatedLevelProperties createIsolatedProperties(MinecraftServer server, Map<String, String> gamerules,
            MobSpawnConfig mobSpawnConfig) {
        // The properties only learn whether custom rules exist; the values themselves are applied
        // afterwards by applyGamerules and applyMobSpawnConfig, which turns mob spawning off in a
        // copy of the rules rather than in the overworld's own.
        boolean customRules = gamerules != null && !gamerules.isEmpty()
                || mobSpawnConfig != null && !mobSpawnConfig.isEnabled();
        return IsolatedLevelProperties.create(server, customRules);
    }

    
    private static class_3218 buildAndRegisterServerWorld(
            MinecraftServer server,
            class_5268 properties,
            class_5321<class_1937> worldKey,
            class_5363 dimensionOptions,
            long seed,
            boolean verbose
    ) {
        // Chunk generation progress is not reported for these worlds.
        class_3949 progressListener = new class_3949() {
            @Override
            public void method_17669(
                class_1923 spawnPos
            ) {
                
            }

            @Override
            public void method_17670(
                class_1923 pos,
                class_2806 status
            ) {
                
            }

            @Override
            public void method_17675() {
                
            }

            @Override
            public void method_17671() {
                
            }
        };

        // The random sequences are taken from the world returned by server.method_30002() rather
        // than created for the new world.
        class_8565 randomSequences = server.method_30002().method_52168();

        if (verbose) {
            AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.building_world"));
        }

        // The verbose flag only controls the log line above; everything the new world needs,
        // including the session from ServerOps, goes to LevelFactory in one request.
        return LevelFactory.create(new LevelCreationRequest(
                server,
                ServerOps.session(server),
                properties,
                worldKey,
                dimensionOptions,
                seed,
                progressListener,
                randomSequences
        ));
    }
}
