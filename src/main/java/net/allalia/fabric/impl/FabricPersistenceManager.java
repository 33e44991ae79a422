/*
 * Saves, loads, deletes and lists per-dimension metadata as pretty-printed JSON files under the
 * world save directory, one subfolder per local dimension id. save collects the handle's config,
 * the roles held by FabricAccessManager.INSTANCE and an optional spawn position into a
 * DimensionSnapshot, and the toJson helpers turn it into a JsonObject tree. load reads the file
 * back through the fromJson helpers, which rebuild the config, world profile, roles and spawn.
 * Paths are recomputed from the server session on every call, and I/O failures are logged rather
 * than thrown, so callers see null, a partial or empty list, or no effect.
 */
package net.allalia.fabric.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.allalia.access.AccessPolicy;
import net.allalia.access.DimensionRole;
import net.allalia.api.AccessMode;
import net.allalia.api.BiomeConfig;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.MobSpawnConfig;
import net.allalia.api.WorldType;
import net.allalia.api.worldprofile.BiomeGenerationRules;
import net.allalia.api.worldprofile.OreGenerationRules;
import net.allalia.api.worldprofile.SpawnRules;
import net.allalia.api.worldprofile.StructureGenerationRules;
import net.allalia.api.worldprofile.TerrainGenerationRules;
import net.allalia.api.worldprofile.ThirdPartyGeneratorHint;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.api.worldprofile.WorldProfileBuilder;
import net.allalia.fabric.DimensionArchitectFabric;
import net.allalia.persistence.DimensionPersistenceManager;
import net.allalia.persistence.DimensionSnapshot;
import net.minecraft.class_2338;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Persistencia en disco de perfiles de dimensión por mundo.
 * Ruta: {worldSavePath}/allalia/allalia/{localId}/metadata.json
 */
public final class FabricPersistenceManager implements DimensionPersistenceManager {

    /**
     * Marks a folder as a persisted dimension in listPersistedDimensionIds; delete removes the
     * whole dimension folder, not only this file.
     */
    private static final String METADATA_FILE = "metadata.json";
    /**
     * Written into every snapshot on save and used as the default when a file lacks formatVersion;
     * nothing in load branches on its value.
     */
    private static final int FORMAT_VERSION = 1;
    /**
     * One shared instance; pretty printing only shapes the output, and fromJson parses compact
     * files the same way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Source of the session that getBasePath resolves on each call; no path is cached.
     */
    private final MinecraftServer server;

    public FabricPersistenceManager(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Builds the world-save root from session.method_27010(class_5218.field_24188) and appends
     * "allalia" twice, giving the folder that holds one subfolder per dimension.
     */
    private Path getBasePath() {
        // The server must also implement AllaLiaServerAccess, or this cast throws
        // ClassCastException.
        AllaLiaServerAccess access = (AllaLiaServerAccess) server;
        return access.getSession()
                .method_27010(class_5218.field_24188)
                .resolve("allalia")
                .resolve("allalia");
    }

    private Path getDimensionPath(String dimensionId) {
        // The folder name is the toLocalId form, and listPersistedDimensionIds returns these
        // folder names rather than the ids given to save.
        String localId = FabricDimensionManager.toLocalId(dimensionId);
        return getBasePath().resolve(localId);
    }

    private Path getMetadataPath(String dimensionId) {
        return getDimensionPath(dimensionId).resolve(METADATA_FILE);
    }

    @Override
    public void save(DimensionHandle handle) {
        // A null handle is ignored and nothing is written.
        if (handle == null) return;
        DimensionConfig config = handle.getConfig();
        // Roles are read from memory at save time, so the file holds whatever roles exist at this
        // moment; an empty map makes toJson leave out the "roles" key.
        Map<UUID, DimensionRole> roles = FabricAccessManager.INSTANCE.getRolesForDimension(handle.getId());
        // Boxed so that an absent spawn stays null; toJson writes the spawn keys only when all
        // three are non-null.
        Integer spawnX = null, spawnY = null, spawnZ = null;
        // Only a FabricDimensionHandle with a spawn position adds coordinates; any other handle is
        // saved without a spawn.
        if (handle instanceof FabricDimensionHandle fabricHandle && fabricHandle.getSpawnPosition() != null) {
            class_2338 pos = fabricHandle.getSpawnPosition();
            spawnX = pos.method_10263();
            spawnY = pos.method_10264();
            spawnZ = pos.method_10260();
        }
        // The timestamp is the save time, so each save replaces the earlier one. The world profile
        // is passed on its own because configToJson does not write it, and fromJson puts it back
        // into the config.
        DimensionSnapshot snapshot = new DimensionSnapshot(
                handle.getId(),
                config,
                System.currentTimeMillis(),
                FORMAT_VERSION,
                config.getWorldProfile(),
                roles,
                spawnX, spawnY, spawnZ
        );
        Path path = getMetadataPath(handle.getId());
        try {
            // Creates the dimension folder and any missing parents, and does nothing when they
            // already exist, so the first save of a dimension works.
            Files.createDirectories(path.getParent());
            // With default options the file is created or truncated, so each save fully replaces
            // the previous contents.
            Files.writeString(path, toJson(snapshot));
            if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                DimensionArchitectFabric.LOGGER.debug("[allalia] Persisted metadata for dimension: {}", handle.getId());
            }
        } catch (IOException e) {
            // Only the message is logged, and the caller is not told that the save failed.
            DimensionArchitectFabric.LOGGER.error("[allalia] Failed to save dimension metadata {}: {}", handle.getId(), e.getMessage());
        }
    }

