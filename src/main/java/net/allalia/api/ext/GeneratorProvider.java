package net.allalia.api.ext;

import java.util.Optional;

/** Pluggable dimension generation. */
public interface GeneratorProvider {
    /**
     * AllaLiaServices.generators() lists providers highest priority first.
     */
    Optional<GeneratorSpec> provide(GeneratorRequest request);
}
