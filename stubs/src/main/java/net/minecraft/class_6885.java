/*
 * A final class over one fixed list, unlike Minecraft, where this type is an interface with direct
 * and tag-backed lists.
 */
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

// Stand-in for Minecraft's class_6885 (a list of registry entries): only the members the mod calls.
public final class class_6885<T> implements Iterable<class_6880<T>> {
    private final List<class_6880<T>> entries;

    private class_6885(List<class_6880<T>> entries) {
        this.entries = entries;
    }

    public static <T> class_6885<T> method_40242(List<? extends class_6880<T>> entries) {
        return new class_6885<>(List.copyOf(entries));
    }

    public static <T> class_6885<T> method_40246() {
        return new class_6885<>(List.of());
    }

    public Stream<class_6880<T>> method_40239() {
        return entries.stream();
    }

    @Override
    public Iterator<class_6880<T>> iterator() {
        return entries.iterator();
    }
}
