package net.minecraft;

import java.util.Optional;

// Stand-in for Minecraft's class_6880 (an entry: a value, with its key when registered).
public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    /** A value that is not registered under any key. */
    static <T> class_6880<T> method_40223(T value) {
        return new class_6880<T>() {
            @Override
            public T comp_349() {
                return value;
            }

            @Override
            public Optional<class_5321<T>> method_40230() {
                return Optional.empty();
            }
        };
    }

    /** A registered entry. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }
    }
}
