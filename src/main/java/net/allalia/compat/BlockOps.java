/*
 * Two stateless static helpers, each one call chain on the given server world at one position; the
 * private constructor keeps the class from being instantiated.
 */
package net.allalia.compat;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Block reads and writes on a server world.
 */
public final class BlockOps {
    private BlockOps() {
    }

    public static boolean isSolid(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26212(world, pos);
    }

    public static void setBlock(class_3218 world, class_2338 pos, class_2248 block) {
        world.method_8501(pos, block.method_9564());
    }
}
