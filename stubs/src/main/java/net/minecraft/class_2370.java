package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

// Stand-in for Minecraft's class_2370 (a registry held in memory): entries by key, in registration order.
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_5321<T>, class_6880.class_6883<T>> entries = new LinkedHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public class_6880.class_6883<T> register(class_5321<T> entryKey, T value) {
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(entryKey, value);
        // A key registered twice silently replaces its entry here; the game's registry throws
        // instead.
        entries.put(entryKey, entry);
        return entry;
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
        return Optional.ofNullable(entries.get(entryKey));
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_42017() {
        return entries.values().stream();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
