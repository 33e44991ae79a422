/*
 * Namespaced dimension identifier of the form namespace:path, validated on creation so both parts
 * are non-blank and use only lowercase letters, digits, '/', '.', '_' and '-'. fromString defaults
 * a missing namespace to Identity.MOD_ID, and equality and hashing use both parts.
 */
package net.allalia.api;

import java.util.Objects;
import java.util.regex.Pattern;

public final class DimensionId {

    /**
     * The character class excludes ':' and uppercase letters, so neither part can contain a colon.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("^[a-z0-9/._-]+$");
    private static final String DEFAULT_NAMESPACE = Identity.MOD_ID;

    private final String namespace;
    private final String path;

    private DimensionId(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static DimensionId of(String namespace, String path) {
        if (namespace == null || namespace.isBlank()) {
            throw new IllegalArgumentException("namespace must be non-blank");
        }
        if (!PATH_PATTERN.matcher(namespace).matches()) {
            throw new IllegalArgumentException("namespace must match [a-z0-9/._-]: " + namespace);
        }
        if (path == null || path.isBlank()) {
            throw new IllegalArgumentException("path must be non-blank");
        }
        if (!PATH_PATTERN.matcher(path).matches()) {
            throw new IllegalArgumentException("path must match [a-z0-9/._-]: " + path);
        }
        return new DimensionId(namespace, path);
    }

    /**
     * Parses a dimension ID string.
     * <ul>
     *   <li>{@code "foo"}              → {@code allalia:foo}</li>
     *   <li>{@code "myorg:foo"}        → {@code myorg:foo}</li>
     *   <li>{@code "mymod:sub/dim"}    → {@code mymod:sub/dim}</li>
     * </ul>
     */
    public static DimensionId fromString(String id) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("id must be non-blank");
        }
        // Splits at the first colon only: "a:b:c" gives namespace "a" and path "b:c", which the
        // pattern rejects, so at most one colon is accepted.
        int colon = id.indexOf(':');
        if (colon < 0) {
            // Only the no-colon form is trimmed. " foo " gives allalia:foo, but " a:b" fails on
            // the space.
            return of(DEFAULT_NAMESPACE, id.trim());
        }
        // No trim here, and ":foo" gives an empty namespace that fails the blank check.
        return of(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    /**
     * Same value as getPath(), the path without its namespace, so "mymod:sub/dim" yields
     * "sub/dim".
     */
    public String getLocalId() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DimensionId that = (DimensionId) o;
        // Compares both parts, so allalia:foo and other:foo are different IDs.
        return Objects.equals(namespace, that.namespace) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }
}
