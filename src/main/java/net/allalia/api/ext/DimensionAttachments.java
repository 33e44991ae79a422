/*
 * Per-dimension string map of attachments, where typed values pass through their AttachmentType's
 * serializer on the way in and its deserializer on the way out. An optional callback runs after
 * each change.
 */
package net.allalia.api.ext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class DimensionAttachments {

    private final Map<String, String> values;
    /**
     * May be null, in which case changes trigger nothing.
     */
    private final Runnable onMutate;

    public DimensionAttachments() {
        this(null);
    }

    public DimensionAttachments(Runnable onMutate) {
        this.values = new HashMap<>();
        this.onMutate = onMutate;
    }

    public <T> void put(AttachmentType<T> type, T value) {
        // Only the serialized string is stored, so each get deserializes a new value. The callback
        // runs even when the value is unchanged.
        values.put(type.id(), type.serialize(value));
        notifyMutate();
    }

    public <T> Optional<T> get(AttachmentType<T> type) {
        String raw = values.get(type.id());
        if (raw == null) {
            return Optional.empty();
        }
        return Optional.of(type.deserialize(raw));
    }

    public <T> boolean remove(AttachmentType<T> type) {
        return removeRaw(type.id());
    }

    /**
     * A read-only view that reflects later puts and removes.
     */
    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Only null or blank ids are rejected; the modid:key form is not checked. The callback runs
     * as for put.
     */
    public void putRaw(String namespacedId, String serialized) {
        if (namespacedId == null || namespacedId.isBlank()) {
            throw new IllegalArgumentException("id must be non-blank");
        }
        values.put(namespacedId, serialized);
        notifyMutate();
    }

    public Optional<String> getRaw(String namespacedId) {
        return Optional.ofNullable(values.get(namespacedId));
    }

    public boolean removeRaw(String namespacedId) {
        // The callback runs only when a non-null value was actually removed, so removing a missing
        // id is silent.
        boolean removed = values.remove(namespacedId) != null;
        if (removed) {
            notifyMutate();
        }
        return removed;
    }

    public static DimensionAttachments fromMap(Map<String, String> source) {
        // Uses the no-callback constructor, so loading entries never triggers onMutate. Each entry
        // goes through putRaw, so a blank key throws, while a null source yields an empty
        // instance.
        DimensionAttachments attachments = new DimensionAttachments();
        if (source != null) {
            source.forEach(attachments::putRaw);
        }
        return attachments;
    }

    private void notifyMutate() {
        if (onMutate != null) {
            onMutate.run();
        }
    }
}
