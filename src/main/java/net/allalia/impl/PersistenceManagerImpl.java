/*
 * Stores each managed dimension's metadata as a pretty-printed JSON file in a per-dimension folder
 * under the world save, and cleans up those folders. save builds a DimensionSnapshot from the
 * handle, from the access roles held by AccessManagerImpl and from any metadata already on disk.
 * It writes the JSON to a temporary file, moves it into place, then passes the snapshot to the
 * extension mirror. load reads the file back, or asks the extension backend when no file exists. A
 * ".creating" marker is written when a create starts and cleared when it ends, and abortCreating
 * uses it to remove folders that never got metadata. delete can back a folder up before removing
 * it. The private toJson/fromJson families define the file format, and backends share it through
 * snapshotToJson and snapshotFromJson.
 */
package net.allalia.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.allalia.AllaLiaMod;
import net.allalia.access.AccessPolicy;
import net.allalia.access.DimensionRole;
import net.allalia.api.AccessMode;
import net.allalia.api.BiomeConfig;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.Identity;
import net.allalia.api.MobSpawnConfig;
import net.allalia.api.WorldType;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.persistence.DimensionPersistenceManager;
import net.allalia.persistence.DimensionSnapshot;
import net.minecraft.class_2338;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Persists dimension metadata to allalia/ in the world save directory.
 * Writes to allalia/{namespace}/{path}/metadata.json.
 */
public final class PersistenceManagerImpl implements DimensionPersistenceManager {

    private static final String METADATA_FILE = "metadata.json";
    private static final String CREATING_MARKER = ".creating";
    private static final String BACKUPS_FOLDER = "_backups";
    /**
     * Written into every snapshot that save builds. fromJson also uses it when a file has no
     * "formatVersion" key, so older files read as the current version.
     */
    private static final int FORMAT_VERSION = 2;
    /**
     * One shared instance does both the final serialization and the parsing. Pretty printing only
     * changes layout, not the keys.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Never used directly for file access. It is cast to AllaLiaServerAccess to reach the save
     * session, so the server object must implement that interface or every path lookup throws
     * ClassCastException.
     */
    private final MinecraftServer server;

