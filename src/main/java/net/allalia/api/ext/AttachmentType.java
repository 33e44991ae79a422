package net.allalia.api.ext;

import java.util.function.Function;

/**
 * Typed descriptor for a dimension attachment, stored in the flat
 * {@link DimensionAttachments} string map via explicit serialize/deserialize
 * functions; the {@code id} must be namespaced ({@code modid:key}) and is the
 * map key.
 */
public final class AttachmentType<T> {

    private final String id;
    private final Function<T, String> serializer;
    private final Function<String, T> deserializer;

    public AttachmentType(String id, Function<T, String> serializer, Function<String, T> deserializer) {
        // Checked here so a malformed id fails at construction, not on first use.
        this.id = requireNamespacedId(id);
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    public static <T> AttachmentType<T> of(String id, Function<T, String> serializer, Function<String, T> deserializer) {
        return new AttachmentType<>(id, serializer, deserializer);
    }

    public String id() {
        return id;
    }

    /**
     * DimensionAttachments keeps only this string; get rebuilds the value through deserialize.
     */
    public String serialize(T value) {
        return serializer.apply(value);
    }

    public T deserialize(String raw) {
        return deserializer.apply(raw);
    }

    /**
     * Null or blank throws; otherwise any colon passes, so "a:b" is accepted and "ab" throws.
     */
    static String requireNamespacedId(String id) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("id must be non-blank");
        }
        if (id.indexOf(':') < 0) {
            throw new IllegalArgumentException("attachment id must be namespaced as modid:key, got: " + id);
        }
        return id;
    }
}
