/*
 * Keeps the server admin configuration on disk as TOML and turns it into an AllaLiaConfig. load
 * picks from three sources in order: an existing TOML file, a legacy JSON file that is migrated
 * into TOML, or factory defaults that are then written out. parseToml fills each setting from its
 * table or from ConfigDefaults, resolves legacy and alias keys, and then clamps or normalizes
 * out-of-range values. toToml renders a config back to commented TOML with a schema marker that
 * detectSchema reads on the next load. Broken TOML is moved aside and replaced with defaults, and
 * resetToDefaults copies the current file to a backup before overwriting it.
 */
package net.allalia.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.allalia.api.Identity;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.config.AccessDefaultsConfig;
import net.allalia.config.ApiConfig;
import net.allalia.config.CommandConfig;
import net.allalia.config.CompatConfig;
import net.allalia.config.ConfigDefaults;
import net.allalia.config.ConfigLoader;
import net.allalia.config.CreationConfig;
import net.allalia.config.AllaLiaConfig;
import net.allalia.config.DebugConfig;
import net.allalia.config.DimensionLimitsConfig;
import net.allalia.config.GenerationConfig;
import net.allalia.config.InspectionConfig;
import net.allalia.config.LanguageConfig;
import net.allalia.config.LifecycleConfig;
import net.allalia.config.LoggingConfig;
import net.allalia.config.PerformanceConfig;
import net.allalia.config.PersistenceConfig;
import net.allalia.config.SafetyConfig;
import net.allalia.config.SeedsConfig;
import net.allalia.config.TeleportConfig;
import net.allalia.config.VisibilityConfig;
import net.allalia.platform.PlatformPaths;
import org.tomlj.Toml;
import org.tomlj.TomlInvalidTypeException;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads/saves {@code allalia-config.toml} (admin) or migrates legacy JSON.
 */
public class ConfigLoaderImpl implements ConfigLoader {

    /**
     * Schema number that toToml writes into each saved file's header and that load compares
     * against. A file whose header reports a lower number, or no number at all, is parsed and then
     * rewritten in the current format.
     */
    public static final int CONFIG_SCHEMA = 2;

    /**
     * The logger is named "allalia" rather than after this class, so config messages share that
     * logger's name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("allalia");
    /**
     * Used only by parseJson, to read the legacy JSON file into a JsonObject tree.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Keys that must never be honored from admin config (API identity is fixed). */
    static final Set<String> IDENTITY_FORBIDDEN_KEYS = Set.of(
            "command_namespace",
            "mod_id",
            "command_root",
            "api_name",
            "brand",
            "persistence_namespace",
            "lang_prefix",
            "config_file",
            "config_path",
            "namespace");

