/*
 * Turns translation keys into console text. It reads the console language from the mod config,
 * loads that locale's JSON file from assets/allalia/lang/ on the classpath once and caches it, and
 * runs the key's string through String.format with the arguments. Lookup falls back from the
 * chosen locale to en_us and then to the key itself. Config, load and format failures each fall
 * back this way rather than throwing.
 */
package net.allalia.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.AllaLiaMod;
import net.allalia.config.AllaLiaConfig;
import net.allalia.config.LanguageConfig;

/**
 * Translates log keys for the server console using the configured console language.
 */
public final class ConsoleLogHelper {

    private static final Gson GSON = new Gson();
    private static final String LANG_PATH = "assets/allalia/lang/";
    private static final String FALLBACK_LOCALE = "en_us";
    /**
     * Parsed language files by locale. A load that returns null stores no entry, so that locale is
     * retried on its next lookup.
     */
    private static final Map<String, JsonObject> LANG_CACHE = new ConcurrentHashMap<>();

    /**
     * Formats a console log message using the configured console language.
     *
     * @param key  translation key
     * @param args format arguments
     * @return formatted message
     */
    public static String format(String key, Object... args) {
        String locale = FALLBACK_LOCALE;
        // Any failure reading the config keeps en_us.
        try {
            AllaLiaConfig cfg = AllaLiaMod.getConfig();
            if (cfg != null && cfg.getLanguage() != null) {
                locale = cfg.getLanguage().getConsoleLanguage();
            }
        } catch (Exception ignored) {
            // use fallback
        }
        return formatWithLocale(locale, key, args);
    }

    /**
     * Formats a console log message for an explicit locale.
     *
     * @param locale locale code (e.g. {@code en_us})
     * @param key    translation key
     * @param args   format arguments
     * @return formatted message
     */
    public static String formatWithLocale(String locale, String key, Object... args) {
        String template = getTemplate(locale, key);
        // With no arguments the template is returned untouched, so a literal % in it is never
        // parsed.
        if (args == null || args.length == 0) {
            return template;
        }
        try {
            // Locale.ROOT keeps number output independent of the JVM default locale. A template
            // whose specifiers don't fit the arguments is returned unformatted.
            return String.format(Locale.ROOT, template, args);
        } catch (Exception ignored) {
            return template;
        }
    }

    private static String getTemplate(String locale, String key) {
        // An unrecognized locale code is replaced before it becomes part of a resource path.
        if (!LanguageConfig.isValidLocale(locale)) {
            locale = FALLBACK_LOCALE;
        }

        JsonObject lang = loadLang(locale);
        if (lang != null && lang.has(key)) {
            JsonElement element = lang.get(key);
            // Only primitive values count; an object or array under the key falls through to the
            // next stage.
            if (element != null && element.isJsonPrimitive()) {
                return element.getAsString();
            }
        }

        if (!FALLBACK_LOCALE.equals(locale)) {
            JsonObject fallback = loadLang(FALLBACK_LOCALE);
            if (fallback != null && fallback.has(key)) {
                JsonElement element = fallback.get(key);
                if (element != null && element.isJsonPrimitive()) {
                    return element.getAsString();
                }
            }
        }

        // A key found in neither file is returned as is, so format("a.b") yields "a.b".
        return key;
    }

    private static JsonObject loadLang(String locale) {
        return LANG_CACHE.computeIfAbsent(locale, ConsoleLogHelper::loadLangFile);
    }

    private static JsonObject loadLangFile(String locale) {
        String path = LANG_PATH + locale + ".json";
        try (Reader reader = new InputStreamReader(
                AllaLiaMod.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            if (reader == null) {
                return null;
            }
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null and is cached as an empty object, so each of its keys
            // falls through to en_us.
            return json != null ? json : new JsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
