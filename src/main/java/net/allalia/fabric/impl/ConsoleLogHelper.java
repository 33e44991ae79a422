package net.allalia.fabric.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.config.AllaLiaConfig;
import net.allalia.config.LanguageConfig;
import net.allalia.fabric.DimensionArchitectFabric;

/**
 * Resolves log/message keys from the mod's lang files (assets/allalia/lang/&lt;locale&gt;.json)
 * for console/server logs. Uses the console language from {@link AllaLiaConfig#getLanguage()}.
 * Fallback: en_us, then the key itself if missing.
 *
 * <p><b>Formatting:</b> Values are passed to {@link String#format(java.util.Locale, String, Object...)}
 * with {@link Locale#ROOT}. Use plain format specifiers such as {@code %d} (int/long), {@code %s} (string),
 * {@code %.2f} (float), etc.</p>
 */
public final class ConsoleLogHelper {

    /**
     * Shared and stateless, so one instance serves every lookup.
     */
    private static final Gson GSON = new Gson();
    private static final String LANG_PATH = "assets/allalia/lang/";
    private static final String FALLBACK_LOCALE = "en_us";

    /**
     * Locale -> parsed lang file. computeIfAbsent stores nothing when the loader returns null, so
     * a locale whose file cannot be read is retried on every lookup instead of being cached as
     * missing.
     */
    private static final Map<String, JsonObject> LANG_CACHE = new ConcurrentHashMap<>();

    /**
     * Resolves {@code key} to a localized template using the config console language, then
     * formats with {@code args} using {@link Locale#ROOT}.
     */
    public static String format(String key, Object... args) {
        // Stays en_us when no config exists yet or reading it throws, so logging works before the
        // config is loaded.
        String locale = FALLBACK_LOCALE;
        try {
            AllaLiaConfig cfg = DimensionArchitectFabric.getConfig();
            if (cfg != null && cfg.getLanguage() != null) {
                locale = cfg.getLanguage().getConsoleLanguage();
            }
        } catch (Exception ignored) {
            // Use fallback
        }
        return formatWithLocale(locale, key, args);
    }

    /**
     * Resolves {@code key} using the given locale. Uses {@link Locale#ROOT}.
     */
    public static String formatWithLocale(String locale, String key, Object... args) {
        String template = getTemplate(locale, key);
        // With no args the template is returned unformatted, so a literal '%' in it is never read
        // as a specifier.
        if (args == null || args.length == 0) {
            return template;
        }
        // Example: template "Created %s (%d)" with args "x", 3 gives "Created x (3)". A template
        // whose specifiers do not match the args is returned raw, so logging never throws.
        try {
            return String.format(Locale.ROOT, template, args);
        } catch (Exception e) {
            return template;
        }
    }

    private static String getTemplate(String locale, String key) {
        // An unknown locale falls straight to en_us, which also skips the second lookup below.
        if (!LanguageConfig.isValidLocale(locale)) {
            locale = FALLBACK_LOCALE;
        }
        JsonObject lang = loadLang(locale);
        if (lang != null && lang.has(key)) {
            JsonElement el = lang.get(key);
            // Only primitive values count; objects or arrays under the key fall through to the
            // fallback.
            if (el != null && el.isJsonPrimitive()) {
                return el.getAsString();
            }
        }
        if (!FALLBACK_LOCALE.equals(locale)) {
            JsonObject fallback = loadLang(FALLBACK_LOCALE);
            if (fallback != null && fallback.has(key)) {
                JsonElement el = fallback.get(key);
                if (el != null && el.isJsonPrimitive()) {
                    return el.getAsString();
                }
            }
        }
        // The key itself is the last resort, so a missing translation still logs something
        // readable.
        return key;
    }

    private static JsonObject loadLang(String locale) {
        return LANG_CACHE.computeIfAbsent(locale, ConsoleLogHelper::loadLangFile);
    }

    private static JsonObject loadLangFile(String locale) {
        String path = LANG_PATH + locale + ".json";
        try {
            try (Reader r = new InputStreamReader(
                    DimensionArchitectFabric.class.getClassLoader().getResourceAsStream(path),
                    StandardCharsets.UTF_8)) {
                if (r == null) return null;
                // Gson returns null for empty input; an empty object is cached so the empty file
                // is not read again.
                JsonObject json = GSON.fromJson(r, JsonObject.class);
                return json != null ? json : new JsonObject();
            }
        } catch (Exception e) {
            // Any read or parse failure yields null, which getTemplate treats as a file without
            // the key.
            return null;
        }
    }
}
