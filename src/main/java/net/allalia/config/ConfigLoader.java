package net.allalia.config;

import java.nio.file.Path;

/**
 * Reads and writes the whole AllaLiaConfig as one object, not section by section.
 */
public interface ConfigLoader {

    AllaLiaConfig load();

    void save(AllaLiaConfig config);

    AllaLiaConfig reload();

    Path resetToDefaults();
}