    /**
     * Matches a whole comment line such as "# config_schema = 2" anywhere in the text. (?m) makes
     * ^ and $ apply per line, so the marker need not be the first line. Only digits are captured,
     * so "# config_schema = 2a" does not match and the file counts as schema 0.
     */
    private static final Pattern SCHEMA_COMMENT = Pattern.compile(
            "(?m)^\\s*#\\s*config_schema\\s*=\\s*(\\d+)\\s*$");
    /** Validation only — not mapped to config fields. */
    private static final Pattern EVACUATE_TARGET = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9/._-]+$");

    /**
     * Resolved again on every call rather than cached, so both config paths follow whatever
     * PlatformPaths reports at that moment.
     */
    private Path getConfigDir() {
        return PlatformPaths.getConfigDirectory();
    }

    private Path getTomlPath() {
        return getConfigDir().resolve(Identity.CONFIG_FILE);
    }

    /**
     * Both files live in the same directory. When both exist, load reads only the TOML file and
     * never looks at the JSON one.
     */
    private Path getJsonPath() {
        return getConfigDir().resolve(Identity.CONFIG_FILE_LEGACY_JSON);
    }

    /**
     * Parse and read failures are handled inside and end in defaults rather than reaching the
     * caller. Side effects differ by branch: the TOML file may be rewritten or moved aside, the
     * JSON file is migrated but left in place, and with neither file present defaults are written.
     * save only logs an IOException, so the returned config can differ from what is on disk when a
     * write fails.
     */
    @Override
    public AllaLiaConfig load() {
        Path tomlPath = getTomlPath();
        Path jsonPath = getJsonPath();

        if (Files.exists(tomlPath)) {
            try {
                String content = Files.readString(tomlPath);
                // A blank file is handled like a broken one: it is moved aside and defaults are
                // written, instead of being parsed into a config that would also consist entirely
                // of defaults.
                if (content == null || content.isBlank()) {
                    return recoverFromBadFile(tomlPath, "empty config file");
                }
                // The inner catch covers parse and type errors, and the outer IOException catch
                // covers only the read, for example a file that is not valid UTF-8. In both cases
                // the file is moved aside before defaults are written.
                try {
                    // Parsing comes before schema detection, so a file that fails to parse never
                    // reaches the upgrade rewrite. Any RuntimeException thrown by parseToml,
                    // including the IllegalArgumentException from a mistyped key, lands in the
                    // inner catch.
                    AllaLiaConfig config = parseToml(content);
                    int schema = detectSchema(content);
                    // The rewrite saves the parsed and normalized config, so clamped values
                    // replace what the admin wrote, and hand-written comments and unrecognised
                    // keys are dropped. Example: a file without the marker gives schema 0, which
                    // is below 2, so it is rewritten once. The rewritten header then reports 2,
                    // and later loads leave the file alone.
                    if (schema < CONFIG_SCHEMA) {
                        save(config);
                        LOGGER.info("Config schema upgraded from {} to {}; rewrote {}",
                                schema, CONFIG_SCHEMA, tomlPath);
                    }
                    // At the current schema the file is left untouched. Values clamped by
                    // parseToml then differ from the file only in memory, and their warnings are
                    // logged again on every load.
                    LOGGER.info(ConsoleLogHelper.format("allalia.log.config_path", tomlPath));
                    return config;
                } catch (RuntimeException e) {
                    return recoverFromBadFile(tomlPath, e.getMessage());
                }
            } catch (IOException e) {
                LOGGER.error(ConsoleLogHelper.format("allalia.log.config_load_failed", e.getMessage()));
                return recoverFromBadFile(tomlPath, e.getMessage());
            }
        }

        // Reached only when no TOML file exists. The JSON file is never deleted. After a
        // successful save the TOML branch handles later loads, but if save failed the migration
        // runs again on the next load.
        if (Files.exists(jsonPath)) {
            try {
                // Files.readString decodes as UTF-8, so an undecodable legacy file fails here and
                // goes to the catch below.
                String json = Files.readString(jsonPath);
                AllaLiaConfig config = parseJson(json);
                // parseJson applies none of the clamping or normalization that parseToml does.
                // Migrated values are written as-is, and the session uses them as parseToml reads
                // them back.
                save(config);
                LOGGER.info(ConsoleLogHelper.format("allalia.log.config_path", tomlPath));
                return parseToml(toToml(config));
            } catch (Exception e) {
                LOGGER.warn(ConsoleLogHelper.format("allalia.log.config_load_failed", e.getMessage()));
                AllaLiaConfig defaults = defaultConfig();
                save(defaults);
                return defaults;
            }
        }

        // With no file of either kind, the defaults are written out as a commented TOML file, and
        // the same object is returned without a parse round trip.
        AllaLiaConfig defaults = defaultConfig();
        save(defaults);
        LOGGER.info(ConsoleLogHelper.format("allalia.log.config_path", tomlPath));
        return defaults;
    }

    /**
     * The broken file is moved, not copied, to allalia-config.toml.bad-<millis> next to it. If
     * the move fails, the error is logged and save() still overwrites the broken file with
     * defaults.
     */
    private AllaLiaConfig recoverFromBadFile(Path tomlPath, String reason) {
        // The backup name ends in the current millisecond count. REPLACE_EXISTING means that two
        // recoveries within the same millisecond keep only the later file. reason is null when the
        // exception carried no message, and is then logged as null.
        long ts = System.currentTimeMillis();
        Path badPath = tomlPath.resolveSibling(Identity.CONFIG_FILE + ".bad-" + ts);
        try {
            Files.move(tomlPath, badPath, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.error("Invalid config ({}): backed up to {} and writing defaults", reason, badPath);
        } catch (IOException moveEx) {
            LOGGER.error("Invalid config ({}): could not backup to {}: {}",
                    reason, badPath, moveEx.getMessage());
        }
        AllaLiaConfig defaults = defaultConfig();
        save(defaults);
        return defaults;
    }

    @Override
    public void save(AllaLiaConfig config) {
        Path tomlPath = getTomlPath();
        try {
            // createDirectories makes the config directory when it does not yet exist, because
            // writeString would otherwise fail there. The whole file is rewritten from toToml, so
            // nothing from the previous file survives a save. Write errors are logged and
            // swallowed, and callers are not told that the file was left unchanged.
            Files.createDirectories(tomlPath.getParent());
            Files.writeString(tomlPath, toToml(config));
        } catch (IOException e) {
            LOGGER.error(ConsoleLogHelper.format("allalia.log.config_save_failed", e.getMessage()));
        }
    }

    /**
     * Behaves exactly like load, side effects included: a reload can rewrite an outdated file,
     * move a broken one aside, or migrate the JSON file.
     */
    @Override
    public AllaLiaConfig reload() {
        return load();
    }

    /**
     * Returns the backup path, or null when there was no file to back up or the copy failed. In
     * both null cases defaults are still written. The file is copied rather than moved, so the
     * original stays in place until save overwrites it. Only the file changes: the defaults take
     * effect in memory once load or reload reads them back.
     */
    @Override
    public Path resetToDefaults() {
        Path tomlPath = getTomlPath();
        Path bakPath = null;
        if (Files.exists(tomlPath)) {
            bakPath = tomlPath.resolveSibling(Identity.CONFIG_FILE + ".bak-" + System.currentTimeMillis());
            try {
                Files.copy(tomlPath, bakPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.error("Failed to backup config before reset: {}", e.getMessage());
                bakPath = null;
            }
        }
        save(defaultConfig());
        return bakPath;
    }

    /**
     * Every missing or fallback value in parseToml and parseJson comes from here, as do the files
     * written whenever loading fails.
     */
    static AllaLiaConfig defaultConfig() {
        return ConfigDefaults.create();
    }

    /**
     * Returns 0 for null or blank content, for a missing marker, and for a marker that cannot be
     * parsed; load treats 0 as older than CONFIG_SCHEMA. Only the first matching line counts.
     * Example: a marker too large for an int, such as 99999999999, makes parseInt throw and yields
     * 0, so the file is rewritten with the current marker.
     */
    static int detectSchema(String content) {
        if (content == null || content.isBlank()) {
            return 0;
        }
        Matcher m = SCHEMA_COMMENT.matcher(content);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    // ── TOML write ───────────────────────────────────────────────────────────────

    static String toToml(AllaLiaConfig c) {
        // Builds the complete file text in a fixed section order, with each value taken from the
        // config's getters and explanatory comments placed inline. The output must stay readable
        // by parseToml, because the JSON migration parses it straight back and every saved file is
        // parsed on the next load. A key renamed here therefore has to be renamed in parseToml as
        // well. Strings pass through escapeTomlString, while booleans and ints are appended as
        // bare TOML literals.
        StringBuilder sb = new StringBuilder();
        CommandConfig cmd = c.getCommands();
        DimensionLimitsConfig dims = c.getDimensions();
        VisibilityConfig vis = c.getVisibility();
        LanguageConfig lang = c.getLanguage();
        DebugConfig dbg = c.getDebug();
        LoggingConfig log = c.getLogging();
        AccessDefaultsConfig access = c.getAccess();
        PersistenceConfig pers = c.getPersistence();
        SeedsConfig seeds = c.getSeeds();
        CreationConfig creation = c.getCreation();
        GenerationConfig gen = c.getGeneration();
        TeleportConfig tp = c.getTeleport();
        LifecycleConfig life = c.getLifecycle();
        InspectionConfig insp = c.getInspection();
        SafetyConfig safety = c.getSafety();
        ApiConfig api = c.getApi();
        CompatConfig compat = c.getCompat();
        PerformanceConfig perf = c.getPerformance();

        sb.append("# =============================================================================\n");
        sb.append("# DimensionArchitect — server admin config\n");
        sb.append("# Path: <game>/config/").append(Identity.CONFIG_FILE).append("\n");
        // This line is what SCHEMA_COMMENT finds on the next load. If it were removed or
        // reformatted, detectSchema would return 0 and load would rewrite the file every time.
        sb.append("# config_schema = ").append(CONFIG_SCHEMA).append("\n");
        sb.append("#\n");
        sb.append("# API identity is FIXED and NOT configurable:\n");
        sb.append("#   mod id / command root / config file / persistence folder = ")
                .append("allalia").append("\n");
        sb.append("# Do not add command_namespace, mod_id, brand, etc. — they are ignored.\n");
        sb.append("# Consumer mods still registerMod(\"theirmod\", …) for THEIR dimension namespaces.\n");
        sb.append("#\n");
        sb.append("# Quick start:\n");
        sb.append("#   1. Set commands.enabled = true\n");
        sb.append("#   2. Adjust op_levels / max_simultaneous as needed\n");
        sb.append("#   3. /allalia reload-config   (always available)\n");
        sb.append("#\n");
        sb.append("# Recovery:\n");
        sb.append("#   /allalia reload-config           — re-read this file\n");
        sb.append("#   /allalia reset-config confirm    — backup as .bak-<ts>, write factory defaults\n");
        sb.append("# Corrupt files are renamed to .bad-<ts> and replaced with defaults automatically.\n");
        sb.append("#\n");
        sb.append("# Command catalogue (/allalia …):\n");
        sb.append("#   create <id> [--preset …]   delete <id>   tp <id>   list [--all]\n");
        sb.append("#   info <id>   access <id> …   load <id>   unload <id> [-force]\n");
        sb.append("#   reload-config   reset-config [confirm]\n");
        sb.append("# =============================================================================\n\n");

        sb.append("[commands]\n");
        sb.append("# Enable /allalia commands. If false, only reload-config and reset-config remain.\n");
        sb.append("enabled = ").append(cmd.isEnabled()).append("\n");
        sb.append("# Show command success/error feedback in player chat (else console only).\n");
        sb.append("chat_feedback = ").append(cmd.isChatFeedback()).append("\n");
        sb.append("# Minimum OP level to use the /allalia root (0–4).\n");
        sb.append("root_op_level = ").append(cmd.getRootOpLevel()).append("\n");
        sb.append("# Notify online ops when create/delete/unload succeed.\n");
        sb.append("broadcast_success_to_ops = ").append(cmd.isBroadcastSuccessToOps()).append("\n\n");

        sb.append("[commands.op_levels]\n");
        sb.append("# Minimum OP level per subcommand (0–4).\n");
        // Only these ten subcommand keys are written. Any other keys that parseToml accepted into
        // the op-level map are not written back, so they disappear on the next save.
        sb.append("create = ").append(cmd.getOpLevel("create")).append("\n");
        sb.append("delete = ").append(cmd.getOpLevel("delete")).append("\n");
        sb.append("tp = ").append(cmd.getOpLevel("tp")).append("\n");
        sb.append("list = ").append(cmd.getOpLevel("list")).append("\n");
        sb.append("info = ").append(cmd.getOpLevel("info")).append("\n");
        sb.append("access = ").append(cmd.getOpLevel("access")).append("\n");
        sb.append("load = ").append(cmd.getOpLevel("load")).append("\n");
        sb.append("unload = ").append(cmd.getOpLevel("unload")).append("\n");
        sb.append("reload_config = ").append(cmd.getOpLevel("reload_config")).append("\n");
        sb.append("reset_config = ").append(cmd.getOpLevel("reset_config")).append("\n\n");

        sb.append("[dimensions]\n");
        sb.append("# Max loaded managed dimensions at once. -1 = unlimited. Default: 10\n");
        sb.append("max_simultaneous = ").append(dims.getMaxSimultaneous()).append("\n");
        sb.append("# If true, mods may declare a quota via registerMod; effective cap can be the sum.\n");
        sb.append("allow_mod_quota_override = ").append(dims.isAllowModQuotaOverride()).append("\n");
        sb.append("# If true, API builder() requires a prior registerMod for non-allalia namespaces.\n");
        sb.append("require_register_mod_for_api = ").append(dims.isRequireRegisterModForApi()).append("\n");
        sb.append("# Default quota granted when registerMod is called without an explicit quota.\n");
        sb.append("default_mod_quota = ").append(dims.getDefaultModQuota()).append("\n");
        sb.append("# NOTE: command create namespace is always allalia — not configurable.\n\n");

        sb.append("[visibility]\n");
        sb.append("# false: each mod sees only its own dimensions via the Java API.\n");
        sb.append("allow_cross_mod_visibility = ").append(vis.isAllowCrossModVisibility()).append("\n");
        sb.append("# true: /allalia list|info see all namespaces (admin view) even if API is isolated.\n");
        sb.append("commands_see_all_namespaces = ").append(vis.isCommandsSeeAllNamespaces()).append("\n\n");

        sb.append("[language]\n");
        sb.append("# Console/log language. Available: en_us, fr_fr, ar_sa, de_de, es_es, ja_jp, ko_kr, pt_br, ru_ru, zh_cn.\n");
        sb.append("# Invalid → en_us\n");
        // String values are quoted after escaping. A null getter result is written as an empty
        // string, which parseToml reads back as the empty string rather than the default.
        sb.append("console_language = \"").append(escapeTomlString(lang.getConsoleLanguage())).append("\"\n\n");

        sb.append("[debug]\n");
        sb.append("# Run mixin / registry self-check at server start.\n");
        sb.append("compat_self_check = ").append(dbg.isCompatSelfCheck()).append("\n");
        // Under [debug] only compat_self_check is written. The legacy keys that parseToml still
        // reads are never emitted, so they vanish on the next save, while their resolved values
        // carry over into [logging] and [teleport].
        sb.append("# Legacy keys (still read if present): log_operations, verbose_logging, tp_void_platform\n");
        sb.append("# Prefer [logging] and [teleport] for those settings.\n\n");

        sb.append("[logging]\n");
        sb.append("# Source of truth for operational / verbose logging.\n");
        sb.append("log_operations = ").append(log.isLogOperations()).append("\n");
        sb.append("verbose_logging = ").append(log.isVerboseLogging()).append("\n");
        sb.append("log_lifecycle_events = ").append(log.isLogLifecycleEvents()).append("\n");
        sb.append("log_access_denials = ").append(log.isLogAccessDenials()).append("\n\n");

        sb.append("[access]\n");
        sb.append("# Default access mode for new dimensions: OPEN | MANAGED\n");
        sb.append("default_mode = \"").append(escapeTomlString(access.getDefaultMode())).append("\"\n");
        sb.append("guest_has_join = ").append(access.isGuestHasJoin()).append("\n");
        sb.append("guest_has_interact = ").append(access.isGuestHasInteract()).append("\n");
        sb.append("owner_is_creator = ").append(access.isOwnerIsCreator()).append("\n");
        sb.append("deny_message_in_chat = ").append(access.isDenyMessageInChat()).append("\n\n");

        sb.append("[persistence]\n");
        sb.append("auto_load_on_startup = ").append(pers.isAutoLoadOnStartup()).append("\n");
        sb.append("skip_custom_world_type = ").append(pers.isSkipCustomWorldType()).append("\n");
        sb.append("save_on_unload = ").append(pers.isSaveOnUnload()).append("\n");
        sb.append("save_on_server_stop = ").append(pers.isSaveOnServerStop()).append("\n");
        sb.append("purge_region_files_on_delete = ").append(pers.isPurgeRegionFilesOnDelete()).append("\n");
        sb.append("# Default for new dims: per-dimension inventory under players/<uuid>.dat (false = shared)\n");
        sb.append("isolate_player_data = ").append(pers.isIsolatePlayerData()).append("\n");
        sb.append("# Copy metadata dir to world/allalia/_backups/ before delete (optional)\n");
        sb.append("backup_on_delete = ").append(pers.isBackupOnDelete()).append("\n\n");

        sb.append("[seeds]\n");
        sb.append("# When an explicitly provided seed is already used: warn | reject\n");
        sb.append("duplicate_explicit_policy = \"").append(escapeTomlString(seeds.getDuplicateExplicitPolicy())).append("\"\n");
        sb.append("never_reuse_overworld_seed = ").append(seeds.isNeverReuseOverworldSeed()).append("\n");
        sb.append("prefer_secure_random = ").append(seeds.isPreferSecureRandom()).append("\n\n");

        sb.append("[creation]\n");
        sb.append("# Default WorldPreset name when helpers omit one: SURVIVAL, AMPLIFIED, SKYBLOCK, CAVE, CUSTOM\n");
        sb.append("default_preset = \"").append(escapeTomlString(creation.getDefaultPreset())).append("\"\n");
        sb.append("# Default structure mode when no CLI flag: preset | none | vanilla\n");
        sb.append("default_structures = \"").append(escapeTomlString(creation.getDefaultStructures())).append("\"\n");
        sb.append("default_no_oceans = ").append(creation.isDefaultNoOceans()).append("\n");
        sb.append("allow_world_type_fallback = ").append(creation.isAllowWorldTypeFallback()).append("\n");
        sb.append("max_id_length = ").append(creation.getMaxIdLength()).append("\n");
        sb.append("id_pattern = \"").append(escapeTomlString(creation.getIdPattern())).append("\"\n\n");

        sb.append("[generation]\n");
        sb.append("# Global switches for WorldProfile rule applicators.\n");
        sb.append("apply_structure_rules = ").append(gen.isApplyStructureRules()).append("\n");
        sb.append("apply_biome_rules = ").append(gen.isApplyBiomeRules()).append("\n");
        sb.append("apply_terrain_rules = ").append(gen.isApplyTerrainRules()).append("\n");
        sb.append("apply_ore_rules = ").append(gen.isApplyOreRules()).append("\n");
        sb.append("warn_on_partial_rules = ").append(gen.isWarnOnPartialRules()).append("\n\n");

        sb.append("[teleport]\n");
        sb.append("skyblock_platform_y = ").append(tp.getSkyblockPlatformY()).append("\n");
        sb.append("skyblock_spawn_y = ").append(tp.getSkyblockSpawnY()).append("\n");
        sb.append("# Place a stone platform under the player when teleporting into VOID.\n");
        sb.append("# Legacy alias: debug.tp_void_platform (read if this key is absent).\n");
        sb.append("void_platform_on_tp = ").append(tp.isVoidPlatformOnTp()).append("\n");
        sb.append("void_platform_size = ").append(tp.getVoidPlatformSize()).append("\n");
        sb.append("search_safe_spawn = ").append(tp.isSearchSafeSpawn()).append("\n");
        sb.append("max_spawn_search_radius = ").append(tp.getMaxSpawnSearchRadius()).append("\n");
        sb.append("# Dimension id (ns:path) used when evacuating players on unload.\n");
        sb.append("evacuate_target = \"").append(escapeTomlString(tp.getEvacuateTarget())).append("\"\n\n");

        sb.append("[lifecycle]\n");
        sb.append("unload_blocks_if_players = ").append(life.isUnloadBlocksIfPlayers()).append("\n");
        sb.append("delete_requires_unload_first = ").append(life.isDeleteRequiresUnloadFirst()).append("\n");
        sb.append("close_world_on_unload = ").append(life.isCloseWorldOnUnload()).append("\n");
        sb.append("# DEPRECATED no-op — clock isolation is always on; key accepted and ignored.\n");
        sb.append("tick_time_isolated = ").append(life.isTickTimeIsolated()).append("\n\n");

        // Inspection settings are written as two tables, [list] and [info]. The combined
        // [inspection] table is only ever read, as a fallback.
        sb.append("[list]\n");
        sb.append("list_show_unloaded = ").append(insp.isListShowUnloaded()).append("\n");
        sb.append("list_mark_managed_tag = ").append(insp.isListMarkManagedTag()).append("\n\n");

        sb.append("[info]\n");
        sb.append("info_show_creator = ").append(insp.isInfoShowCreator()).append("\n");
        sb.append("info_verbose_default = ").append(insp.isInfoVerboseDefault()).append("\n\n");

        sb.append("[safety]\n");
        sb.append("path_traversal_guard = ").append(safety.isPathTraversalGuard()).append("\n");
        sb.append("forbid_minecraft_namespace = ").append(safety.isForbidMinecraftNamespace()).append("\n");
        sb.append("forbid_reserved_ids = ").append(safety.isForbidReservedIds()).append("\n\n");

        sb.append("[api]\n");
        sb.append("allow_hot_create = ").append(api.isAllowHotCreate()).append("\n");
        sb.append("allow_hot_delete = ").append(api.isAllowHotDelete()).append("\n");
        sb.append("mod_call_context_required_for_filter = ").append(api.isModCallContextRequiredForFilter()).append("\n");
        sb.append("fire_lifecycle_events = ").append(api.isFireLifecycleEvents()).append("\n\n");

        sb.append("[compat]\n");
        sb.append("third_party_generator_best_effort = ").append(compat.isThirdPartyGeneratorBestEffort()).append("\n");
        sb.append("log_incompatible_generators = ").append(compat.isLogIncompatibleGenerators()).append("\n\n");

        sb.append("[performance]\n");
        sb.append("# Cap simultaneous dimensions via [dimensions].max_simultaneous (do not duplicate here).\n");
        sb.append("# DEPRECATED no-op — reserved; WARN if true; never enables parallel bootstrap.\n");
        sb.append("parallel_bootstrap = ").append(perf.isParallelBootstrap()).append("\n");
        // The text ends with the parallel_bootstrap line and its newline, with no blank line after
        // the last section.
        return sb.toString();
    }

    // ── TOML parse ─────────────────────────────────────────────────────────────────

    static AllaLiaConfig parseToml(String content) {
        // Each setting comes from its key when present and from defaultConfig otherwise; a
        // validation pass then clamps or replaces out-of-range values and logs a warning. Syntax
        // errors and keys of the wrong type throw IllegalArgumentException instead of falling
        // back, and load responds by moving the file aside. Null content parses as an empty
        // document, which yields all defaults.
        TomlParseResult result = Toml.parse(content == null ? "" : content);
        if (result.hasErrors()) {
            throw new IllegalArgumentException("TOML parse errors: " + result.errors());
        }

        // Runs before any reads and only logs warnings. None of these keys are read below, so they
        // have no effect on the result.
        warnForbiddenIdentityKeys(result);

        // Fetched once here and used for every fallback below; only its getters are called.
        AllaLiaConfig defaults = defaultConfig();

        // getTable returns null for an absent section, and each read helper treats a null table as
        // "key absent", so a missing section simply yields defaults.
        TomlTable commands = result.getTable("commands");
        boolean commandsEnabled = boolOr(readBoolean(commands, "enabled"), defaults.getCommands().isEnabled());
        boolean chatFeedback = boolOr(readBoolean(commands, "chat_feedback"), defaults.getCommands().isChatFeedback());
        int rootOpLevel = intOr(readLong(commands, "root_op_level"), defaults.getCommands().getRootOpLevel());
        boolean broadcastSuccess = boolOr(readBoolean(commands, "broadcast_success_to_ops"),
                defaults.getCommands().isBroadcastSuccessToOps());

        // Starts from the built-in per-subcommand levels, so a partial op_levels table overrides
        // only the keys it names. Any integer-valued key is accepted, not only the known
        // subcommands.
        Map<String, Integer> opLevels = new HashMap<>(CommandConfig.defaultOpLevels());
        if (commands != null) {
            TomlTable opTable = commands.getTable("op_levels");
            if (opTable != null) {
                // readLong throws on a non-integer value, so an entry such as create = "3" or
                // create = 2.5 fails the whole parse instead of being skipped.
                for (String k : opTable.keySet()) {
                    Long v = readLong(opTable, k);
                    if (v != null) {
                        opLevels.put(k, v.intValue());
                    }
                }
            }
        }
        if (commands != null) {
            TomlTable opTable = commands.getTable("op_levels");
            if (opTable != null) {
                // Aliasing depends on which keys the admin wrote, not on the merged map. Example:
                // op_levels with create = 3 and no load key gives load = 3, and with both keys
                // present each keeps its own value. Clamping happens later, so create = 9 is first
                // copied to load as 9.
                if (!opTable.contains("load") && opTable.contains("create")) {
                    opLevels.put("load", opLevels.getOrDefault("create", 2));
                }
                if (!opTable.contains("unload") && opTable.contains("delete")) {
                    opLevels.put("unload", opLevels.getOrDefault("delete", 3));
                }
            }
        }

        TomlTable dimensions = result.getTable("dimensions");
        int maxSimultaneous = intOr(readLong(dimensions, "max_simultaneous"),
                defaults.getDimensions().getMaxSimultaneous());
        boolean allowModQuota = boolOr(readBoolean(dimensions, "allow_mod_quota_override"),
                defaults.getDimensions().isAllowModQuotaOverride());
        boolean requireRegister = boolOr(readBoolean(dimensions, "require_register_mod_for_api"),
                defaults.getDimensions().isRequireRegisterModForApi());
        int defaultModQuota = intOr(readLong(dimensions, "default_mod_quota"),
                defaults.getDimensions().getDefaultModQuota());

        TomlTable visibility = result.getTable("visibility");
        boolean allowCross = boolOr(readBoolean(visibility, "allow_cross_mod_visibility"),
                defaults.getVisibility().isAllowCrossModVisibility());
        boolean commandsSeeAll = boolOr(readBoolean(visibility, "commands_see_all_namespaces"),
                defaults.getVisibility().isCommandsSeeAllNamespaces());

        TomlTable language = result.getTable("language");
        String consoleLanguage = strOr(readString(language, "console_language"),
                defaults.getLanguage().getConsoleLanguage());

        TomlTable debug = result.getTable("debug");
        // Legacy [debug] copies of the two logging switches and the void-platform switch. They are
        // kept as nullable Booleans so that an absent key can be told apart from false in the
        // precedence chains below.
        Boolean legacyLogOps = readBoolean(debug, "log_operations");
        Boolean legacyVerbose = readBoolean(debug, "verbose_logging");
        Boolean legacyTpVoid = readBoolean(debug, "tp_void_platform");
        boolean compatSelfCheck = boolOr(readBoolean(debug, "compat_self_check"),
                defaults.getDebug().isCompatSelfCheck());

        TomlTable logging = result.getTable("logging");
        boolean logOps;
        boolean verbose;
        boolean logLifecycle;
        boolean logAccess;
        // For log_operations and verbose_logging, the [logging] key wins, then the legacy [debug]
        // key, then the default. Example: debug.verbose_logging = true with a [logging] table that
        // lacks verbose_logging gives true, and adding logging.verbose_logging = false gives
        // false. The two newer switches have no legacy form.
        if (logging != null) {
            logOps = boolOr(readBoolean(logging, "log_operations"),
                    legacyLogOps != null ? legacyLogOps : defaults.getLogging().isLogOperations());
            verbose = boolOr(readBoolean(logging, "verbose_logging"),
                    legacyVerbose != null ? legacyVerbose : defaults.getLogging().isVerboseLogging());
            logLifecycle = boolOr(readBoolean(logging, "log_lifecycle_events"),
                    defaults.getLogging().isLogLifecycleEvents());
            logAccess = boolOr(readBoolean(logging, "log_access_denials"),
                    defaults.getLogging().isLogAccessDenials());
        } else {
            logOps = legacyLogOps != null ? legacyLogOps : defaults.getLogging().isLogOperations();
            verbose = legacyVerbose != null ? legacyVerbose : defaults.getLogging().isVerboseLogging();
            logLifecycle = defaults.getLogging().isLogLifecycleEvents();
            logAccess = defaults.getLogging().isLogAccessDenials();
        }

        TomlTable accessT = result.getTable("access");
        String defaultMode = strOr(readString(accessT, "default_mode"), defaults.getAccess().getDefaultMode());
        boolean guestJoin = boolOr(readBoolean(accessT, "guest_has_join"), defaults.getAccess().isGuestHasJoin());
        boolean guestInteract = boolOr(readBoolean(accessT, "guest_has_interact"),
                defaults.getAccess().isGuestHasInteract());
        boolean ownerIsCreator = boolOr(readBoolean(accessT, "owner_is_creator"),
                defaults.getAccess().isOwnerIsCreator());
        boolean denyMsg = boolOr(readBoolean(accessT, "deny_message_in_chat"),
                defaults.getAccess().isDenyMessageInChat());

        TomlTable persistence = result.getTable("persistence");
        boolean autoLoad = boolOr(readBoolean(persistence, "auto_load_on_startup"),
                defaults.getPersistence().isAutoLoadOnStartup());
        boolean skipCustom = boolOr(readBoolean(persistence, "skip_custom_world_type"),
                defaults.getPersistence().isSkipCustomWorldType());
        boolean saveOnUnload = boolOr(readBoolean(persistence, "save_on_unload"),
                defaults.getPersistence().isSaveOnUnload());
        boolean saveOnStop = boolOr(readBoolean(persistence, "save_on_server_stop"),
                defaults.getPersistence().isSaveOnServerStop());
        boolean purgeOnDelete = boolOr(readBoolean(persistence, "purge_region_files_on_delete"),
                defaults.getPersistence().isPurgeRegionFilesOnDelete());
        boolean isolatePlayerData = boolOr(readBoolean(persistence, "isolate_player_data"),
                defaults.getPersistence().isIsolatePlayerData());
        boolean backupOnDelete = boolOr(readBoolean(persistence, "backup_on_delete"),
                defaults.getPersistence().isBackupOnDelete());

        TomlTable seedsT = result.getTable("seeds");
        String dupPolicy = strOr(readString(seedsT, "duplicate_explicit_policy"),
                defaults.getSeeds().getDuplicateExplicitPolicy());
        boolean neverReuseOw = boolOr(readBoolean(seedsT, "never_reuse_overworld_seed"),
                defaults.getSeeds().isNeverReuseOverworldSeed());
        boolean preferSecure = boolOr(readBoolean(seedsT, "prefer_secure_random"),
                defaults.getSeeds().isPreferSecureRandom());

        TomlTable creationT = result.getTable("creation");
        String defaultPreset = strOr(readString(creationT, "default_preset"), defaults.getCreation().getDefaultPreset());
        String defaultStructures = strOr(readString(creationT, "default_structures"),
                defaults.getCreation().getDefaultStructures());
        boolean defaultNoOceans = boolOr(readBoolean(creationT, "default_no_oceans"),
                defaults.getCreation().isDefaultNoOceans());
        boolean allowWtFallback = boolOr(readBoolean(creationT, "allow_world_type_fallback"),
                defaults.getCreation().isAllowWorldTypeFallback());
        int maxIdLength = intOr(readLong(creationT, "max_id_length"), defaults.getCreation().getMaxIdLength());
        String idPattern = strOr(readString(creationT, "id_pattern"), defaults.getCreation().getIdPattern());

        TomlTable generationT = result.getTable("generation");
        boolean applyStruct = boolOr(readBoolean(generationT, "apply_structure_rules"),
                defaults.getGeneration().isApplyStructureRules());
        boolean applyBiome = boolOr(readBoolean(generationT, "apply_biome_rules"),
                defaults.getGeneration().isApplyBiomeRules());
        boolean applyTerrain = boolOr(readBoolean(generationT, "apply_terrain_rules"),
                defaults.getGeneration().isApplyTerrainRules());
        boolean applyOre = boolOr(readBoolean(generationT, "apply_ore_rules"),
                defaults.getGeneration().isApplyOreRules());
        boolean warnPartial = boolOr(readBoolean(generationT, "warn_on_partial_rules"),
                defaults.getGeneration().isWarnOnPartialRules());

        TomlTable teleportT = result.getTable("teleport");
        int skyPlatformY = intOr(readLong(teleportT, "skyblock_platform_y"), defaults.getTeleport().getSkyblockPlatformY());
        int skySpawnY = intOr(readLong(teleportT, "skyblock_spawn_y"), defaults.getTeleport().getSkyblockSpawnY());
        boolean voidPlatformOnTp;
        // void_platform_on_tp follows the same order: the [teleport] key if present, otherwise
        // debug.tp_void_platform, otherwise the default. contains is checked first so that the
        // legacy value is consulted only when the new key is absent. A present key of the wrong
        // type still throws.
        if (teleportT != null && teleportT.contains("void_platform_on_tp")) {
            voidPlatformOnTp = boolOr(readBoolean(teleportT, "void_platform_on_tp"),
                    defaults.getTeleport().isVoidPlatformOnTp());
        } else if (legacyTpVoid != null) {
            voidPlatformOnTp = legacyTpVoid;
        } else {
            voidPlatformOnTp = defaults.getTeleport().isVoidPlatformOnTp();
        }
        int voidPlatformSize = intOr(readLong(teleportT, "void_platform_size"), defaults.getTeleport().getVoidPlatformSize());
        boolean searchSafe = boolOr(readBoolean(teleportT, "search_safe_spawn"),
                defaults.getTeleport().isSearchSafeSpawn());
        int maxSpawnRadius = intOr(readLong(teleportT, "max_spawn_search_radius"),
                defaults.getTeleport().getMaxSpawnSearchRadius());
        String evacuateTarget = strOr(readString(teleportT, "evacuate_target"),
                defaults.getTeleport().getEvacuateTarget());

        TomlTable lifecycleT = result.getTable("lifecycle");
        boolean unloadBlocks = boolOr(readBoolean(lifecycleT, "unload_blocks_if_players"),
                defaults.getLifecycle().isUnloadBlocksIfPlayers());
        boolean deleteRequiresUnload = boolOr(readBoolean(lifecycleT, "delete_requires_unload_first"),
                defaults.getLifecycle().isDeleteRequiresUnloadFirst());
        boolean closeWorld = boolOr(readBoolean(lifecycleT, "close_world_on_unload"),
                defaults.getLifecycle().isCloseWorldOnUnload());
        boolean tickTimeIsolated = boolOr(readBoolean(lifecycleT, "tick_time_isolated"),
                defaults.getLifecycle().isTickTimeIsolated());

        TomlTable listT = result.getTable("list");
        TomlTable infoT = result.getTable("info");
        TomlTable inspectionT = result.getTable("inspection");
        // Each inspection switch comes from [list] or [info] first, then from [inspection], then
        // from the defaults. Both reads run as arguments before firstBool chooses, so a
        // wrong-typed value in [inspection] fails the parse even when [list] or [info] supplies a
        // valid one.
        boolean listShowUnloaded = firstBool(readBoolean(listT, "list_show_unloaded"),
                readBoolean(inspectionT, "list_show_unloaded"), defaults.getInspection().isListShowUnloaded());
        boolean listMarkManaged = firstBool(readBoolean(listT, "list_mark_managed_tag"),
                readBoolean(inspectionT, "list_mark_managed_tag"), defaults.getInspection().isListMarkManagedTag());
        boolean infoShowCreator = firstBool(readBoolean(infoT, "info_show_creator"),
                readBoolean(inspectionT, "info_show_creator"), defaults.getInspection().isInfoShowCreator());
        boolean infoVerbose = firstBool(readBoolean(infoT, "info_verbose_default"),
                readBoolean(inspectionT, "info_verbose_default"), defaults.getInspection().isInfoVerboseDefault());

        TomlTable safetyT = result.getTable("safety");
        boolean pathGuard = boolOr(readBoolean(safetyT, "path_traversal_guard"),
                defaults.getSafety().isPathTraversalGuard());
        boolean forbidMc = boolOr(readBoolean(safetyT, "forbid_minecraft_namespace"),
                defaults.getSafety().isForbidMinecraftNamespace());
        boolean forbidReserved = boolOr(readBoolean(safetyT, "forbid_reserved_ids"),
                defaults.getSafety().isForbidReservedIds());

        TomlTable apiT = result.getTable("api");
        boolean allowHotCreate = boolOr(readBoolean(apiT, "allow_hot_create"),
                defaults.getApi().isAllowHotCreate());
        boolean allowHotDelete = boolOr(readBoolean(apiT, "allow_hot_delete"),
                defaults.getApi().isAllowHotDelete());
        boolean modCtxRequired = boolOr(readBoolean(apiT, "mod_call_context_required_for_filter"),
                defaults.getApi().isModCallContextRequiredForFilter());
        boolean fireEvents = boolOr(readBoolean(apiT, "fire_lifecycle_events"),
                defaults.getApi().isFireLifecycleEvents());

        TomlTable compatT = result.getTable("compat");
        boolean thirdParty = boolOr(readBoolean(compatT, "third_party_generator_best_effort"),
                defaults.getCompat().isThirdPartyGeneratorBestEffort());
        boolean logIncompat = boolOr(readBoolean(compatT, "log_incompatible_generators"),
                defaults.getCompat().isLogIncompatibleGenerators());

        TomlTable perfT = result.getTable("performance");
        boolean parallelBootstrap = boolOr(readBoolean(perfT, "parallel_bootstrap"),
                defaults.getPerformance().isParallelBootstrap());

        // ── Validation ───────────────────────────────────────────────────────────
        rootOpLevel = clampOp(rootOpLevel, "root_op_level");
        // Clamps every op level after the alias step, including aliased and unknown keys. Example:
        // create = 9 copied to load becomes 4 for both. The loop iterates a copy of the map while
        // it writes the clamped values back into opLevels.
        for (Map.Entry<String, Integer> e : new HashMap<>(opLevels).entrySet()) {
            opLevels.put(e.getKey(), clampOp(e.getValue(), "commands.op_levels." + e.getKey()));
        }

        // -1 passes unchanged. 0 and any other negative value fall back to 10 rather than being
        // clamped, so -5 becomes 10. Large positive values are not capped.
        if (maxSimultaneous != -1 && maxSimultaneous < 1) {
            LOGGER.warn("Invalid dimensions.max_simultaneous={}; using default 10", maxSimultaneous);
            maxSimultaneous = 10;
        }
        // A negative quota becomes 0; zero and positive values pass through.
        if (defaultModQuota < 0) {
            LOGGER.warn("Invalid dimensions.default_mod_quota={}; clamping to 0", defaultModQuota);
            defaultModQuota = 0;
        }

        // Each normalizer returns either a recognised value in canonical case or its fallback, and
        // logs a warning for an unrecognised non-null input.
        defaultMode = normalizeAccessMode(defaultMode);
        dupPolicy = normalizeDuplicatePolicy(dupPolicy);
        defaultStructures = normalizeStructures(defaultStructures);
        defaultPreset = normalizePreset(defaultPreset);

        // Skyblock heights are clamped to -64..320, so 400 becomes 320. The void platform size is
        // clamped to 1..15, so 0 becomes 1 and 20 becomes 15. A negative search radius becomes 0.
        evacuateTarget = normalizeEvacuateTarget(evacuateTarget);
        skyPlatformY = clampY(skyPlatformY, "teleport.skyblock_platform_y");
        skySpawnY = clampY(skySpawnY, "teleport.skyblock_spawn_y");
        if (voidPlatformSize < 1 || voidPlatformSize > 15) {
            int clamped = Math.max(1, Math.min(15, voidPlatformSize));
            LOGGER.warn("Invalid teleport.void_platform_size={}; clamping to {}", voidPlatformSize, clamped);
            voidPlatformSize = clamped;
        }
        if (maxSpawnRadius < 0) {
            LOGGER.warn("Invalid teleport.max_spawn_search_radius={}; clamping to 0", maxSpawnRadius);
            maxSpawnRadius = 0;
        }

        // Unlike the clamps above, a max_id_length below 1 is replaced by the default rather than
        // by 1.
        if (maxIdLength < 1) {
            LOGGER.warn("Invalid creation.max_id_length={}; using default {}", maxIdLength,
                    defaults.getCreation().getMaxIdLength());
            maxIdLength = defaults.getCreation().getMaxIdLength();
        }

        // Both deprecated switches stay in the config exactly as read. A value of true only
        // produces a log line: info for tick_time_isolated and warn for parallel_bootstrap.
        if (tickTimeIsolated) {
            LOGGER.info("lifecycle.tick_time_isolated is deprecated no-op; clock isolation is always applied");
        }
        if (parallelBootstrap) {
            LOGGER.warn("performance.parallel_bootstrap is deprecated no-op; not implemented and has no effect");
        }

        LoggingConfig loggingConfig = new LoggingConfig(logOps, verbose, logLifecycle, logAccess);
        // DebugConfig is built from the resolved logging and teleport values, so its legacy
        // getters report the same settings as [logging] and [teleport] rather than the raw [debug]
        // keys.
        DebugConfig debugConfig = new DebugConfig(logOps, verbose, voidPlatformOnTp, compatSelfCheck);

        return new AllaLiaConfig(
                new CommandConfig(commandsEnabled, chatFeedback, rootOpLevel, broadcastSuccess, opLevels),
                new DimensionLimitsConfig(maxSimultaneous, allowModQuota, requireRegister, defaultModQuota),
                new VisibilityConfig(allowCross, commandsSeeAll),
                debugConfig,
                new LanguageConfig(consoleLanguage),
                loggingConfig,
                new AccessDefaultsConfig(defaultMode, guestJoin, guestInteract, ownerIsCreator, denyMsg),
                new PersistenceConfig(autoLoad, skipCustom, saveOnUnload, saveOnStop, purgeOnDelete,
                        isolatePlayerData, backupOnDelete),
                new SeedsConfig(dupPolicy, neverReuseOw, preferSecure),
                new CreationConfig(defaultPreset, defaultStructures, defaultNoOceans, allowWtFallback,
                        maxIdLength, idPattern),
                new GenerationConfig(applyStruct, applyBiome, applyTerrain, applyOre, warnPartial),
                new TeleportConfig(skyPlatformY, skySpawnY, voidPlatformOnTp, voidPlatformSize,
                        searchSafe, maxSpawnRadius, evacuateTarget),
                new LifecycleConfig(unloadBlocks, deleteRequiresUnload, closeWorld, tickTimeIsolated),
                new InspectionConfig(listShowUnloaded, listMarkManaged, infoShowCreator, infoVerbose),
                new SafetyConfig(pathGuard, forbidMc, forbidReserved),
                new ApiConfig(allowHotCreate, allowHotDelete, modCtxRequired, fireEvents),
                new CompatConfig(thirdParty, logIncompat),
                new PerformanceConfig(parallelBootstrap));
    }

    // ── JSON legacy migration ────────────────────────────────────────────────────

    static AllaLiaConfig parseJson(String json) {
        // Follows parseToml's key layout and precedence rules for the legacy JSON file. A
        // non-primitive value (object, array or JSON null) falls back to the default where
        // parseToml would throw. Malformed JSON throws from Gson, and load catches that.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // fromJson returns null for empty input. The empty object substituted here makes every
        // helper return its default.
        if (root == null) {
            root = new JsonObject();
        }
        AllaLiaConfig defaults = defaultConfig();

        JsonObject commands = obj(root, "commands");
        boolean commandsEnabled = jsonBool(commands, "enabled", defaults.getCommands().isEnabled());
        boolean chatFeedback = jsonBool(commands, "chat_feedback", defaults.getCommands().isChatFeedback());
        int rootOpLevel = jsonInt(commands, "root_op_level", defaults.getCommands().getRootOpLevel());
        boolean broadcastSuccess = jsonBool(commands, "broadcast_success_to_ops",
                defaults.getCommands().isBroadcastSuccessToOps());

        Map<String, Integer> opLevels = new HashMap<>(CommandConfig.defaultOpLevels());
        JsonObject opTable = commands != null && commands.has("op_levels")
                && commands.get("op_levels").isJsonObject()
                ? commands.getAsJsonObject("op_levels") : null;
        if (opTable != null) {
            // Unlike the TOML loop, values are read with getAsInt, which also converts numeric
            // strings such as "3", while a non-numeric string throws NumberFormatException.
            // Non-primitive entries are skipped.
            opTable.entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) {
                    opLevels.put(e.getKey(), e.getValue().getAsInt());
                }
            });
            // Same load and unload aliasing as in parseToml, decided by the keys present in the
            // JSON op_levels object.
            if (!opTable.has("load") && opTable.has("create")) {
                opLevels.put("load", opLevels.getOrDefault("create", 2));
            }
            if (!opTable.has("unload") && opTable.has("delete")) {
                opLevels.put("unload", opLevels.getOrDefault("delete", 3));
            }
        }

        JsonObject dimensions = obj(root, "dimensions");
        int maxSimultaneous = jsonInt(dimensions, "max_simultaneous", defaults.getDimensions().getMaxSimultaneous());
        boolean allowModQuota = jsonBool(dimensions, "allow_mod_quota_override",
                defaults.getDimensions().isAllowModQuotaOverride());
        boolean requireRegister = jsonBool(dimensions, "require_register_mod_for_api",
                defaults.getDimensions().isRequireRegisterModForApi());
        int defaultModQuota = jsonInt(dimensions, "default_mod_quota", defaults.getDimensions().getDefaultModQuota());

        JsonObject visibility = obj(root, "visibility");
        boolean allowCross = jsonBool(visibility, "allow_cross_mod_visibility",
                defaults.getVisibility().isAllowCrossModVisibility());
        boolean commandsSeeAll = jsonBool(visibility, "commands_see_all_namespaces",
                defaults.getVisibility().isCommandsSeeAllNamespaces());

        JsonObject language = obj(root, "language");
        String consoleLanguage = jsonString(language, "console_language", defaults.getLanguage().getConsoleLanguage());

        JsonObject debug = obj(root, "debug");
        // Nullable, as in parseToml, so each legacy debug value takes part in the logging and
        // teleport precedence chains only when it is present as a primitive.
        Boolean legacyLogOps = jsonBoolOrNull(debug, "log_operations");
        Boolean legacyVerbose = jsonBoolOrNull(debug, "verbose_logging");
        Boolean legacyTpVoid = jsonBoolOrNull(debug, "tp_void_platform");
        boolean compatSelfCheck = jsonBool(debug, "compat_self_check", defaults.getDebug().isCompatSelfCheck());

        JsonObject logging = obj(root, "logging");
        boolean logOps;
        boolean verbose;
        boolean logLifecycle;
        boolean logAccess;
        if (logging != null) {
            logOps = jsonBool(logging, "log_operations", legacyLogOps != null ? legacyLogOps
                    : defaults.getLogging().isLogOperations());
            verbose = jsonBool(logging, "verbose_logging", legacyVerbose != null ? legacyVerbose
                    : defaults.getLogging().isVerboseLogging());
            logLifecycle = jsonBool(logging, "log_lifecycle_events", defaults.getLogging().isLogLifecycleEvents());
            logAccess = jsonBool(logging, "log_access_denials", defaults.getLogging().isLogAccessDenials());
        } else {
            logOps = legacyLogOps != null ? legacyLogOps : defaults.getLogging().isLogOperations();
            verbose = legacyVerbose != null ? legacyVerbose : defaults.getLogging().isVerboseLogging();
            logLifecycle = defaults.getLogging().isLogLifecycleEvents();
            logAccess = defaults.getLogging().isLogAccessDenials();
        }

        JsonObject access = obj(root, "access");
        String defaultMode = jsonString(access, "default_mode", defaults.getAccess().getDefaultMode());
        boolean guestJoin = jsonBool(access, "guest_has_join", defaults.getAccess().isGuestHasJoin());
        boolean guestInteract = jsonBool(access, "guest_has_interact", defaults.getAccess().isGuestHasInteract());
        boolean ownerIsCreator = jsonBool(access, "owner_is_creator", defaults.getAccess().isOwnerIsCreator());
        boolean denyMsg = jsonBool(access, "deny_message_in_chat", defaults.getAccess().isDenyMessageInChat());

        JsonObject persistence = obj(root, "persistence");
        boolean autoLoad = jsonBool(persistence, "auto_load_on_startup",
                defaults.getPersistence().isAutoLoadOnStartup());
        boolean skipCustom = jsonBool(persistence, "skip_custom_world_type",
                defaults.getPersistence().isSkipCustomWorldType());
        boolean saveOnUnload = jsonBool(persistence, "save_on_unload", defaults.getPersistence().isSaveOnUnload());
        boolean saveOnStop = jsonBool(persistence, "save_on_server_stop",
                defaults.getPersistence().isSaveOnServerStop());
        boolean purgeOnDelete = jsonBool(persistence, "purge_region_files_on_delete",
                defaults.getPersistence().isPurgeRegionFilesOnDelete());
        boolean isolatePlayerData = jsonBool(persistence, "isolate_player_data",
                defaults.getPersistence().isIsolatePlayerData());
        boolean backupOnDelete = jsonBool(persistence, "backup_on_delete",
                defaults.getPersistence().isBackupOnDelete());

        JsonObject seeds = obj(root, "seeds");
        String dupPolicy = jsonString(seeds, "duplicate_explicit_policy",
                defaults.getSeeds().getDuplicateExplicitPolicy());
        boolean neverReuseOw = jsonBool(seeds, "never_reuse_overworld_seed",
                defaults.getSeeds().isNeverReuseOverworldSeed());
        boolean preferSecure = jsonBool(seeds, "prefer_secure_random", defaults.getSeeds().isPreferSecureRandom());

        JsonObject creation = obj(root, "creation");
        String defaultPreset = jsonString(creation, "default_preset", defaults.getCreation().getDefaultPreset());
        String defaultStructures = jsonString(creation, "default_structures", defaults.getCreation().getDefaultStructures());
        boolean defaultNoOceans = jsonBool(creation, "default_no_oceans", defaults.getCreation().isDefaultNoOceans());
        boolean allowWtFallback = jsonBool(creation, "allow_world_type_fallback",
                defaults.getCreation().isAllowWorldTypeFallback());
        int maxIdLength = jsonInt(creation, "max_id_length", defaults.getCreation().getMaxIdLength());
        String idPattern = jsonString(creation, "id_pattern", defaults.getCreation().getIdPattern());

        JsonObject generation = obj(root, "generation");
        boolean applyStruct = jsonBool(generation, "apply_structure_rules", defaults.getGeneration().isApplyStructureRules());
        boolean applyBiome = jsonBool(generation, "apply_biome_rules", defaults.getGeneration().isApplyBiomeRules());
        boolean applyTerrain = jsonBool(generation, "apply_terrain_rules", defaults.getGeneration().isApplyTerrainRules());
        boolean applyOre = jsonBool(generation, "apply_ore_rules", defaults.getGeneration().isApplyOreRules());
        boolean warnPartial = jsonBool(generation, "warn_on_partial_rules", defaults.getGeneration().isWarnOnPartialRules());

        JsonObject teleport = obj(root, "teleport");
        int skyPlatformY = jsonInt(teleport, "skyblock_platform_y", defaults.getTeleport().getSkyblockPlatformY());
        int skySpawnY = jsonInt(teleport, "skyblock_spawn_y", defaults.getTeleport().getSkyblockSpawnY());
        boolean voidPlatformOnTp;
        if (teleport != null && teleport.has("void_platform_on_tp")) {
            voidPlatformOnTp = jsonBool(teleport, "void_platform_on_tp",
                    defaults.getTeleport().isVoidPlatformOnTp());
        } else if (legacyTpVoid != null) {
            voidPlatformOnTp = legacyTpVoid;
        } else {
            voidPlatformOnTp = defaults.getTeleport().isVoidPlatformOnTp();
        }
        int voidPlatformSize = jsonInt(teleport, "void_platform_size", defaults.getTeleport().getVoidPlatformSize());
        boolean searchSafe = jsonBool(teleport, "search_safe_spawn", defaults.getTeleport().isSearchSafeSpawn());
        int maxSpawnRadius = jsonInt(teleport, "max_spawn_search_radius", defaults.getTeleport().getMaxSpawnSearchRadius());
        String evacuateTarget = jsonString(teleport, "evacuate_target", defaults.getTeleport().getEvacuateTarget());

        JsonObject lifecycle = obj(root, "lifecycle");
        boolean unloadBlocks = jsonBool(lifecycle, "unload_blocks_if_players", defaults.getLifecycle().isUnloadBlocksIfPlayers());
        boolean deleteRequiresUnload = jsonBool(lifecycle, "delete_requires_unload_first",
                defaults.getLifecycle().isDeleteRequiresUnloadFirst());
        boolean closeWorld = jsonBool(lifecycle, "close_world_on_unload", defaults.getLifecycle().isCloseWorldOnUnload());
        boolean tickTimeIsolated = jsonBool(lifecycle, "tick_time_isolated", defaults.getLifecycle().isTickTimeIsolated());

        JsonObject list = obj(root, "list");
        JsonObject info = obj(root, "info");
        JsonObject inspection = obj(root, "inspection");
        // jsonBoolFirst chooses a table by whether the key exists, not by whether its value is
        // usable. Example: "list": {"list_show_unloaded": null} gives the default without
        // consulting [inspection].
        boolean listShowUnloaded = jsonBoolFirst(list, "list_show_unloaded", inspection, "list_show_unloaded",
                defaults.getInspection().isListShowUnloaded());
        boolean listMarkManaged = jsonBoolFirst(list, "list_mark_managed_tag", inspection, "list_mark_managed_tag",
                defaults.getInspection().isListMarkManagedTag());
        boolean infoShowCreator = jsonBoolFirst(info, "info_show_creator", inspection, "info_show_creator",
                defaults.getInspection().isInfoShowCreator());
        boolean infoVerbose = jsonBoolFirst(info, "info_verbose_default", inspection, "info_verbose_default",
                defaults.getInspection().isInfoVerboseDefault());

        JsonObject safety = obj(root, "safety");
        boolean pathGuard = jsonBool(safety, "path_traversal_guard", defaults.getSafety().isPathTraversalGuard());
        boolean forbidMc = jsonBool(safety, "forbid_minecraft_namespace", defaults.getSafety().isForbidMinecraftNamespace());
        boolean forbidReserved = jsonBool(safety, "forbid_reserved_ids", defaults.getSafety().isForbidReservedIds());

        JsonObject api = obj(root, "api");
        boolean allowHotCreate = jsonBool(api, "allow_hot_create", defaults.getApi().isAllowHotCreate());
        boolean allowHotDelete = jsonBool(api, "allow_hot_delete", defaults.getApi().isAllowHotDelete());
        boolean modCtxRequired = jsonBool(api, "mod_call_context_required_for_filter",
                defaults.getApi().isModCallContextRequiredForFilter());
        boolean fireEvents = jsonBool(api, "fire_lifecycle_events", defaults.getApi().isFireLifecycleEvents());

        JsonObject compat = obj(root, "compat");
        boolean thirdParty = jsonBool(compat, "third_party_generator_best_effort",
                defaults.getCompat().isThirdPartyGeneratorBestEffort());
        boolean logIncompat = jsonBool(compat, "log_incompatible_generators",
                defaults.getCompat().isLogIncompatibleGenerators());

        JsonObject performance = obj(root, "performance");
        boolean parallelBootstrap = jsonBool(performance, "parallel_bootstrap",
                defaults.getPerformance().isParallelBootstrap());

        LoggingConfig loggingConfig = new LoggingConfig(logOps, verbose, logLifecycle, logAccess);
        DebugConfig debugConfig = new DebugConfig(logOps, verbose, voidPlatformOnTp, compatSelfCheck);

        return new AllaLiaConfig(
                new CommandConfig(commandsEnabled, chatFeedback, rootOpLevel, broadcastSuccess, opLevels),
                new DimensionLimitsConfig(maxSimultaneous, allowModQuota, requireRegister, defaultModQuota),
                new VisibilityConfig(allowCross, commandsSeeAll),
                debugConfig,
                new LanguageConfig(consoleLanguage),
                loggingConfig,
                new AccessDefaultsConfig(defaultMode, guestJoin, guestInteract, ownerIsCreator, denyMsg),
                new PersistenceConfig(autoLoad, skipCustom, saveOnUnload, saveOnStop, purgeOnDelete,
                        isolatePlayerData, backupOnDelete),
                new SeedsConfig(dupPolicy, neverReuseOw, preferSecure),
                new CreationConfig(defaultPreset, defaultStructures, defaultNoOceans, allowWtFallback,
                        maxIdLength, idPattern),
                new GenerationConfig(applyStruct, applyBiome, applyTerrain, applyOre, warnPartial),
                new TeleportConfig(skyPlatformY, skySpawnY, voidPlatformOnTp, voidPlatformSize,
                        searchSafe, maxSpawnRadius, evacuateTarget),
                new LifecycleConfig(unloadBlocks, deleteRequiresUnload, closeWorld, tickTimeIsolated),
                new InspectionConfig(listShowUnloaded, listMarkManaged, infoShowCreator, infoVerbose),
                new SafetyConfig(pathGuard, forbidMc, forbidReserved),
                new ApiConfig(allowHotCreate, allowHotDelete, modCtxRequired, fireEvents),
                new CompatConfig(thirdParty, logIncompat),
                new PerformanceConfig(parallelBootstrap));
    }

    // ── Validation helpers ───────────────────────────────────────────────────────

    private static void warnForbiddenIdentityKeys(TomlParseResult result) {
        // Splits each full dotted key path into its segments and warns once per forbidden name,
        // wherever that name appears. Example: api.namespace and commands.namespace together log a
        // single warning for namespace. Parsing continues after the warnings.
        Set<String> warned = new HashSet<>();
        for (String dotted : result.dottedKeySet()) {
            String[] parts = dotted.split("\\.");
            for (String part : parts) {
                if (IDENTITY_FORBIDDEN_KEYS.contains(part) && warned.add(part)) {
                    LOGGER.warn("API identity is not configurable; ignoring key: {}", part);
                }
            }
        }
    }

    /**
     * Accepts 0..4. Values in range return silently; others are clamped and logged with their key,
     * so 7 becomes 4 and -1 becomes 0.
     */
    private static int clampOp(int value, String key) {
        if (value >= 0 && value <= 4) {
            return value;
        }
        int clamped = Math.max(0, Math.min(4, value));
        LOGGER.warn("Invalid {}={}; clamping to {}", key, value, clamped);
        return clamped;
    }

    /**
     * Accepts -64..320 inclusive, using the same check, clamp and warning as clampOp.
     */
    private static int clampY(int value, String key) {
        if (value >= -64 && value <= 320) {
            return value;
        }
        int clamped = Math.max(-64, Math.min(320, value));
        LOGGER.warn("Invalid {}={}; clamping to {}", key, value, clamped);
        return clamped;
    }

    /**
     * Compares case-insensitively against the two mode constants and returns a match upper-cased,
     * so "managed" becomes "MANAGED". Any other value, including an empty string, logs a warning
     * and becomes MODE_OPEN. Null becomes MODE_OPEN without a warning.
     */
    private static String normalizeAccessMode(String mode) {
        if (mode == null) {
            return AccessDefaultsConfig.MODE_OPEN;
        }
        if (AccessDefaultsConfig.MODE_OPEN.equalsIgnoreCase(mode) || AccessDefaultsConfig.MODE_MANAGED.equalsIgnoreCase(mode)) {
            return mode.toUpperCase(java.util.Locale.ROOT);
        }
        LOGGER.warn("Invalid access.default_mode={}; using OPEN", mode);
        return AccessDefaultsConfig.MODE_OPEN;
    }

    /**
     * Uses the same scheme for the seed policy, but returns a match lower-cased, so "REJECT"
     * becomes "reject". Null becomes POLICY_WARN without a warning.
     */
    private static String normalizeDuplicatePolicy(String policy) {
        if (policy == null) {
            return SeedsConfig.POLICY_WARN;
        }
        if (SeedsConfig.POLICY_WARN.equalsIgnoreCase(policy) || SeedsConfig.POLICY_REJECT.equalsIgnoreCase(policy)) {
            return policy.toLowerCase(java.util.Locale.ROOT);
        }
        LOGGER.warn("Invalid seeds.duplicate_explicit_policy={}; using warn", policy);
        return SeedsConfig.POLICY_WARN;
    }

    private static String normalizeStructures(String value) {
        if (value == null) {
            return CreationConfig.STRUCTURES_PRESET;
        }
        // Lowercases the input first and then compares it with equals, so "NONE" is accepted as
        // "none" provided the constants themselves are lowercase. Unrecognised values are logged
        // and fall back to STRUCTURES_PRESET.
        String lower = value.toLowerCase(java.util.Locale.ROOT);
        if (CreationConfig.STRUCTURES_PRESET.equals(lower) || CreationConfig.STRUCTURES_NONE.equals(lower) || CreationConfig.STRUCTURES_VANILLA.equals(lower)) {
            return lower;
        }
        LOGGER.warn("Invalid creation.default_structures={}; using preset", value);
        return CreationConfig.STRUCTURES_PRESET;
    }

    private static String normalizePreset(String value) {
        if (value == null || value.isBlank()) {
            return WorldPreset.SURVIVAL.name();
        }
        try {
            // Resolves the name through the WorldPreset enum, so any constant of that enum is
            // accepted in any case; "amplified" becomes "AMPLIFIED". Blank input becomes SURVIVAL
            // without a warning, and an unknown name such as "xyz" is logged and becomes SURVIVAL.
            return WorldPreset.valueOf(value.toUpperCase(java.util.Locale.ROOT)).name();
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Invalid creation.default_preset={}; using SURVIVAL", value);
            return WorldPreset.SURVIVAL.name();
        }
    }

    /**
     * Accepts only lowercase namespace:path ids that match EVACUATE_TARGET, such as
     * minecraft:the_nether. "Minecraft:Overworld" (uppercase) and "overworld" (no colon) are
     * logged and become minecraft:overworld. Null is also logged, printed as null.
     */
    private static String normalizeEvacuateTarget(String value) {
        if (value != null && EVACUATE_TARGET.matcher(value).matches()) {
            return value;
        }
        LOGGER.warn("Invalid teleport.evacuate_target={}; using minecraft:overworld", value);
        return "minecraft:overworld";
    }

    /**
     * The first non-null value wins: the preferred table, then the fallback table, then the
     * default. The caller evaluates both Boolean arguments before this runs.
     */
    private static boolean firstBool(Boolean a, Boolean b, boolean def) {
        if (a != null) return a;
        if (b != null) return b;
        return def;
    }

    private static boolean boolOr(Boolean v, boolean def) {
        return v != null ? v : def;
    }

    /**
     * Long.intValue keeps the low 32 bits without a range check, so a TOML value of 4294967298
     * becomes 2 before any clamp sees it.
     */
    private static int intOr(Long v, int def) {
        return v != null ? v.intValue() : def;
    }

    private static String strOr(String v, String def) {
        return v != null ? v : def;
    }

    /**
     * Escapes backslashes before quotes, because the reverse order would double the backslash just
     * added for each quote. Example: a\b"c becomes a\\b\"c. Null becomes an empty string.
     */
    private static String escapeTomlString(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Has three outcomes: null when the table or key is absent, the value when it is a boolean,
     * and IllegalArgumentException when the key holds another type, such as enabled = "yes". That
     * exception fails parseToml, and load then moves the whole file aside, so one mistyped value
     * resets every setting to its default.
     */
    private static Boolean readBoolean(TomlTable table, String key) {
        if (table == null || !table.contains(key)) {
            return null;
        }
        try {
            Boolean value = table.getBoolean(key);
            // A null from getBoolean, even though contains was true, is treated as an invalid
            // value rather than as an absent key.
            if (value == null) {
                throw new IllegalArgumentException("Invalid value for " + key);
            }
            return value;
        } catch (TomlInvalidTypeException e) {
            throw new IllegalArgumentException("Invalid value for " + key, e);
        }
    }

    /**
     * Same contract as readBoolean, for integers. A TOML float such as 2.5 counts as the wrong
     * type and throws.
     */
    private static Long readLong(TomlTable table, String key) {
        if (table == null || !table.contains(key)) {
            return null;
        }
        try {
            Long value = table.getLong(key);
            if (value == null) {
                throw new IllegalArgumentException("Invalid value for " + key);
            }
            return value;
        } catch (TomlInvalidTypeException e) {
            throw new IllegalArgumentException("Invalid value for " + key, e);
        }
    }

    /**
     * Same contract for strings, except that a null from getString is returned as is; the caller's
     * strOr then turns it into the default.
     */
    private static String readString(TomlTable table, String key) {
        if (table == null || !table.contains(key)) {
            return null;
        }
        try {
            return table.getString(key);
        } catch (TomlInvalidTypeException e) {
            throw new IllegalArgumentException("Invalid value for " + key, e);
        }
    }

    /**
     * A section whose value is not a JSON object, such as "commands": true, is treated as absent,
     * so all of its settings take their defaults.
     */
    private static JsonObject obj(JsonObject root, String key) {
        if (root == null || !root.has(key) || !root.get(key).isJsonObject()) {
            return null;
        }
        return root.getAsJsonObject(key);
    }

    /**
     * Falls back to the default for a missing key or a non-primitive value (object, array or JSON
     * null). A primitive is converted by Gson's getAsBoolean, which also accepts the string
     * "true".
     */
    private static boolean jsonBool(JsonObject o, String key, boolean def) {
        if (o == null || !o.has(key)) {
            return def;
        }
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsBoolean() : def;
    }

    /**
     * Works like jsonBool but returns null instead of a default, so a missing legacy key can be
     * told apart from an explicit false.
     */
    private static Boolean jsonBoolOrNull(JsonObject o, String key) {
        if (o == null || !o.has(key)) {
            return null;
        }
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsBoolean() : null;
    }

    /**
     * Non-primitive values give the default. A primitive goes through getAsInt, so a numeric
     * string converts, while a non-numeric one throws NumberFormatException out of parseJson.
     */
    private static int jsonInt(JsonObject o, String key, int def) {
        if (o == null || !o.has(key)) {
            return def;
        }
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsInt() : def;
    }

    /**
     * Any primitive is returned in its string form, so a number or boolean under a string key
     * becomes text; 5 becomes "5".
     */
    private static String jsonString(JsonObject o, String key, String def) {
        if (o == null || !o.has(key)) {
            return def;
        }
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsString() : def;
    }

    /**
     * The presence of primaryKey alone selects the primary object. If its value is unusable,
     * jsonBool returns def and the secondary is not consulted. The secondary decides only when the
     * primary lacks the key or is null.
     */
    private static boolean jsonBoolFirst(JsonObject primary, String primaryKey,
                                         JsonObject secondary, String secondaryKey, boolean def) {
        if (primary != null && primary.has(primaryKey)) {
            return jsonBool(primary, primaryKey, def);
        }
        if (secondary != null && secondary.has(secondaryKey)) {
            return jsonBool(secondary, secondaryKey, def);
        }
        return def;
    }
}
