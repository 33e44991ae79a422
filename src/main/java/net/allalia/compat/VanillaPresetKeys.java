/*
 * Groups these keys as static final references in one holder so callers read them through this
 * class; it keeps no other state and cannot be instantiated.
 */
package net.allalia.compat;

import net.minecraft.class_2874;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_7134;

/**
 * Registry keys of the vanilla chunk-generator setting presets and of the
 * overworld, nether and end dimension types.
 */
public final class VanillaPresetKeys {
    /**
     * Each preset constant holds the same key object as the class_5284 field it reads, copied when
     * the class initializes.
     */
    public static final class_5321<class_5284> OVERWORLD = class_5284.field_26355;
    public static final class_5321<class_5284> AMPLIFIED = class_5284.field_26356;
    public static final class_5321<class_5284> NETHER = class_5284.field_26357;
    public static final class_5321<class_5284> END = class_5284.field_26358;
    public static final class_5321<class_5284> CAVE_TALL = class_5284.field_26359;

    /**
     * These keys are typed to class_2874, so the compiler rejects them where a class_5284 settings
     * key is expected.
     */
    public static final class_5321<class_2874> OVERWORLD_TYPE = class_7134.field_37666;
    public static final class_5321<class_2874> NETHER_TYPE = class_7134.field_37667;
    public static final class_5321<class_2874> END_TYPE = class_7134.field_37668;

    private VanillaPresetKeys() {
    }
}
