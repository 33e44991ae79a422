package net.minecraft;

import java.util.stream.Stream;

// Stand-in for Minecraft's class_7225 (a read view of one registry) and its nested lookups.
public interface class_7225<T> {
    Stream<class_6880.class_6883<T>> method_42017();

    /** One registry: streams and looks up its entries. */
    interface class_7226<T> extends class_7225<T>, class_7871<T> {
    }

    /** All registries, by registry key. */
    interface class_7874 {
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registry);
    }
}
