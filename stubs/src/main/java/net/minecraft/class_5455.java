package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Minecraft's class_5455 (the server's registries): a map from registry key to registry.
public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2370<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> class_2370<T> getOrCreate(class_5321<? extends class_2378<T>> key) {
        // Registries are created here on first request, whereas Minecraft's server registries are
        // fixed once they are loaded.
        return (class_2370<T>) registries.computeIfAbsent(key, k -> new class_2370<>(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registry) {
        class_2370<?> found = registries.get(registry);
        if (found == null) {
            throw new IllegalStateException("Missing registry: " + registry);
        }
        return (class_7225.class_7226<T>) found;
    }
}
