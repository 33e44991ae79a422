package net.allalia.compat;

import net.minecraft.class_2794;
import net.minecraft.class_3754;
import net.minecraft.class_5284;

/**
 * Resolves noise settings for a pending generator, falling back to
 * {@link class_5284#method_44323()} when they cannot be read.
 */
public final class NoiseConfigFallback {
    private NoiseConfigFallback() {
    }

    public static class_5284 resolve(class_2794 pending) {
        // Only the wrapped filter form is inspected. A bare class_3754 also gets the fallback
        // settings.
        if (pending instanceof StructureFilterNoiseChunkGenerator filter) {
            class_3754 noise = filter.getDelegate();
            // A filter with a null delegate falls back as well.
            if (noise != null) {
                return noise.method_41541().comp_349();
            }
        }
        return class_5284.method_44323();
    }
}
