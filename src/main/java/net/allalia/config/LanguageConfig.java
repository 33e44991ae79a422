/*
 * Holds the console language. It keeps the given code only when it exactly matches one of ten
 * listed locale codes, and otherwise falls back to en_us.
 */
package net.allalia.config;

public final class LanguageConfig {

    private static final String DEFAULT_CONSOLE_LANGUAGE = "en_us";

    private final String consoleLanguage;

    public LanguageConfig(String consoleLanguage) {
        // Matching is case-sensitive: "fr_fr" is kept, while "FR_FR", null or a blank string
        // becomes en_us.
        this.consoleLanguage = isValidLocale(consoleLanguage) ? consoleLanguage : DEFAULT_CONSOLE_LANGUAGE;
    }

    public String getConsoleLanguage() {
        return consoleLanguage;
    }

    public static final String[] AVAILABLE_LOCALES = {
            "en_us", "fr_fr", "ar_sa", "de_de", "es_es",
            "ja_jp", "ko_kr", "pt_br", "ru_ru", "zh_cn"
    };

    public static boolean isValidLocale(String locale) {
        if (locale == null || locale.isBlank()) return false;
        for (String available : AVAILABLE_LOCALES) {
            if (available.equals(locale)) return true;
        }
        return false;
    }
}
