/*
 * Reads and writes the mod's settings as a TOML file in the Fabric config directory, building an
 * AllaLiaConfig from five sections: commands, dimensions, visibility, debug and language. load
 * prefers the TOML file. Failing that, it converts a legacy JSON file once by parsing it and
 * passing the result to save. With neither file present, it writes and returns the built-in
 * defaults. Both parsers fill each absent key with a fixed default, so a partial file still yields
 * a complete config. The class keeps no state, and every call resolves the config directory again
 * through FabricLoader.
 */
package net.allalia.fabric.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.allalia.config.CommandConfig;
import net.allalia.config.ConfigLoader;
import net.allalia.config.AllaLiaConfig;
import net.allalia.config.DebugConfig;
import net.allalia.config.DimensionLimitsConfig;
import net.allalia.config.LanguageConfig;
import net.allalia.config.VisibilityConfig;
import net.allalia.fabric.DimensionArchitectFabric;
import net.fabricmc.loader.api.FabricLoader;

import org.tomlj.Toml;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

/**
 * Loads/saves allalia-config.toml (config/). If only allalia-config.json exists,
 * it is read and rewritten as TOML.
 */
public class FabricConfigLoader implements ConfigLoader {

    private static final String CONFIG_TOML = "allalia-config.toml";
    private static final String CONFIG_JSON = "allalia-config.json";
    /**
     * Only parseJson uses this instance, and only for reading, so its pretty-printing setting has
     * no effect.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolved on every call rather than cached, so the paths always follow what FabricLoader
     * reports at the moment of loading or saving.
     */
    private Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    private Path getTomlPath() {
        return getConfigDir().resolve(CONFIG_TOML);
    }

    private Path getJsonPath() {
        return getConfigDir().resolve(CONFIG_JSON);
    }

    @Override
    public AllaLiaConfig load() {
        Path tomlPath = getTomlPath();
        Path jsonPath = getJsonPath();

        // When both files exist, TOML takes precedence and the JSON file is ignored.
        if (Files.exists(tomlPath)) {
            try {
                String content = Files.readString(tomlPath);
                return parseToml(content);
            } catch (IOException e) {
                // Only an IOException while reading lands here; the defaults are returned without
                // overwriting the existing file. Errors raised inside parseToml pass out of load
                // to the caller.
                DimensionArchitectFabric.LOGGER.warn(ConsoleLogHelper.format("allalia.log.config_load_failed", e.getMessage()));
                return defaultConfig();
            }
        }

        // The legacy JSON is converted by writing it back as TOML through save, and the JSON file
        // stays on disk. Once the TOML file exists, the next load takes the branch above. If save
        // fails it only logs, so the parsed config is still returned and the conversion is
        // repeated on the next load.
        if (Files.exists(jsonPath)) {
            try {
                String json = Files.readString(jsonPath);
                AllaLiaConfig config = parseJson(json);
                save(config);
                return config;
            } catch (IOException e) {
                DimensionArchitectFabric.LOGGER.warn(ConsoleLogHelper.format("allalia.log.config_load_failed", e.getMessage()));
                return defaultConfig();
            }
        }

        // On first run the defaults are written to disk so the user gets an editable file that
        // includes the explanatory comments from toToml.
        AllaLiaConfig defaults = defaultConfig();
        save(defaults);
        return defaults;
    }

    @Override
    public void save(AllaLiaConfig config) {
        Path tomlPath = getTomlPath();
        try {
            // Creates the config folder if it is missing. An IOException from either step is
            // logged rather than thrown, so callers keep the in-memory config even when nothing
            // reached disk.
            Files.createDirectories(tomlPath.getParent());
            Files.writeString(tomlPath, toToml(config));
        } catch (IOException e) {
            DimensionArchitectFabric.LOGGER.error(ConsoleLogHelper.format("allalia.log.config_save_failed", e.getMessage()));
        }
    }

    @Override
    public AllaLiaConfig reload() {
        // There is no cache, so a reload is a full fresh read from disk, including the JSON
        // conversion if the TOML file was removed.
        return load();
    }

    private static AllaLiaConfig defaultConfig() {
        // Required op level per command name. In the config built below, commands start disabled
        // (first CommandConfig argument false) with chat feedback on, the limit is 10 dimensions
        // and mod quota override is allowed. Changing a default here also needs the matching
        // putIfAbsent lines in both parsers.
        Map<String, Integer> opLevels = new HashMap<>();
        opLevels.put("create", 2);
        opLevels.put("delete", 3);
        opLevels.put("tp", 2);
        opLevels.put("list", 1);
        opLevels.put("info", 1);
        opLevels.put("access", 2);
        opLevels.put("reload_config", 4);
        return new AllaLiaConfig(
                new CommandConfig(false, true, opLevels),
                new DimensionLimitsConfig(10, true),
                new VisibilityConfig(false),
                new DebugConfig(true, false),
                new LanguageConfig("en_us")
        );
    }