    @Override
    public DimensionSnapshot load(String dimensionId) {
        Path path = getMetadataPath(dimensionId);
        // A missing file, or a directory in its place, gives null, the same result as a failed
        // read, so null means no usable snapshot.
        if (!Files.isRegularFile(path)) return null;
        try {
            String json = Files.readString(path);
            return fromJson(json, dimensionId);
        } catch (IOException e) {
            DimensionArchitectFabric.LOGGER.warn("[allalia] Failed to load dimension metadata {}: {}", dimensionId, e.getMessage());
            return null;
        } catch (Exception e) {
            DimensionArchitectFabric.LOGGER.warn("[allalia] Invalid metadata for dimension {}: {}", dimensionId, e.getMessage());
            return null;
        }
    }

    @Override
    public void delete(String dimensionId) {
        Path dir = getDimensionPath(dimensionId);
        // A missing folder means there is nothing to delete.
        if (!Files.exists(dir)) return;
        try {
            // Borra recursivamente el directorio de la dimensión
            deleteRecursively(dir);
            if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                DimensionArchitectFabric.LOGGER.debug("[allalia] Deleted persistence for dimension: {}", dimensionId);
            }
        } catch (IOException e) {
            // The recursion stops at the first path that fails, so part of the tree may already be
            // gone when this is logged.
            DimensionArchitectFabric.LOGGER.error("[allalia] Failed to delete dimension data {}: {}", dimensionId, e.getMessage());
        }
    }

    /**
     * Lista los IDs de dimensiones persistidas (solo donde existe metadata.json).
     */
    public List<String> listPersistedDimensionIds() {
        Path base = getBasePath();
        // With no base folder yet, an immutable empty list is returned; otherwise the result is a
        // mutable ArrayList.
        if (!Files.isDirectory(base)) return List.of();
        List<String> ids = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(base)) {
            for (Path entry : stream) {
                // Plain files in the base folder and subfolders without metadata.json are skipped.
                if (Files.isDirectory(entry) && Files.isRegularFile(entry.resolve(METADATA_FILE))) {
                    ids.add(entry.getFileName().toString());
                }
            }
        } catch (IOException e) {
            // The ids gathered before the error are still returned, so the list can be partial.
            DimensionArchitectFabric.LOGGER.warn("[allalia] Failed to list persisted dimensions: {}", e.getMessage());
        }
        return ids;
    }

    /**
     * Works depth first, deleting children before their parent, because Files.delete throws on a
     * non-empty directory.
     */
    private static void deleteRecursively(Path path) throws IOException {
        if (Files.isDirectory(path)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
                for (Path child : stream) {
                    deleteRecursively(child);
                }
            }
        }
        // Deletes the file or the directory that is now empty; an IOException here propagates to
        // delete and stops the walk.
        Files.delete(path);
    }

    /**
     * The optional keys (worldProfile, roles, spawn) are left out rather than written as null, so
     * the has() checks in fromJson treat them as absent.
     */
    private static String toJson(DimensionSnapshot snapshot) {
        JsonObject root = new JsonObject();
        root.addProperty("dimensionId", snapshot.getDimensionId());
        root.addProperty("createdAtMillis", snapshot.getCreatedAtMillis());
        root.addProperty("formatVersion", snapshot.getFormatVersion());
        root.add("config", configToJson(snapshot.getConfig()));
        if (snapshot.getWorldProfile() != null) {
            root.add("worldProfile", worldProfileToJson(snapshot.getWorldProfile()));
        }
        if (!snapshot.getRoles().isEmpty()) {
            JsonObject roles = new JsonObject();
            // Each entry maps a UUID string to the role's enum constant name, which fromJson reads
            // back with valueOf; a name that no longer matches a constant is dropped on load.
            snapshot.getRoles().forEach((uuid, role) -> roles.addProperty(uuid.toString(), role.name()));
            root.add("roles", roles);
        }
        // Spawn is all or nothing, so a file never holds only some of the coordinates from this
        // method.
        if (snapshot.getSpawnX() != null && snapshot.getSpawnY() != null && snapshot.getSpawnZ() != null) {
            root.addProperty("spawnX", snapshot.getSpawnX());
            root.addProperty("spawnY", snapshot.getSpawnY());
            root.addProperty("spawnZ", snapshot.getSpawnZ());
        }
        return GSON.toJson(root);
    }

    /**
     * The preset is stored by enum name. A "rules" object is written whenever the rules are
     * non-null, even if every sub-rule is null, which leaves an empty object.
     */
    private static JsonObject worldProfileToJson(WorldProfile wp) {
        JsonObject o = new JsonObject();
        o.addProperty("preset", wp.getPreset().name());
        if (wp.getRules() != null) {
            JsonObject rules = new JsonObject();
            if (wp.getRules().getBiomes() != null) {
                rules.add("biomes", biomeRulesToJson(wp.getRules().getBiomes()));
            }
            if (wp.getRules().getStructures() != null) {
                rules.add("structures", structureRulesToJson(wp.getRules().getStructures()));
            }
            if (wp.getRules().getOres() != null) {
                rules.add("ores", oreRulesToJson(wp.getRules().getOres()));
            }
            if (wp.getRules().getTerrain() != null) {
                rules.add("terrain", terrainRulesToJson(wp.getRules().getTerrain()));
            }
            if (wp.getRules().getSpawn() != null) {
                rules.add("spawn", spawnRulesToJson(wp.getRules().getSpawn()));
            }
            o.add("rules", rules);
        }
        if (wp.getThirdPartyHint() != null) {
            JsonObject hint = new JsonObject();
            hint.addProperty("modId", wp.getThirdPartyHint().getModId());
            hint.addProperty("generatorId", wp.getThirdPartyHint().getGeneratorId());
            o.add("thirdPartyHint", hint);
        }
        return o;
    }

    private static JsonObject biomeRulesToJson(BiomeGenerationRules r) {
        JsonObject o = new JsonObject();
        // Null and empty lists or maps are both omitted, so either one reads back as the builder's
        // default.
        if (r.getBlacklist() != null && !r.getBlacklist().isEmpty()) {
            JsonArray arr = new JsonArray();
            r.getBlacklist().forEach(arr::add);
            o.add("blacklist", arr);
        }
        if (r.getWhitelist() != null && !r.getWhitelist().isEmpty()) {
            JsonArray arr = new JsonArray();
            r.getWhitelist().forEach(arr::add);
            o.add("whitelist", arr);
        }
        if (r.getFrequency() != null && !r.getFrequency().isEmpty()) {
            JsonObject freq = new JsonObject();
            r.getFrequency().forEach((k, v) -> freq.addProperty(k, v));
            o.add("frequency", freq);
        }
        return o;
    }

    private static JsonObject structureRulesToJson(StructureGenerationRules r) {
        JsonObject o = new JsonObject();
        // Always written; structureRulesFromJson returns early on true and ignores the other keys.
        o.addProperty("none", r.isNone());
        if (r.getWhitelist() != null && !r.getWhitelist().isEmpty()) {
            JsonArray arr = new JsonArray();
            r.getWhitelist().forEach(arr::add);
            o.add("whitelist", arr);
        }
        if (r.getDisable() != null && !r.getDisable().isEmpty()) {
            JsonArray arr = new JsonArray();
            r.getDisable().forEach(arr::add);
            o.add("disable", arr);
        }
        if (r.getFrequencyMultiplier() != null && !r.getFrequencyMultiplier().isEmpty()) {
            JsonObject fm = new JsonObject();
            r.getFrequencyMultiplier().forEach((k, v) -> fm.addProperty(k, v));
            o.add("frequencyMultiplier", fm);
        }
        return o;
    }

    private static JsonObject oreRulesToJson(OreGenerationRules r) {
        JsonObject o = new JsonObject();
        if (r.getMultiply() != null && !r.getMultiply().isEmpty()) {
            JsonObject m = new JsonObject();
            r.getMultiply().forEach((k, v) -> m.addProperty(k, v));
            o.add("multiply", m);
        }
        if (r.getDepthRange() != null && !r.getDepthRange().isEmpty()) {
            JsonObject dr = new JsonObject();
            r.getDepthRange().forEach((k, v) -> {
                // Entries whose array is null or shorter than two are dropped, and only the first
                // two values are kept. An empty "depthRange" object can still be written if every
                // entry is dropped.
                if (v != null && v.length >= 2) {
                    JsonArray arr = new JsonArray();
                    arr.add(v[0]);
                    arr.add(v[1]);
                    dr.add(k, arr);
                }
            });
            o.add("depthRange", dr);
        }
        return o;
    }

    private static JsonObject terrainRulesToJson(TerrainGenerationRules r) {
        JsonObject o = new JsonObject();
        // Only non-null values are written, so an unset option stays unset after a round trip.
        if (r.getAmplificationFactor() != null) o.addProperty("amplificationFactor", r.getAmplificationFactor());
        if (r.getEnableCaves() != null) o.addProperty("enableCaves", r.getEnableCaves());
        if (r.getEnableAquifer() != null) o.addProperty("enableAquifer", r.getEnableAquifer());
        return o;
    }

    private static JsonObject spawnRulesToJson(SpawnRules r) {
        JsonObject o = new JsonObject();
        // Each coordinate is written on its own, but spawnRulesFromJson restores a fixed position
        // only when all three are present.
        if (r.getFixedX() != null) o.addProperty("fixedX", r.getFixedX());
        if (r.getFixedY() != null) o.addProperty("fixedY", r.getFixedY());
        if (r.getFixedZ() != null) o.addProperty("fixedZ", r.getFixedZ());
        if (r.getForceBiome() != null) o.addProperty("forceBiome", r.getForceBiome());
        return o;
    }

    /**
     * Writes the id, world type, seed, biome and mob settings and gamerules. Of the access policy
     * only the mode and the optional owner are kept, and the world profile is not written here.
     */
    private static JsonObject configToJson(DimensionConfig config) {
        JsonObject o = new JsonObject();
        o.addProperty("dimensionId", config.getDimensionId());
        o.addProperty("worldType", config.getWorldType().name());
        o.addProperty("seed", config.getSeed());
        o.add("biomeConfig", biomeConfigToJson(config.getBiomeConfig()));
        o.add("mobSpawnConfig", mobSpawnConfigToJson(config.getMobSpawnConfig()));
        JsonObject gamerules = new JsonObject();
        // The method reference resolves to addProperty(String, String), so every gamerule is
        // stored as a JSON string.
        config.getGamerules().forEach(gamerules::addProperty);
        o.add("gamerules", gamerules);
        if (config.getAccessPolicy() != null) {
            JsonObject ap = new JsonObject();
            ap.addProperty("mode", config.getAccessPolicy().getAccessMode().name());
            // The owner key is written only when the Optional holds a value.
            config.getAccessPolicy().getOwnerId().ifPresent(uuid -> ap.addProperty("owner", uuid.toString()));
            o.add("accessPolicy", ap);
        }
        return o;
    }

    private static JsonObject biomeConfigToJson(BiomeConfig c) {
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        // An empty allowed list is written as an empty array, which biomeConfigFromJson reads back
        // as BiomeConfig.all().
        c.getAllowedBiomeIds().forEach(arr::add);
        o.add("allowedBiomeIds", arr);
        return o;
    }

    private static JsonObject mobSpawnConfigToJson(MobSpawnConfig c) {
        JsonObject o = new JsonObject();
        // Both keys are always written, even when spawning is disabled.
        o.addProperty("enabled", c.isEnabled());
        JsonArray arr = new JsonArray();
        c.getAllowedMobTypes().forEach(arr::add);
        o.add("allowedMobTypes", arr);
        return o;
    }

    /**
     * Parses the config first without a world profile, then rebuilds it with the profile when one
     * is present. Any exception thrown here reaches load's broad catch.
     */
    private static DimensionSnapshot fromJson(String json, String dimensionId) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // A missing timestamp falls back to the load time, and a missing version falls back to the
        // current FORMAT_VERSION.
        long createdAt = root.has("createdAtMillis") ? root.get("createdAtMillis").getAsLong() : System.currentTimeMillis();
        int formatVersion = root.has("formatVersion") ? root.get("formatVersion").getAsInt() : FORMAT_VERSION;
        DimensionConfig config = configFromJson(root.getAsJsonObject("config"));
        WorldProfile worldProfile = null;
        if (root.has("worldProfile") && root.get("worldProfile").isJsonObject()) {
            worldProfile = worldProfileFromJson(root.getAsJsonObject("worldProfile"));
            // worldProfileFromJson returns null when "preset" is missing; the config then keeps
            // its null profile, and the snapshot's profile is null too.
            if (worldProfile != null) {
                config = new DimensionConfig(
                        config.getDimensionId(),
                        config.getWorldType(),
                        config.getSeed(),
                        config.getBiomeConfig(),
                        config.getMobSpawnConfig(),
                        config.getGamerules(),
                        worldProfile,
                        config.getAccessPolicy()
                );
            }
        }
        Map<UUID, DimensionRole> roles = new HashMap<>();
        if (root.has("roles") && root.get("roles").isJsonObject()) {
            // Each entry is parsed on its own, so an invalid UUID key or unknown role name skips
            // only that entry and keeps the rest.
            root.getAsJsonObject("roles").entrySet().forEach(e -> {
                try {
                    roles.put(UUID.fromString(e.getKey()), DimensionRole.valueOf(e.getValue().getAsString()));
                } catch (Exception ignored) {}
            });
        }
        // Coordinates are read one at a time, so a file edited by hand can yield a partial spawn
        // even though toJson writes all three or none.
        Integer spawnX = root.has("spawnX") ? root.get("spawnX").getAsInt() : null;
        Integer spawnY = root.has("spawnY") ? root.get("spawnY").getAsInt() : null;
        Integer spawnZ = root.has("spawnZ") ? root.get("spawnZ").getAsInt() : null;
        // The stored id wins over the argument; for example, load("a") on a file containing
        // dimensionId "b" returns a snapshot with id "b".
        String id = root.has("dimensionId") ? root.get("dimensionId").getAsString() : dimensionId;
        return new DimensionSnapshot(id, config, createdAt, formatVersion, worldProfile, roles, spawnX, spawnY, spawnZ);
    }

    /**
     * An unknown preset name makes valueOf throw IllegalArgumentException, and load then returns
     * null for the whole snapshot.
     */
    private static WorldProfile worldProfileFromJson(JsonObject o) {
        if (o == null || !o.has("preset")) return null;
        WorldPreset preset = WorldPreset.valueOf(o.get("preset").getAsString());
        WorldProfileBuilder builder = WorldProfile.builder().preset(preset);
        if (o.has("rules") && o.get("rules").isJsonObject()) {
            JsonObject rules = o.getAsJsonObject("rules");
            // Each sub-rule goes to the builder only when its key exists; every FromJson helper
            // returns null for a null object.
            if (rules.has("biomes")) builder.biomes(biomeRulesFromJson(rules.getAsJsonObject("biomes")));
            if (rules.has("structures")) builder.structures(structureRulesFromJson(rules.getAsJsonObject("structures")));
            if (rules.has("ores")) builder.ores(oreRulesFromJson(rules.getAsJsonObject("ores")));
            if (rules.has("terrain")) builder.terrain(terrainRulesFromJson(rules.getAsJsonObject("terrain")));
            if (rules.has("spawn")) builder.spawn(spawnRulesFromJson(rules.getAsJsonObject("spawn")));
        }
        if (o.has("thirdPartyHint") && o.get("thirdPartyHint").isJsonObject()) {
            JsonObject h = o.getAsJsonObject("thirdPartyHint");
            // Once the hint object exists, both keys are required: if either is missing, get
            // returns null, the call throws, and load returns null.
            builder.thirdPartyHint(new ThirdPartyGeneratorHint(
                    h.get("modId").getAsString(),
                    h.get("generatorId").getAsString()
            ));
        }
        return builder.build();
    }

    private static BiomeGenerationRules biomeRulesFromJson(JsonObject o) {
        if (o == null) return null;
        BiomeGenerationRules.Builder b = BiomeGenerationRules.builder();
        if (o.has("blacklist")) {
            List<String> list = new ArrayList<>();
            // The key must hold an array of strings; the list is turned into an array for the
            // builder's array parameter.
            o.getAsJsonArray("blacklist").forEach(e -> list.add(e.getAsString()));
            b.blacklist(list.toArray(new String[0]));
        }
        if (o.has("whitelist")) {
            List<String> list = new ArrayList<>();
            o.getAsJsonArray("whitelist").forEach(e -> list.add(e.getAsString()));
            b.whitelist(list.toArray(new String[0]));
        }
        if (o.has("frequency") && o.get("frequency").isJsonObject()) {
            // Frequencies are read as floats and added to the builder one by one.
            o.getAsJsonObject("frequency").entrySet().forEach(e -> b.frequency(e.getKey(), e.getValue().getAsFloat()));
        }
        return b.build();
    }

    private static StructureGenerationRules structureRulesFromJson(JsonObject o) {
        if (o == null) return null;
        // "none": true returns the shared none() rules at once; false or a missing key builds from
        // the lists below.
        if (o.has("none") && o.get("none").getAsBoolean()) {
            return StructureGenerationRules.none();
        }
        StructureGenerationRules.Builder b = StructureGenerationRules.builder();
        if (o.has("whitelist")) {
            List<String> list = new ArrayList<>();
            o.getAsJsonArray("whitelist").forEach(e -> list.add(e.getAsString()));
            b.whitelist(list.toArray(new String[0]));
        }
        if (o.has("disable")) {
            // Disabled structures are added one by one instead of as an array.
            o.getAsJsonArray("disable").forEach(e -> b.disable(e.getAsString()));
        }
        if (o.has("frequencyMultiplier") && o.get("frequencyMultiplier").isJsonObject()) {
            o.getAsJsonObject("frequencyMultiplier").entrySet().forEach(e -> b.frequencyMultiplier(e.getKey(), e.getValue().getAsFloat()));
        }
        return b.build();
    }

    private static OreGenerationRules oreRulesFromJson(JsonObject o) {
        if (o == null) return null;
        OreGenerationRules.Builder b = OreGenerationRules.builder();
        if (o.has("multiply") && o.get("multiply").isJsonObject()) {
            o.getAsJsonObject("multiply").entrySet().forEach(e -> b.multiply(e.getKey(), e.getValue().getAsFloat()));
        }
        if (o.has("depthRange") && o.get("depthRange").isJsonObject()) {
            o.getAsJsonObject("depthRange").entrySet().forEach(e -> {
                if (e.getValue().isJsonArray()) {
                    JsonArray arr = e.getValue().getAsJsonArray();
                    // Only the first two numbers are used, and shorter arrays are skipped,
                    // matching what oreRulesToJson writes.
                    if (arr.size() >= 2) b.depthRange(e.getKey(), arr.get(0).getAsInt(), arr.get(1).getAsInt());
                }
            });
        }
        return b.build();
    }

    private static TerrainGenerationRules terrainRulesFromJson(JsonObject o) {
        if (o == null) return null;
        TerrainGenerationRules.Builder b = TerrainGenerationRules.builder();
        // Each option is set only when its key exists, so an absent key stays at the builder's
        // default.
        if (o.has("amplificationFactor")) b.amplificationFactor(o.get("amplificationFactor").getAsFloat());
        if (o.has("enableCaves")) b.enableCaves(o.get("enableCaves").getAsBoolean());
        if (o.has("enableAquifer")) b.enableAquifer(o.get("enableAquifer").getAsBoolean());
        return b.build();
    }

    private static SpawnRules spawnRulesFromJson(JsonObject o) {
        if (o == null) return null;
        SpawnRules.Builder b = SpawnRules.builder();
        // A fixed position is set only when all three keys exist; for example, fixedX and fixedY
        // alone give no fixed position.
        if (o.has("fixedX") && o.has("fixedY") && o.has("fixedZ")) {
            b.fixedPosition(o.get("fixedX").getAsInt(), o.get("fixedY").getAsInt(), o.get("fixedZ").getAsInt());
        }
        if (o.has("forceBiome")) b.forceBiome(o.get("forceBiome").getAsString());
        return b.build();
    }

    /**
     * dimensionId, worldType and seed are required, and a missing one throws, which load turns
     * into null. The world profile is null here and fromJson puts it back.
     */
    private static DimensionConfig configFromJson(JsonObject o) {
        String dimensionId = o.get("dimensionId").getAsString();
        WorldType worldType = WorldType.valueOf(o.get("worldType").getAsString());
        long seed = o.get("seed").getAsLong();
        BiomeConfig biomeConfig = biomeConfigFromJson(o.getAsJsonObject("biomeConfig"));
        MobSpawnConfig mobSpawnConfig = mobSpawnConfigFromJson(o.getAsJsonObject("mobSpawnConfig"));
        Map<String, String> gamerules = Map.of();
        if (o.has("gamerules") && o.get("gamerules").isJsonObject()) {
            JsonObject g = o.getAsJsonObject("gamerules");
            // JSON object keys are unique, so toMap never meets a duplicate key. Without a
            // gamerules object the result stays the immutable empty Map.of().
            gamerules = g.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getAsString()));
        }
        AccessPolicy accessPolicy = null;
        if (o.has("accessPolicy") && o.get("accessPolicy").isJsonObject()) {
            JsonObject ap = o.getAsJsonObject("accessPolicy");
            // A missing mode defaults to OPEN and a missing owner to null; the second constructor
            // argument is always null here.
            AccessMode mode = ap.has("mode") ? AccessMode.valueOf(ap.get("mode").getAsString()) : AccessMode.OPEN;
            UUID owner = ap.has("owner") ? UUID.fromString(ap.get("owner").getAsString()) : null;
            accessPolicy = new AccessPolicy(mode, null, owner);
        }
        return new DimensionConfig(dimensionId, worldType, seed, biomeConfig, mobSpawnConfig, gamerules, null, accessPolicy);
    }

    private static BiomeConfig biomeConfigFromJson(JsonObject o) {
        // A missing object, a missing key or an empty list all give BiomeConfig.all(); for
        // example, [] gives all() and ["x"] gives a one-entry whitelist.
        if (o == null || !o.has("allowedBiomeIds")) {
            return BiomeConfig.all();
        }
        List<String> ids = new ArrayList<>();
        o.getAsJsonArray("allowedBiomeIds").forEach(e -> ids.add(e.getAsString()));
        return ids.isEmpty() ? BiomeConfig.all() : BiomeConfig.whitelist(ids);
    }

    private static MobSpawnConfig mobSpawnConfigFromJson(JsonObject o) {
        // A missing object allows all mobs, unlike an object without "enabled", which is read as
        // disabled.
        if (o == null) {
            return MobSpawnConfig.all();
        }
        // "enabled" defaults to false, so an object without it returns disabled(), and any types
        // listed are gathered and then discarded.
        boolean enabled = o.has("enabled") && o.get("enabled").getAsBoolean();
        List<String> types = new ArrayList<>();
        if (o.has("allowedMobTypes")) {
            o.getAsJsonArray("allowedMobTypes").forEach(e -> types.add(e.getAsString()));
        }
        if (!enabled) {
            return MobSpawnConfig.disabled();
        }
        // When spawning is enabled, an empty type list means all mobs; otherwise only the listed
        // types are allowed.
        return types.isEmpty() ? MobSpawnConfig.all() : MobSpawnConfig.only(types);
    }
}
