/*
 * Holds command settings: an enabled flag, feedback options, a root op level and a per-command
 * op-level map. The map is copied at construction, so later changes to the caller's map do not
 * show here. Lookups for keys not in the map fall back to level 2.
 */
package net.allalia.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CommandConfig {

    private final boolean enabled;
    private final boolean chatFeedback;
    private final int rootOpLevel;
    private final boolean broadcastSuccessToOps;
    private final Map<String, Integer> opLevels;

    /**
     * Sets rootOpLevel to 1 and broadcastSuccessToOps to false.
     */
    public CommandConfig(boolean enabled, boolean chatFeedback, Map<String, Integer> opLevels) {
        this(enabled, chatFeedback, 1, false, opLevels);
    }

    public CommandConfig(boolean enabled, boolean chatFeedback, int rootOpLevel,
                         boolean broadcastSuccessToOps, Map<String, Integer> opLevels) {
        this.enabled              = enabled;
        this.chatFeedback         = chatFeedback;
        this.rootOpLevel          = rootOpLevel;
        this.broadcastSuccessToOps = broadcastSuccessToOps;
        // Map.copyOf throws a NullPointerException on a null key or value. A null map becomes an
        // empty one, so every lookup then returns 2.
        this.opLevels             = opLevels == null ? Map.of() : Map.copyOf(opLevels);
    }

    public boolean isEnabled()              { return enabled; }
    public boolean isChatFeedback()         { return chatFeedback; }
    public int getRootOpLevel()             { return rootOpLevel; }
    public boolean isBroadcastSuccessToOps(){ return broadcastSuccessToOps; }
    public Map<String, Integer> getOpLevels() { return Collections.unmodifiableMap(opLevels); }

    /**
     * With defaultOpLevels, "list" gives 1 and "reset_config" gives 4. A key not in the map, such
     * as "foo", gives 2.
     */
    public int getOpLevel(String commandKey) {
        return opLevels.getOrDefault(commandKey, 2);
    }

    /**
     * Returns a new mutable HashMap on each call, so a caller may edit it before passing it in
     * without affecting later calls.
     */
    public static Map<String, Integer> defaultOpLevels() {
        Map<String, Integer> m = new HashMap<>();
        m.put("create",        2);
        m.put("delete",        3);
        m.put("tp",            2);
        m.put("list",          1);
        m.put("info",          1);
        m.put("access",        2);
        m.put("load",          2);
        m.put("unload",        3);
        m.put("reload_config", 4);
        m.put("reset_config",  4);
        return m;
    }
}
