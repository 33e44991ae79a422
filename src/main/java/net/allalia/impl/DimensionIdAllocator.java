package net.allalia.impl;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.allalia.api.AutoIncrement;

/**
 * Picks a storage id for dimension creation when the caller opted into {@link AutoIncrement}, using a caller-supplied
 * "already exists" predicate.
 */
public final class DimensionIdAllocator {

  /** Cap on suffix attempts. */
  public static final int MAX_ATTEMPTS = 1000;

  private DimensionIdAllocator() {}

  /**
   * Returns {@code storageId} unchanged unless {@code mode} is {@link AutoIncrement#ENABLED} and {@code taken} reports it
   * already exists, in which case it tries {@code "<localId>_2"}, {@code "<localId>_3"}, ... preserving any namespace prefix,
   * until one passes {@code maxLocalLength} / {@code idPattern} checks (when supplied) and isn't itself taken. Gives up and
   * returns {@code storageId} if {@link #MAX_ATTEMPTS} is exhausted.
   */
  public static String allocate(String storageId, AutoIncrement mode, Predicate<String> taken, int maxLocalLength,
      Pattern idPattern) {
    // A blank id is rejected even when auto-increment is off.
    if (storageId == null || storageId.isBlank()) {
      throw new IllegalArgumentException("Expected a dimension id");
    }
    // The id comes back unchanged if auto-increment is off, no predicate is given, or the id is
    // free.
    if (mode != AutoIncrement.ENABLED || taken == null || !taken.test(storageId)) {
      return storageId;
    }

    // Only the first colon splits the id, so for "a:b:c" the local part is "b:c".
    boolean namespaced = storageId.contains(":");
    String ns;
    String local;
    if (namespaced) {
      int colon = storageId.indexOf(':');
      ns = storageId.substring(0, colon);
      local = storageId.substring(colon + 1);
    } else {
      ns = DimensionManagerImpl.NAMESPACE;
      local = storageId;
    }

    // n runs from 2 to MAX_ATTEMPTS + 1, so there are 1000 tries; "mine" yields "mine_2" through
    // "mine_1001". A skipped candidate still uses up a try.
    for (int n = 2; n < MAX_ATTEMPTS + 2; n++) {
      String suffixed = local + "_" + n;
      // Only the local part counts toward maxLocalLength; the namespace prefix does not.
      if (suffixed.length() > maxLocalLength) {
        continue;
      }
      if (idPattern != null && !idPattern.matcher(suffixed).matches()) {
        continue;
      }
      if (!PathSafety.isSafeDimensionLocalId(suffixed)) {
        continue;
      }
      String candidate = namespaced ? ns + ":" + suffixed : suffixed;
      if (!taken.test(candidate)) {
        return candidate;
      }
    }
    // No free suffix found within MAX_ATTEMPTS - fall back to the original id.
    return storageId;
  }

  /**
   * Returns true when the allocated id is still the original one and that id is taken.
   */
  public static boolean stillCollides(String original, String allocated, Predicate<String> taken) {
    // True when allocate fell back to a taken original. This also happens when auto-increment was
    // off and the id is taken.
    return allocated.equals(original) && taken != null && taken.test(original);
  }
}