    public PersistenceManagerImpl(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Root folder for AllaLia persistence: world/allalia/.
     */
    private java.nio.file.Path getRootPath() {
        AllaLiaServerAccess access = (AllaLiaServerAccess) server;
        // Every path this class writes lies under a "allalia" folder inside the directory the
        // session returns.
        return access.getSession().method_27010(class_5218.field_24188).resolve(Identity.PERSISTENCE_FOLDER);
    }

    /**
     * The dimension id is split into namespace and local id, giving root/namespace/local. No check
     * is done here. markCreating, delete and the parts of deleteWorldData that touch folders test
     * the local id with PathSafety first.
     */
    private java.nio.file.Path getDimensionPath(String dimensionId) {
        String namespace = DimensionManagerImpl.namespaceOf(dimensionId);
        String path = DimensionManagerImpl.toLocalId(dimensionId);
        return getRootPath().resolve(namespace).resolve(path);
    }

    /**
     * Returns the on-disk folder for a dimension.
     */
    public java.nio.file.Path dimensionDirectory(String dimensionId) {
        return getDimensionPath(dimensionId);
    }

    /**
     * Root allalia/ persistence folder.
     */
    public java.nio.file.Path persistenceRoot() {
        return getRootPath();
    }

    /**
     * Writes a marker while a dimension is being created so partial directories can be cleaned up.
     */
    public void markCreating(String dimensionId) {
        // A null id or a local id that PathSafety rejects is dropped silently. No marker is
        // written and nothing is logged.
        if (dimensionId == null || !PathSafety.isSafeDimensionLocalId(DimensionManagerImpl.toLocalId(dimensionId))) {
            return;
        }
        java.nio.file.Path dir = getDimensionPath(dimensionId);
        try {
            // The folder is created first so the marker can go into a brand-new dimension folder.
            // The marker is empty: only whether the file exists matters to abortCreating.
            java.nio.file.Files.createDirectories(dir);
            java.nio.file.Files.writeString(dir.resolve(CREATING_MARKER), "");
        } catch (IOException e) {
            // A failed write is only logged. The create goes on without a marker, so a later
            // abortCreating still looks for metadata.json before it deletes anything.
            net.allalia.AllaLiaMod.LOGGER.warn("[allalia] Could not write creating marker for {}: {}", dimensionId, e.getMessage());
        }
    }

    public void clearCreating(String dimensionId) {
        if (dimensionId == null) {
            return;
        }
        try {
            // deleteIfExists makes this a no-op when no marker is present, so a second call or a
            // call after abortCreating does not fail. The folder and metadata.json stay as they
            // are.
            java.nio.file.Files.deleteIfExists(getDimensionPath(dimensionId).resolve(CREATING_MARKER));
        } catch (IOException e) {
            net.allalia.AllaLiaMod.LOGGER.warn("[allalia] Could not clear creating marker for {}: {}", dimensionId, e.getMessage());
        }
    }

    /**
     * Removes partial data left after a failed create (marker + incomplete directory without final metadata).
     */
    public void abortCreating(String dimensionId) {
        if (dimensionId == null) {
            return;
        }
        java.nio.file.Path dir = getDimensionPath(dimensionId);
        java.nio.file.Path marker = dir.resolve(CREATING_MARKER);
        java.nio.file.Path metadata = dir.resolve(METADATA_FILE);
        try {
            java.nio.file.Files.deleteIfExists(marker);
            // The whole folder goes only when metadata.json is missing. If save has already run
            // for this id, only the marker is removed and the stored data survives the abort.
            if (java.nio.file.Files.isDirectory(dir) && !java.nio.file.Files.isRegularFile(metadata)) {
                deleteRecursively(dir);
            }
        } catch (IOException e) {
            net.allalia.AllaLiaMod.LOGGER.warn("[allalia] Could not abort creating {}: {}", dimensionId, e.getMessage());
        }
    }

    /**
     * Copies the current on-disk dimension folder to allalia/_backups/ before destructive delete.
     */
    public void backupBeforeDelete(String dimensionId) {
        java.nio.file.Path src = getDimensionPath(dimensionId);
        // A dimension that never reached disk has nothing to back up, so this returns before
        // touching the backups folder.
        if (!java.nio.file.Files.isDirectory(src)) {
            return;
        }
        String ns = DimensionManagerImpl.namespaceOf(dimensionId);
        String local = DimensionManagerImpl.toLocalId(dimensionId);
        // The folder name joins the namespace, the local id and the current epoch millis with
        // double underscores. For example, namespace "allalia", local id "arena" and millis 12345
        // give _backups/allalia__arena__12345. The backups sit under the persistence root, which
        // is why listPersistedDimensionIds skips this folder.
        java.nio.file.Path dest = getRootPath()
                .resolve(BACKUPS_FOLDER)
                .resolve(ns + "__" + local + "__" + System.currentTimeMillis());
        try {
            copyRecursively(src, dest);
            net.allalia.AllaLiaMod.LOGGER.info("[allalia] Backed up {} to {}", dimensionId, dest);
        } catch (IOException e) {
            // The failure is only logged and not rethrown, so delete goes on to remove the folder
            // even when the copy did not finish.
            net.allalia.AllaLiaMod.LOGGER.warn("[allalia] Backup before delete failed for {}: {}", dimensionId, e.getMessage());
        }
    }

    private java.nio.file.Path getMetadataPath(String dimensionId) {
        return getDimensionPath(dimensionId).resolve(METADATA_FILE);
    }

    @Override
    public void save(DimensionHandle handle) {
        if (handle == null) {
            return;
        }
        DimensionConfig config = handle.getConfig();
        Map<java.util.UUID, DimensionRole> roles = AccessManagerImpl.INSTANCE.getRolesForDimension(handle.getId());
        Integer spawnX = null, spawnY = null, spawnZ = null;
        // Only DimensionHandleImpl carries a spawn position. For any other handle, or a null
        // position, all three coordinates stay null and toJson leaves the spawn keys out.
        if (handle instanceof DimensionHandleImpl handleImpl && handleImpl.getSpawnPosition() != null) {
            class_2338 pos = handleImpl.getSpawnPosition();
            spawnX = pos.method_10263();
            spawnY = pos.method_10264();
            spawnZ = pos.method_10260();
        }
        // The three resolve calls each call load() and read the metadata file already on disk.
        // They must run before the new file is moved into place, or the original creation time and
        // creator would be replaced by this save's values.
        DimensionSnapshot snapshot = new DimensionSnapshot(
                handle.getId(),
                config,
                resolveCreatedAtMillis(handle.getId()),
                FORMAT_VERSION,
                config.getWorldProfile(),
                roles,
                spawnX, spawnY, spawnZ,
                handle.attachments().asMap(),
                resolveCreatedByNameForSave(handle, handle.getId()),
                resolveCreatedByUuidForSave(handle, handle.getId())
        );
        java.nio.file.Path path = getMetadataPath(handle.getId());
        try {
            java.nio.file.Files.createDirectories(path.getParent());
            // Writing to metadata.json.tmp and then moving it means metadata.json is either the
            // old or the new full file, never half written. If the write or the atomic move
            // throws, the error is logged and the old metadata.json stays. A move that the file
            // system cannot do atomically also ends up here as an IOException.
            java.nio.file.Path tmp = path.resolveSibling(METADATA_FILE + ".tmp");
            java.nio.file.Files.writeString(tmp, toJson(snapshot));
            java.nio.file.Files.move(tmp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            // Runs only after the local file is in place. Any IOException above jumps past it, so
            // the mirror never gets a snapshot that failed to save locally.
            net.allalia.impl.ext.Extensions.mirrorSave(snapshot);
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) {
                AllaLiaMod.LOGGER.debug(ConsoleLogHelper.format("allalia.log.persisted_metadata", handle.getId()));
            }
        } catch (IOException e) {
            AllaLiaMod.LOGGER.error(ConsoleLogHelper.format("allalia.log.save_metadata_failed", handle.getId(), e.getMessage()));
        }
    }

    @Override
    public DimensionSnapshot load(String dimensionId) {
        java.nio.file.Path path = getMetadataPath(dimensionId);
        // The extension backend is asked only when no local file exists. A local file that exists
        // but can't be read or parsed gives null below and does not fall back to the backend.
        if (!java.nio.file.Files.isRegularFile(path)) {
            return net.allalia.impl.ext.Extensions.backendLoad(dimensionId);
        }
        try {
            String json = java.nio.file.Files.readString(path);
            return fromJson(json, dimensionId);
        } catch (IOException e) {
            AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.load_metadata_failed", dimensionId, e.getMessage()));
            return null;
        } catch (Exception e) {
            AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.invalid_metadata", dimensionId, e.getMessage()));
            return null;
        }
    }

    @Override
    public void delete(String dimensionId) {
        // The unsafe-id check comes before the backup, the mirror delete and the folder removal,
        // so a rejected id causes no side effects at all.
        if (!PathSafety.isSafeDimensionLocalId(DimensionManagerImpl.toLocalId(dimensionId))) {
            AllaLiaMod.LOGGER.warn("[allalia] Refusing to delete unsafe dimension id: {}", dimensionId);
            return;
        }
        if (AllaLiaMod.getConfig().getPersistence().isBackupOnDelete()) {
            // The backup runs before anything is removed, so a copy exists while the original is
            // still whole.
            backupBeforeDelete(dimensionId);
        }
        // The mirror is told to delete even when there is no local folder, so a dimension that
        // lives only in a backend is still removed there.
        net.allalia.impl.ext.Extensions.mirrorDelete(dimensionId);
        java.nio.file.Path dir = getDimensionPath(dimensionId);
        if (!java.nio.file.Files.exists(dir)) {
            return;
        }
        try {
            deleteRecursively(dir);
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) {
                AllaLiaMod.LOGGER.debug(ConsoleLogHelper.format("allalia.log.deleted_persistence", dimensionId));
            }
        } catch (IOException e) {
            AllaLiaMod.LOGGER.error(ConsoleLogHelper.format("allalia.log.delete_failed", dimensionId, e.getMessage()));
        }
    }