    /**
     * Builds the TOML text by hand. Only the seven known op_levels keys are written, so any extra
     * key read from a file's op_levels table is dropped on the next save. Adding a command level
     * therefore means updating defaultConfig, this method and both putIfAbsent lists.
     */
    private static String toToml(AllaLiaConfig c) {
        StringBuilder sb = new StringBuilder();
        sb.append("# DimensionArchitect config. Comments in English only.\n\n");

        sb.append("[commands]\n");
        sb.append("# Enable /allalia commands. If false, only reload-config is available.\n");
        sb.append("enabled = ").append(c.getCommands().isEnabled()).append("\n");
        sb.append("chat_feedback = ").append(c.getCommands().isChatFeedback()).append("\n\n");

        sb.append("[commands.op_levels]\n");
        sb.append("create = ").append(c.getCommands().getOpLevel("create")).append("\n");
        sb.append("delete = ").append(c.getCommands().getOpLevel("delete")).append("\n");
        sb.append("tp = ").append(c.getCommands().getOpLevel("tp")).append("\n");
        sb.append("list = ").append(c.getCommands().getOpLevel("list")).append("\n");
        sb.append("info = ").append(c.getCommands().getOpLevel("info")).append("\n");
        sb.append("access = ").append(c.getCommands().getOpLevel("access")).append("\n");
        sb.append("reload_config = ").append(c.getCommands().getOpLevel("reload_config")).append("\n\n");

        sb.append("[dimensions]\n");
        sb.append("# -1 = unlimited. Default: 10\n");
        sb.append("max_simultaneous = ").append(c.getDimensions().getMaxSimultaneous()).append("\n");
        sb.append("allow_mod_quota_override = ").append(c.getDimensions().isAllowModQuotaOverride()).append("\n\n");

        sb.append("[visibility]\n");
        sb.append("allow_cross_mod_visibility = ").append(c.getVisibility().isAllowCrossModVisibility()).append("\n\n");

        sb.append("[debug]\n");
        sb.append("log_operations = ").append(c.getDebug().isLogOperations()).append("\n");
        sb.append("verbose_logging = ").append(c.getDebug().isVerboseLogging()).append("\n");
        sb.append("# In VOID dimension, place a 3x3 platform under the player on tp. Can be disabled by mods.\n");
        sb.append("tp_void_platform = ").append(c.getDebug().isTpVoidPlatform()).append("\n\n");

        sb.append("[language]\n");
        sb.append("# Console/log language. Available: en_us, fr_fr, ar_sa, de_de, es_es, ja_jp, ko_kr, pt_br, ru_ru, zh_cn. Default if invalid: en_us\n");
        // The language string is written as stored and is not validated here; ConsoleLogHelper
        // checks it with LanguageConfig.isValidLocale and falls back to en_us.
        sb.append("console_language = \"").append(c.getLanguage().getConsoleLanguage()).append("\"\n");

        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private static AllaLiaConfig parseToml(String content) {
        // Any syntax error aborts the whole parse with an IllegalArgumentException that lists
        // tomlj's errors, so no field from a malformed file is used.
        TomlParseResult result = Toml.parse(content);
        if (result.hasErrors()) {
            throw new IllegalArgumentException("TOML parse errors: " + result.errors());
        }

        TomlTable commands = result.getTable("commands");
        // Missing values default differently by key. enabled is true only when explicitly true,
        // while chat_feedback is false only when explicitly false. For example, a commands table
        // containing only enabled = true gives enabled true and chatFeedback true, and no table at
        // all gives false and true.
        boolean commandsEnabled = commands != null && Boolean.TRUE.equals(commands.getBoolean("enabled"));
        Boolean chatFb = commands != null ? commands.getBoolean("chat_feedback") : null;
        boolean chatFeedback = chatFb == null || Boolean.TRUE.equals(chatFb);

        Map<String, Integer> opLevels = new HashMap<>();
        if (commands != null) {
            TomlTable opTable = commands.getTable("op_levels");
            if (opTable != null) {
                // Every entry with a long value is kept, including names outside the default list.
                // The putIfAbsent calls below then fill only the standard names still missing, so
                // a file setting delete = 0 keeps 0.
                for (String k : opTable.keySet()) {
                    Long v = opTable.getLong(k);
                    if (v != null) opLevels.put(k, v.intValue());
                }
            }
        }
        opLevels.putIfAbsent("create", 2);
        opLevels.putIfAbsent("delete", 3);
        opLevels.putIfAbsent("tp", 2);
        opLevels.putIfAbsent("list", 1);
        opLevels.putIfAbsent("info", 1);
        opLevels.putIfAbsent("access", 2);
        opLevels.putIfAbsent("reload_config", 4);

        TomlTable dimensions = result.getTable("dimensions");
        Long maxSim = dimensions != null ? dimensions.getLong("max_simultaneous") : null;
        // intValue keeps the low 32 bits, so an out-of-range value such as 4294967297 becomes 1. A
        // missing key gives 10, and the file comment documents -1 as unlimited.
        int maxSimultaneous = maxSim != null ? maxSim.intValue() : 10;
        Boolean allowMod = dimensions != null ? dimensions.getBoolean("allow_mod_quota_override") : null;
        boolean allowModQuotaOverride = allowMod == null || Boolean.TRUE.equals(allowMod);

        TomlTable visibility = result.getTable("visibility");
        boolean allowCrossModVisibility = visibility != null && Boolean.TRUE.equals(visibility.getBoolean("allow_cross_mod_visibility"));

        TomlTable debug = result.getTable("debug");
        Boolean logOps = debug != null ? debug.getBoolean("log_operations") : null;
        // log_operations and tp_void_platform stay on unless explicitly false, while
        // verbose_logging stays off unless explicitly true.
        boolean logOperations = logOps == null || Boolean.TRUE.equals(logOps);
        boolean verboseLogging = debug != null && Boolean.TRUE.equals(debug.getBoolean("verbose_logging"));
        Boolean tpVoid = debug != null ? debug.getBoolean("tp_void_platform") : null;
        boolean tpVoidPlatform = tpVoid == null || Boolean.TRUE.equals(tpVoid);

        TomlTable language = result.getTable("language");
        // A missing language table or key leaves en_us; any other string is passed through
        // unchecked.
        String consoleLanguage = "en_us";
        if (language != null && language.getString("console_language") != null) {
            consoleLanguage = language.getString("console_language");
        }

        return new AllaLiaConfig(
                new CommandConfig(commandsEnabled, chatFeedback, opLevels),
                new DimensionLimitsConfig(maxSimultaneous, allowModQuotaOverride),
                new VisibilityConfig(allowCrossModVisibility),
                new DebugConfig(logOperations, verboseLogging, tpVoidPlatform),
                new LanguageConfig(consoleLanguage)
        );
    }

    private static AllaLiaConfig parseJson(String json) {
        // Reads the legacy JSON layout, which uses the same section and key names as the TOML
        // file, and applies the same per-key defaults as parseToml. Present values are read
        // directly with getAsBoolean, getAsInt or getAsString instead of being compared with
        // Boolean.TRUE.
        JsonObject root = GSON.fromJson(json, JsonObject.class);

        boolean commandsEnabled = root.has("commands") && root.getAsJsonObject("commands").has("enabled")
                ? root.getAsJsonObject("commands").get("enabled").getAsBoolean() : false;
        boolean chatFeedback = !root.has("commands") || !root.getAsJsonObject("commands").has("chat_feedback")
                || root.getAsJsonObject("commands").get("chat_feedback").getAsBoolean();

        Map<String, Integer> opLevels = new HashMap<>();
        if (root.has("commands") && root.getAsJsonObject("commands").has("op_levels")) {
            JsonObject opTable = root.getAsJsonObject("commands").getAsJsonObject("op_levels");
            // As in the TOML path, every op_levels entry is kept before the standard names are
            // filled in.
            opTable.entrySet().forEach(e -> opLevels.put(e.getKey(), e.getValue().getAsInt()));
        }
        opLevels.putIfAbsent("create", 2);
        opLevels.putIfAbsent("delete", 3);
        opLevels.putIfAbsent("tp", 2);
        opLevels.putIfAbsent("list", 1);
        opLevels.putIfAbsent("info", 1);
        opLevels.putIfAbsent("access", 2);
        opLevels.putIfAbsent("reload_config", 4);

        int maxSimultaneous = 10;
        boolean allowModQuotaOverride = true;
        if (root.has("dimensions")) {
            JsonObject dims = root.getAsJsonObject("dimensions");
            // Starts from 10 and true, overwritten only by keys actually present in the dimensions
            // object.
            if (dims.has("max_simultaneous")) maxSimultaneous = dims.get("max_simultaneous").getAsInt();
            if (dims.has("allow_mod_quota_override")) allowModQuotaOverride = dims.get("allow_mod_quota_override").getAsBoolean();
        }

        boolean allowCrossModVisibility = false;
        if (root.has("visibility") && root.getAsJsonObject("visibility").has("allow_cross_mod_visibility")) {
            allowCrossModVisibility = root.getAsJsonObject("visibility").get("allow_cross_mod_visibility").getAsBoolean();
        }

        boolean logOperations = !root.has("debug") || !root.getAsJsonObject("debug").has("log_operations")
                || root.getAsJsonObject("debug").get("log_operations").getAsBoolean();
        boolean verboseLogging = root.has("debug") && root.getAsJsonObject("debug").has("verbose_logging")
                && root.getAsJsonObject("debug").get("verbose_logging").getAsBoolean();
        boolean tpVoidPlatform = !root.has("debug") || !root.getAsJsonObject("debug").has("tp_void_platform")
                || root.getAsJsonObject("debug").get("tp_void_platform").getAsBoolean();

        String consoleLanguage = "en_us";
        if (root.has("language") && root.getAsJsonObject("language").has("console_language")) {
            consoleLanguage = root.getAsJsonObject("language").get("console_language").getAsString();
        }

        return new AllaLiaConfig(
                new CommandConfig(commandsEnabled, chatFeedback, opLevels),
                new DimensionLimitsConfig(maxSimultaneous, allowModQuotaOverride),
                new VisibilityConfig(allowCrossModVisibility),
                new DebugConfig(logOperations, verboseLogging, tpVoidPlatform),
                new LanguageConfig(consoleLanguage)
        );
    }
}
