package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Minecraft's class_2246 (the game's blocks): the blocks the mod places, and a few more to build with.
public final class class_2246 {
    private static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();

    public static final class_2248 field_10124 = register("air", false);
    public static final class_2248 field_10340 = register("stone", true);
    public static final class_2248 field_10445 = register("cobblestone", true);
    public static final class_2248 field_10336 = register("torch", false);
    public static final class_2248 field_10566 = register("dirt", true);
    public static final class_2248 field_10219 = register("grass_block", true);
    public static final class_2248 field_9987 = register("bedrock", true);
    public static final class_2248 OAK_PLANKS = register("oak_planks", true);
    public static final class_2248 CHEST = register("chest", false);

    private class_2246() {
    }

    private static class_2248 register(String id, boolean solid) {
        class_2248 block = new class_2248("minecraft:" + id, solid);
        BY_ID.put("minecraft:" + id, block);
        return block;
    }

    /** The block with this id ("stone" or "minecraft:stone"), or null. */
    public static class_2248 byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }
}