    /**
     * Deletes on-disk region and level data for a removed dimension world.
     */
    public void deleteWorldData(net.minecraft.class_5321<net.minecraft.class_1937> worldKey) {
        // Region and level files are touched only when the purge option is on. Otherwise this
        // returns before any check or disk access.
        if (!AllaLiaMod.getConfig().getPersistence().isPurgeRegionFilesOnDelete()) {
            return;
        }
        String localId = worldKey.method_29177().method_12832();
        if (!PathSafety.isSafeDimensionLocalId(localId)) {
            AllaLiaMod.LOGGER.warn("[allalia] Refusing to delete world data for unsafe id: {}", localId);
            return;
        }
        String worldNs = worldKey.method_29177().method_12836();
        // Worlds whose namespace DimensionManagerImpl does not manage are never deleted, even when
        // the local id passes PathSafety.
        if (!DimensionManagerImpl.isManagedNamespace(worldNs)) {
            AllaLiaMod.LOGGER.warn("[allalia] Refusing to delete non-managed world: {}", worldKey.method_29177());
            return;
        }
        AllaLiaServerAccess access = (AllaLiaServerAccess) server;
        java.nio.file.Path root = access.getSession().method_27010(class_5218.field_24188).normalize();
        java.nio.file.Path worldDir = access.getSession().method_27424(worldKey).normalize();
        // Both paths are normalized before the compare, so ".." parts can't carry worldDir outside
        // the save root. Path.startsWith compares whole name parts, not raw text.
        if (!worldDir.startsWith(root)) {
            AllaLiaMod.LOGGER.error("[allalia] Path traversal blocked for world delete: {}", worldDir);
            return;
        }
        if (!java.nio.file.Files.exists(worldDir)) {
            return;
        }
        try {
            deleteRecursively(worldDir);
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) {
                AllaLiaMod.LOGGER.debug("[allalia] Deleted world data at {}", worldDir);
            }
        } catch (IOException e) {
            AllaLiaMod.LOGGER.error("[allalia] Failed to delete world data {}: {}", worldKey.method_29177(), e.getMessage());
        }
    }

    /**
     * The first save of a dimension, with no file and no backend snapshot, stamps the current
     * time. Each later save copies the stored value forward, so the creation time is fixed after
     * the first save.
     */
    private long resolveCreatedAtMillis(String dimensionId) {
        DimensionSnapshot existing = load(dimensionId);
        return existing != null ? existing.getCreatedAtMillis() : System.currentTimeMillis();
    }

    /**
     * Only DimensionHandleImpl records a creator. Any other handle type yields null, which makes
     * the save-time variants fall back to stored metadata.
     */
    private static String resolveCreatedByName(DimensionHandle handle) {
        if (handle instanceof DimensionHandleImpl impl && impl.getCreatedByName() != null) {
            return impl.getCreatedByName();
        }
        return null;
    }

    private static UUID resolveCreatedByUuid(DimensionHandle handle) {
        if (handle instanceof DimensionHandleImpl impl && impl.getCreatedByUuid() != null) {
            return impl.getCreatedByUuid();
        }
        return null;
    }

    private String resolveCreatedByNameForSave(DimensionHandle handle, String dimensionId) {
        // A creator set on the handle always wins. When the handle has none, for example because
        // it was rebuilt without that data, the name is carried over from the stored snapshot so a
        // save doesn't erase it.
        String fromHandle = resolveCreatedByName(handle);
        if (fromHandle != null) {
            return fromHandle;
        }
        DimensionSnapshot existing = load(dimensionId);
        return existing != null ? existing.getCreatedByName() : null;
    }

    private UUID resolveCreatedByUuidForSave(DimensionHandle handle, String dimensionId) {
        // Same rule as the name: the handle's UUID first, then the stored snapshot's, otherwise
        // null, which toJson leaves out.
        UUID fromHandle = resolveCreatedByUuid(handle);
        if (fromHandle != null) {
            return fromHandle;
        }
        DimensionSnapshot existing = load(dimensionId);
        return existing != null ? existing.getCreatedByUuid() : null;
    }

    // ---- Shared helpers for backends ----

    public static String snapshotToJson(DimensionSnapshot snapshot) {
        // Gives backends the same JSON that save writes to disk, so mirrored and local copies can
        // be read by the same parser.
        return toJson(snapshot);
    }

    public static DimensionSnapshot snapshotFromJson(String json, String dimensionId) {
        return fromJson(json, dimensionId);
    }

    /**
     * Lists all dimension ids that have metadata.json on disk.
     */
    public java.util.List<String> listPersistedDimensionIds() {
        // Only folders that hold a metadata.json count. A folder with just a ".creating" marker,
        // from a create that never saved, is left out.
        java.nio.file.Path root = getRootPath();
        if (!java.nio.file.Files.isDirectory(root)) {
            return java.util.List.of();
        }
        java.util.List<String> ids = new java.util.ArrayList<>();
        try (java.nio.file.DirectoryStream<java.nio.file.Path> namespaces = java.nio.file.Files.newDirectoryStream(root)) {
            for (java.nio.file.Path nsDir : namespaces) {
                if (!java.nio.file.Files.isDirectory(nsDir)) {
                    continue;
                }
                String namespace = nsDir.getFileName().toString();
                // Both reserved folders sit beside the namespace folders under the root, so their
                // contents would otherwise be listed as dimensions.
                if (BACKUPS_FOLDER.equals(namespace) || "_player_exit".equals(namespace)) {
                    continue;
                }
                try (java.nio.file.DirectoryStream<java.nio.file.Path> dims = java.nio.file.Files.newDirectoryStream(nsDir)) {
                    for (java.nio.file.Path entry : dims) {
                        if (java.nio.file.Files.isDirectory(entry) && java.nio.file.Files.isRegularFile(entry.resolve(METADATA_FILE))) {
                            String local = entry.getFileName().toString();
                            // The "allalia" namespace is listed as the bare local id. Other
                            // namespaces use "namespace:local".
                            String id = DimensionManagerImpl.NAMESPACE.equals(namespace) ? local : namespace + ":" + local;
                            ids.add(id);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Both directory streams share this one catch, so an error in any namespace folder
            // stops the whole scan. The ids collected up to that point are still returned.
            AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.list_persisted_failed", e.getMessage()));
        }
        return ids;
    }

    private static void deleteRecursively(java.nio.file.Path path) throws IOException {
        // Depth-first: children are removed before their parent because Files.delete fails on a
        // folder that is not empty. An error part-way leaves the files that were not reached yet.
        if (java.nio.file.Files.isDirectory(path)) {
            try (java.nio.file.DirectoryStream<java.nio.file.Path> stream = java.nio.file.Files.newDirectoryStream(path)) {
                for (java.nio.file.Path child : stream) {
                    deleteRecursively(child);
                }
            }
        }
        java.nio.file.Files.delete(path);
    }

    private static void copyRecursively(java.nio.file.Path src, java.nio.file.Path dest) throws IOException {
        // Files.walk visits src itself first. Its relative path is empty, so the first step
        // creates dest, and each nested file's parent is made before it is copied.
        try (java.util.stream.Stream<java.nio.file.Path> stream = java.nio.file.Files.walk(src)) {
            stream.forEach(from -> {
                try {
                    java.nio.file.Path to = dest.resolve(src.relativize(from).toString());
                    if (java.nio.file.Files.isDirectory(from)) {
                        java.nio.file.Files.createDirectories(to);
                    } else {
                        java.nio.file.Files.createDirectories(to.getParent());
                        // Copies without REPLACE_EXISTING, so a file already present at the target
                        // throws. The timestamped folder name in backupBeforeDelete gives each
                        // backup a fresh target.
                        java.nio.file.Files.copy(from, to);
                    }
                } catch (IOException ex) {
                    // The lambda cannot throw a checked exception, so the IOException is wrapped
                    // here and unwrapped below. Callers see a plain IOException and the walk stops
                    // at the first failed entry.
                    throw new java.io.UncheckedIOException(ex);
                }
            });
        } catch (java.io.UncheckedIOException e) {
            throw e.getCause();
        }
    }

    private static String toJson(DimensionSnapshot snapshot) {
        JsonObject root = new JsonObject();
        root.addProperty("dimensionId", snapshot.getDimensionId());
        root.addProperty("createdAtMillis", snapshot.getCreatedAtMillis());
        root.addProperty("formatVersion", snapshot.getFormatVersion());
        root.add("config", configToJson(snapshot.getConfig()));
        // Optional parts are left out entirely instead of written as null or empty. fromJson tests
        // each one with has(), so a left-out part reads back as null or empty.
        if (snapshot.getWorldProfile() != null) {
            root.add("worldProfile", worldProfileToJson(snapshot.getWorldProfile()));
        }
        if (!snapshot.getRoles().isEmpty()) {
            JsonObject roles = new JsonObject();
            // Roles are stored as an object that maps each UUID string to the role's enum name,
            // for example {"<uuid>": "OWNER"} if such a constant exists. fromJson reverses this
            // with valueOf.
            snapshot.getRoles().forEach((uuid, role) -> roles.addProperty(uuid.toString(), role.name()));
            root.add("roles", roles);
        }
        // The spawn is written only when all three coordinates are set. A position with only some
        // of them is dropped whole.
        if (snapshot.getSpawnX() != null && snapshot.getSpawnY() != null && snapshot.getSpawnZ() != null) {
            root.addProperty("spawnX", snapshot.getSpawnX());
            root.addProperty("spawnY", snapshot.getSpawnY());
            root.addProperty("spawnZ", snapshot.getSpawnZ());
        }
        if (!snapshot.getAttachments().isEmpty()) {
            JsonObject attachments = new JsonObject();
            snapshot.getAttachments().forEach(attachments::addProperty);
            root.add("attachments", attachments);
        }
        if (snapshot.getCreatedByName() != null) {
            root.addProperty("createdByName", snapshot.getCreatedByName());
        }
        if (snapshot.getCreatedByUuid() != null) {
            root.addProperty("createdByUuid", snapshot.getCreatedByUuid().toString());
        }
        return GSON.toJson(root);
    }

    private static JsonObject worldProfileToJson(net.allalia.api.worldprofile.WorldProfile wp) {
        JsonObject o = new JsonObject();
        // The preset is always written. worldProfileFromJson treats a profile with no "preset" as
        // absent.
        o.addProperty("preset", wp.getPreset().name());
        if (wp.getRules() != null) {
            JsonObject rules = new JsonObject();
            if (wp.getRules().getBiomes() != null) rules.add("biomes", biomeRulesToJson(wp.getRules().getBiomes()));
            if (wp.getRules().getStructures() != null) rules.add("structures", structureRulesToJson(wp.getRules().getStructures()));
            if (wp.getRules().getOres() != null) rules.add("ores", oreRulesToJson(wp.getRules().getOres()));
            if (wp.getRules().getTerrain() != null) rules.add("terrain", terrainRulesToJson(wp.getRules().getTerrain()));
            if (wp.getRules().getSpawn() != null) rules.add("spawn", spawnRulesToJson(wp.getRules().getSpawn()));
            // Custom rules are nested under "custom". On reading, stray top-level keys in "rules"
            // are also taken as custom rules, so both layouts load.
            if (!wp.getRules().getCustomRules().isEmpty()) {
                JsonObject custom = new JsonObject();
                wp.getRules().getCustomRules().forEach(custom::addProperty);
                rules.add("custom", custom);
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

    private static JsonObject biomeRulesToJson(net.allalia.api.worldprofile.BiomeGenerationRules r) {
        JsonObject o = new JsonObject();
        // Null and empty lists are both left out. On reading, the builder is simply not given that
        // list, so an empty list and a missing list load the same way.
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

    private static JsonObject structureRulesToJson(net.allalia.api.worldprofile.StructureGenerationRules r) {
        JsonObject o = new JsonObject();
        // "none" is always written, even when false. On reading, a true value skips every other
        // structure key.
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

    private static JsonObject oreRulesToJson(net.allalia.api.worldprofile.OreGenerationRules r) {
        JsonObject o = new JsonObject();
        if (r.getMultiply() != null && !r.getMultiply().isEmpty()) {
            JsonObject m = new JsonObject();
            r.getMultiply().forEach((k, v) -> m.addProperty(k, v));
            o.add("multiply", m);
        }
        if (r.getDepthRange() != null && !r.getDepthRange().isEmpty()) {
            JsonObject dr = new JsonObject();
            r.getDepthRange().forEach((k, v) -> {
                // Entries with a null array or fewer than two values are skipped, and values past
                // the second are ignored. The "depthRange" object itself is still added, possibly
                // empty.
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

    private static JsonObject terrainRulesToJson(net.allalia.api.worldprofile.TerrainGenerationRules r) {
        JsonObject o = new JsonObject();
        // Each terrain setting is optional. Only non-null values are written, so the builder on
        // the read side applies only those.
        if (r.getAmplificationFactor() != null) o.addProperty("amplificationFactor", r.getAmplificationFactor());
        if (r.getEnableCaves() != null) o.addProperty("enableCaves", r.getEnableCaves());
        if (r.getEnableAquifer() != null) o.addProperty("enableAquifer", r.getEnableAquifer());
        return o;
    }

    private static JsonObject spawnRulesToJson(net.allalia.api.worldprofile.SpawnRules r) {
        JsonObject o = new JsonObject();
        // Each coordinate is written on its own. spawnRulesFromJson restores the fixed position
        // only when all three are present.
        if (r.getFixedX() != null) o.addProperty("fixedX", r.getFixedX());
        if (r.getFixedY() != null) o.addProperty("fixedY", r.getFixedY());
        if (r.getFixedZ() != null) o.addProperty("fixedZ", r.getFixedZ());
        if (r.getForceBiome() != null) o.addProperty("forceBiome", r.getForceBiome());
        return o;
    }

    /**
     * The world profile is not part of this object. It sits at the top level of the snapshot, and
     * fromJson attaches it to the config after parsing.
     */
    private static JsonObject configToJson(DimensionConfig config) {
        JsonObject o = new JsonObject();
        o.addProperty("dimensionId", config.getDimensionId());
        o.addProperty("worldType", config.getWorldType().name());
        o.addProperty("seed", config.getSeed());
        o.add("biomeConfig", biomeConfigToJson(config.getBiomeConfig()));
        o.add("mobSpawnConfig", mobSpawnConfigToJson(config.getMobSpawnConfig()));
        JsonObject gamerules = new JsonObject();
        config.getGamerules().forEach(gamerules::addProperty);
        o.add("gamerules", gamerules);
        if (config.getAccessPolicy() != null) {
            JsonObject ap = new JsonObject();
            // Only the access mode and the optional owner are stored. configFromJson rebuilds the
            // policy from these two fields and passes null for the middle constructor argument.
            ap.addProperty("mode", config.getAccessPolicy().getAccessMode().name());
            config.getAccessPolicy().getOwnerId().ifPresent(uuid -> ap.addProperty("owner", uuid.toString()));
            o.add("accessPolicy", ap);
        }
        // Tri-state: null is left out, so a reloaded config again reports null and not false.
        if (config.getIsolatePlayerData() != null) {
            o.addProperty("isolatePlayerData", config.getIsolatePlayerData());
        }
        return o;
    }

    private static JsonObject biomeConfigToJson(BiomeConfig c) {
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        // Allowed biome ids are written as they stand. An empty array reads back as
        // BiomeConfig.all().
        c.getAllowedBiomeIds().forEach(arr::add);
        o.add("allowedBiomeIds", arr);
        return o;
    }

    private static JsonObject mobSpawnConfigToJson(MobSpawnConfig c) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", c.isEnabled());
        JsonArray arr = new JsonArray();
        c.getAllowedMobTypes().forEach(arr::add);
        o.add("allowedMobTypes", arr);
        return o;
    }

    private static DimensionSnapshot fromJson(String json, String dimensionId) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // Files from before these keys existed get defaults. A missing creation time becomes the
        // load time, and a missing format version becomes FORMAT_VERSION, currently 2.
        long createdAt = root.has("createdAtMillis") ? root.get("createdAtMillis").getAsLong() : System.currentTimeMillis();
        int formatVersion = root.has("formatVersion") ? root.get("formatVersion").getAsInt() : FORMAT_VERSION;
        // configFromJson always builds the config with a null world profile. The profile is parsed
        // separately and merged in below.
        DimensionConfig config = configFromJson(root.getAsJsonObject("config"));
        WorldProfile worldProfile = null;
        if (root.has("worldProfile") && root.get("worldProfile").isJsonObject()) {
            worldProfile = worldProfileFromJson(root.getAsJsonObject("worldProfile"));
            if (worldProfile != null) {
                // The config is rebuilt with every field copied and the parsed profile added, so
                // the config and the snapshot hold the same profile object. When no profile is
                // stored, the config keeps null.
                config = new DimensionConfig(config.getDimensionId(), config.getWorldType(), config.getSeed(),
                        config.getBiomeConfig(), config.getMobSpawnConfig(), config.getGamerules(), worldProfile, config.getAccessPolicy(), config.getIsolatePlayerData());
            }
        }
        Map<java.util.UUID, DimensionRole> roles = new HashMap<>();
        if (root.has("roles") && root.get("roles").isJsonObject()) {
            root.getAsJsonObject("roles").entrySet().forEach(entry -> {
                try {
                    // A role entry with a bad UUID or an unknown role name is dropped alone. The
                    // other roles still load.
                    roles.put(UUID.fromString(entry.getKey()), DimensionRole.valueOf(entry.getValue().getAsString()));
                } catch (Exception ignored) {}
            });
        }
        Integer spawnX = root.has("spawnX") ? root.get("spawnX").getAsInt() : null;
        Integer spawnY = root.has("spawnY") ? root.get("spawnY").getAsInt() : null;
        Integer spawnZ = root.has("spawnZ") ? root.get("spawnZ").getAsInt() : null;
        Map<String, String> attachments = new LinkedHashMap<>();
        if (root.has("attachments") && root.get("attachments").isJsonObject()) {
            // Values must be JSON primitives. An object or array value makes getAsString throw,
            // and load then reports the whole file as invalid.
            root.getAsJsonObject("attachments").entrySet().forEach(entry ->
                    attachments.put(entry.getKey(), entry.getValue().getAsString()));
        }
        // The id stored in the file wins. The id used to find the file is used only when the key
        // is missing.
        String id = root.has("dimensionId") ? root.get("dimensionId").getAsString() : dimensionId;
        String createdByName = root.has("createdByName") ? root.get("createdByName").getAsString() : null;
        UUID createdByUuid = null;
        if (root.has("createdByUuid")) {
            try {
                // A malformed creator UUID is ignored and left null, while the rest of the
                // snapshot still loads.
                createdByUuid = UUID.fromString(root.get("createdByUuid").getAsString());
            } catch (IllegalArgumentException ignored) {}
        }
        return new DimensionSnapshot(id, config, createdAt, formatVersion, worldProfile, roles, spawnX, spawnY, spawnZ, attachments, createdByName, createdByUuid);
    }

    private static WorldProfile worldProfileFromJson(JsonObject o) {
        if (o == null || !o.has("preset")) return null;
        // An unknown preset name makes valueOf throw, which fails the whole load rather than only
        // the profile.
        net.allalia.api.worldprofile.WorldPreset preset = net.allalia.api.worldprofile.WorldPreset.valueOf(o.get("preset").getAsString());
        net.allalia.api.worldprofile.WorldProfileBuilder builder = WorldProfile.builder().preset(preset);
        if (o.has("rules") && o.get("rules").isJsonObject()) {
            JsonObject rules = o.getAsJsonObject("rules");
            if (rules.has("biomes")) builder.biomes(biomeRulesFromJson(rules.getAsJsonObject("biomes")));
            if (rules.has("structures")) builder.structures(structureRulesFromJson(rules.getAsJsonObject("structures")));
            if (rules.has("ores")) builder.ores(oreRulesFromJson(rules.getAsJsonObject("ores")));
            if (rules.has("terrain")) builder.terrain(terrainRulesFromJson(rules.getAsJsonObject("terrain")));
            if (rules.has("spawn")) builder.spawn(spawnRulesFromJson(rules.getAsJsonObject("spawn")));
            // Runs after the built-in categories, adding every custom rule from both the "custom"
            // object and any unknown top-level key.
            customRulesFromJson(rules).forEach(builder::custom);
        }
        if (o.has("thirdPartyHint") && o.get("thirdPartyHint").isJsonObject()) {
            JsonObject h = o.getAsJsonObject("thirdPartyHint");
            // Both keys are required when a hint object is present. If either is missing, get
            // returns null, the call throws, and load reports the file as invalid.
            builder.thirdPartyHint(new net.allalia.api.worldprofile.ThirdPartyGeneratorHint(
                    h.get("modId").getAsString(), h.get("generatorId").getAsString()));
        }
        return builder.build();
    }

    /** Top-level keys in the "rules" JSON object that are known built-in categories. Anything else is a custom rule. */
    private static final java.util.Set<String> KNOWN_RULE_KEYS = Set.of(
            "biomes", "structures", "ores", "terrain", "spawn");

    /**
     * Entries from the "custom" object go in first, then unknown top-level keys, so a top-level
     * key overwrites a custom entry with the same name. Non-primitive values are kept as their
     * JSON text. For example, {"ores":{},"flat":"true","custom":{"x":1}} gives x="1" and
     * flat="true", and "ores" is skipped as a known category.
     */
    private static Map<String, String> customRulesFromJson(JsonObject rules) {
        Map<String, String> custom = new LinkedHashMap<>();
        // Explicit "custom" sub-object
        if (rules.has("custom") && rules.get("custom").isJsonObject()) {
            rules.getAsJsonObject("custom").entrySet().forEach(e ->
                    custom.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        }
        // Any top-level key that isn't a known built-in category is also treated as a custom rule
        for (Map.Entry<String, JsonElement> entry : rules.entrySet()) {
            String key = entry.getKey();
            if (!KNOWN_RULE_KEYS.contains(key) && !"custom".equals(key)) {
                custom.put(key, entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        return custom;
    }

    private static net.allalia.api.worldprofile.BiomeGenerationRules biomeRulesFromJson(JsonObject o) {
        if (o == null) return null;
        net.allalia.api.worldprofile.BiomeGenerationRules.Builder b = net.allalia.api.worldprofile.BiomeGenerationRules.builder();
        if (o.has("blacklist")) {
            java.util.List<String> list = new java.util.ArrayList<>();
            // Items keep their JSON array order. Each must be a primitive or getAsString throws.
            o.getAsJsonArray("blacklist").forEach(je -> list.add(je.getAsString()));
            b.blacklist(list.toArray(new String[0]));
        }
        if (o.has("whitelist")) {
            java.util.List<String> list = new java.util.ArrayList<>();
            o.getAsJsonArray("whitelist").forEach(je -> list.add(je.getAsString()));
            b.whitelist(list.toArray(new String[0]));
        }
        if (o.has("frequency") && o.get("frequency").isJsonObject()) {
            // Each frequency value is read as a float. A value that isn't numeric throws and fails
            // the load.
            o.getAsJsonObject("frequency").entrySet().forEach(e ->
                    b.frequency(e.getKey(), e.getValue().getAsFloat()));
        }
        return b.build();
    }

    private static net.allalia.api.worldprofile.StructureGenerationRules structureRulesFromJson(JsonObject o) {
        if (o == null) return null;
        // A true "none" returns the preset empty rules at once and ignores any whitelist, disable
        // or multiplier that is also stored.
        if (o.has("none") && o.get("none").getAsBoolean()) return net.allalia.api.worldprofile.StructureGenerationRules.none();
        net.allalia.api.worldprofile.StructureGenerationRules.Builder b = net.allalia.api.worldprofile.StructureGenerationRules.builder();
        if (o.has("whitelist")) {
            java.util.List<String> list = new java.util.ArrayList<>();
            o.getAsJsonArray("whitelist").forEach(je -> list.add(je.getAsString()));
            b.whitelist(list.toArray(new String[0]));
        }
        if (o.has("disable")) {
            // Disabled structures go to the builder one at a time, while the whitelist goes as a
            // single array.
            o.getAsJsonArray("disable").forEach(je -> b.disable(je.getAsString()));
        }
        if (o.has("frequencyMultiplier") && o.get("frequencyMultiplier").isJsonObject()) {
            o.getAsJsonObject("frequencyMultiplier").entrySet().forEach(e ->
                    b.frequencyMultiplier(e.getKey(), e.getValue().getAsFloat()));
        }
        return b.build();
    }

    private static net.allalia.api.worldprofile.OreGenerationRules oreRulesFromJson(JsonObject o) {
        if (o == null) return null;
        net.allalia.api.worldprofile.OreGenerationRules.Builder b = net.allalia.api.worldprofile.OreGenerationRules.builder();
        if (o.has("multiply") && o.get("multiply").isJsonObject()) {
            o.getAsJsonObject("multiply").entrySet().forEach(e ->
                    b.multiply(e.getKey(), e.getValue().getAsFloat()));
        }
        if (o.has("depthRange") && o.get("depthRange").isJsonObject()) {
            o.getAsJsonObject("depthRange").entrySet().forEach(e -> {
                if (e.getValue().isJsonArray()) {
                    JsonArray arr = e.getValue().getAsJsonArray();
                    // Only the first two numbers of each pair are used. Shorter arrays and
                    // non-array values are skipped without error.
                    if (arr.size() >= 2) b.depthRange(e.getKey(), arr.get(0).getAsInt(), arr.get(1).getAsInt());
                }
            });
        }
        return b.build();
    }

    private static net.allalia.api.worldprofile.TerrainGenerationRules terrainRulesFromJson(JsonObject o) {
        if (o == null) return null;
        net.allalia.api.worldprofile.TerrainGenerationRules.Builder b = net.allalia.api.worldprofile.TerrainGenerationRules.builder();
        if (o.has("amplificationFactor")) b.amplificationFactor(o.get("amplificationFactor").getAsFloat());
        if (o.has("enableCaves")) b.enableCaves(o.get("enableCaves").getAsBoolean());
        if (o.has("enableAquifer")) b.enableAquifer(o.get("enableAquifer").getAsBoolean());
        return b.build();
    }

    private static net.allalia.api.worldprofile.SpawnRules spawnRulesFromJson(JsonObject o) {
        if (o == null) return null;
        net.allalia.api.worldprofile.SpawnRules.Builder b = net.allalia.api.worldprofile.SpawnRules.builder();
        // The fixed position is set only when all three coordinates exist. A file with only some
        // of them loads with no fixed position.
        if (o.has("fixedX") && o.has("fixedY") && o.has("fixedZ")) {
            b.fixedPosition(o.get("fixedX").getAsInt(), o.get("fixedY").getAsInt(), o.get("fixedZ").getAsInt());
        }
        if (o.has("forceBiome")) b.forceBiome(o.get("forceBiome").getAsString());
        return b.build();
    }

    private static DimensionConfig configFromJson(JsonObject o) {
        // dimensionId, worldType and seed are required. A missing key makes get return null and
        // the next call throw, which load reports as invalid metadata.
        String dimensionId = o.get("dimensionId").getAsString();
        WorldType worldType = WorldType.valueOf(o.get("worldType").getAsString());
        long seed = o.get("seed").getAsLong();
        BiomeConfig biomeConfig = biomeConfigFromJson(o.getAsJsonObject("biomeConfig"));
        MobSpawnConfig mobSpawnConfig = mobSpawnConfigFromJson(o.getAsJsonObject("mobSpawnConfig"));
        // With no gamerules object the config gets an empty immutable map. Otherwise every value
        // is read as a string.
        Map<String, String> gamerules = Map.of();
        if (o.has("gamerules") && o.get("gamerules").isJsonObject()) {
            JsonObject g = o.getAsJsonObject("gamerules");
            gamerules = g.entrySet().stream().collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getAsString()));
        }
        AccessPolicy accessPolicy = null;
        if (o.has("accessPolicy") && o.get("accessPolicy").isJsonObject()) {
            JsonObject ap = o.getAsJsonObject("accessPolicy");
            // A policy object with no "mode" defaults to OPEN, and a missing "owner" leaves the
            // owner null. A malformed owner UUID throws and fails the load.
            AccessMode mode = ap.has("mode") ? AccessMode.valueOf(ap.get("mode").getAsString()) : AccessMode.OPEN;
            java.util.UUID owner = ap.has("owner") ? UUID.fromString(ap.get("owner").getAsString()) : null;
            accessPolicy = new AccessPolicy(mode, null, owner);
        }
        Boolean isolatePlayerData = null;
        // Only a primitive is read. Anything else, or a missing key, leaves the setting null,
        // which matches how configToJson leaves out a null value.
        if (o.has("isolatePlayerData") && o.get("isolatePlayerData").isJsonPrimitive()) {
            isolatePlayerData = o.get("isolatePlayerData").getAsBoolean();
        }
        return new DimensionConfig(dimensionId, worldType, seed, biomeConfig, mobSpawnConfig, gamerules, null, accessPolicy, isolatePlayerData);
    }

    private static BiomeConfig biomeConfigFromJson(JsonObject o) {
        // A missing object, a missing list and an empty list all mean every biome is allowed. Only
        // a non-empty list becomes a whitelist.
        if (o == null || !o.has("allowedBiomeIds")) {
            return BiomeConfig.all();
        }
        List<String> ids = new ArrayList<>();
        o.getAsJsonArray("allowedBiomeIds").forEach(je -> ids.add(je.getAsString()));
        return ids.isEmpty() ? BiomeConfig.all() : BiomeConfig.whitelist(ids);
    }

    private static MobSpawnConfig mobSpawnConfigFromJson(JsonObject o) {
        if (o == null) {
            return MobSpawnConfig.all();
        }
        // A missing "enabled" counts as false, and disabled wins over any listed types. For
        // example, {"enabled":true,"allowedMobTypes":[]} gives all(), while
        // {"allowedMobTypes":["x"]} gives disabled().
        boolean enabled = o.has("enabled") && o.get("enabled").getAsBoolean();
        List<String> types = new ArrayList<>();
        if (o.has("allowedMobTypes")) {
            o.getAsJsonArray("allowedMobTypes").forEach(je -> types.add(je.getAsString()));
        }
        if (!enabled) {
            return MobSpawnConfig.disabled();
        }
        return types.isEmpty() ? MobSpawnConfig.all() : MobSpawnConfig.only(types);
    }
}
