package net.allalia.impl.ext;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionPermission;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionHandle;
import net.allalia.api.ext.AccessPolicyProvider;
import net.allalia.api.ext.CommandExtension;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.GenerationContext;
import net.allalia.api.ext.GeneratorProvider;
import net.allalia.api.ext.GeneratorRequest;
import net.allalia.api.ext.GeneratorSpec;
import net.allalia.api.ext.PersistenceBackend;
import net.allalia.api.ext.RuleApplicator;
import net.allalia.api.ext.SeedStrategy;
import net.allalia.api.ext.SpawnPoint;
import net.allalia.api.ext.SpawnRequest;
import net.allalia.api.ext.SpawnResolver;
import net.allalia.api.worldprofile.GenerationRules;
import net.allalia.impl.AccessManagerImpl;
import net.allalia.impl.SeedAllocator;
import net.allalia.persistence.DimensionSnapshot;

/**
 * Central call helpers for the SPI seams.
 *
 * <p>Every consult of an extension goes through here so that:
 * <ul>
 *   <li>there is exactly one place that knows how an empty {@code SPI} slot
 *       falls back to the built-in behaviour;</li>
 *   <li>extension throws are caught and logged, never crashing core code paths.</li>
 * </ul>
 */
public final class Extensions {

    private Extensions() {}

    /** Allocate a seed, deferring to the registered {@link SeedStrategy} if any. */
    public static long allocateSeed(Long explicitSeed, Set<Long> forbidden) {
        SeedStrategy strategy = AllaLiaServices.seedStrategy();
        if (strategy != null) {
            // A throw or a null result falls through to the built-in allocator. A returned seed is
            // not checked against forbidden.
            Long result = guard("SeedStrategy", strategy, () -> strategy.allocate(explicitSeed, forbidden));
            if (result != null) {
                return result;
            }
        }
        return SeedAllocator.allocate(explicitSeed, forbidden);
    }

    /**
     * Walk all registered generator providers; the first non-empty result wins.
     * Returns {@link Optional#empty()} if none of the providers offer a chunk
     * generator.
     */
    public static Optional<GeneratorSpec> resolveGenerator(GeneratorRequest req) {
        for (GeneratorProvider p : AllaLiaServices.generators()) {
            // A throw, a null Optional and an empty Optional all count as no answer. Registration
            // order in generators() decides which provider wins.
            Optional<GeneratorSpec> result = guard("GeneratorProvider", p, () -> p.provide(req));
            if (result != null && result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** Pipe a {@link GenerationContext} through every registered rule applicator. */
    public static GenerationContext applyRules(GenerationContext ctx, GenerationRules rules) {
        GenerationContext current = ctx;
        for (RuleApplicator applicator : AllaLiaServices.ruleApplicators()) {
            // The loop variable changes each pass, so it is copied into a final local for capture
            // by the lambda.
            final GenerationContext input = current;
            GenerationContext next = guard("RuleApplicator", applicator, () -> applicator.apply(input, rules));
            // An applicator that throws or returns null leaves the previous context in place, and
            // the next applicator still runs.
            if (next != null) {
                current = next;
            }
        }
        return current;
    }

    /**
     * Ask the registered {@link AccessPolicyProvider}; if none, or it gives no
     * answer, defer to the built-in {@link AccessManagerImpl}.
     */
    public static boolean checkAccess(UUID player, String dimId, DimensionPermission perm) {
        AccessPolicyProvider provider = AllaLiaServices.accessPolicyProvider();
        if (provider != null) {
            // The handle is resolved only when a provider exists, and it is null if the runtime is
            // not initialised.
            DimensionHandle handle = resolveHandle(dimId);
            Boolean result = guard("AccessPolicyProvider", provider,
                () -> provider.check(player, handle, perm));
            // A provider answer of false is final; only a throw or a null answer reaches the
            // built-in check.
            if (result != null) {
                return result;
            }
        }
        return AccessManagerImpl.INSTANCE.hasPermission(dimId, player, perm);
    }

    /** Resolve spawn point, deferring to the registered {@link SpawnResolver}. */
    public static SpawnPoint resolveSpawn(SpawnRequest req) {
        SpawnResolver resolver = AllaLiaServices.spawnResolver();
        if (resolver == null) {
            return null;
        }
        // Null means either no resolver or a resolver that threw; callers cannot tell which.
        return guard("SpawnResolver", resolver, () -> resolver.resolve(req));
    }

    /**
     * Build a starter platform at the resolver-decided spawn position.
     * Returns {@code true} if the resolver performed the work, {@code false} if
     * there is no resolver or it threw.
     */
    public static boolean buildStarterPlatform(SpawnRequest req) {
        SpawnResolver resolver = AllaLiaServices.spawnResolver();
        if (resolver == null) {
            return false;
        }
        // The void call is wrapped to return TRUE, so a null from guard signals a throw.
        Boolean built = guard("SpawnResolver", resolver, () -> {
            resolver.buildStarterPlatform(req);
            return Boolean.TRUE;
        });
        return built != null;
    }

    /** Contexts that need to register commands consult this list. */
    public static List<CommandExtension> commandExtensions() {
        return AllaLiaServices.commandExtensions();
    }

    /** Mirror a snapshot save through any registered backend. */
    public static void mirrorSave(DimensionSnapshot snap) {
        PersistenceBackend backend = AllaLiaServices.persistenceBackend();
        if (backend == null) return;
        // Backend failures are logged and swallowed, so the caller's own save is never
        // interrupted.
        guard("PersistenceBackend", backend, () -> {
            backend.save(snap);
            return Boolean.TRUE;
        });
    }

    /** Mirror a snapshot delete through any registered backend. */
    public static void mirrorDelete(String dimensionKey) {
        PersistenceBackend backend = AllaLiaServices.persistenceBackend();
        if (backend == null) return;
        guard("PersistenceBackend", backend, () -> {
            backend.delete(dimensionKey);
            return Boolean.TRUE;
        });
    }

    /** Pull a snapshot from the registered backend, or null if unavailable. */
    public static DimensionSnapshot backendLoad(String dimensionKey) {
        PersistenceBackend backend = AllaLiaServices.persistenceBackend();
        if (backend == null) return null;
        Optional<DimensionSnapshot> result = guard("PersistenceBackend", backend,
            () -> backend.load(dimensionKey));
        // A throw, a null Optional or an empty result all yield null.
        return result == null ? null : result.orElse(null);
    }

    // ---------------------------------------------------------------- internals

    private static DimensionHandle resolveHandle(String dimId) {
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        return api == null ? null : api.getDimension(dimId);
    }

    /**
     * Run an extension call, catching and logging any exception.
     * Returns {@code null} when the call raised so callers can binary-test for success.
     */
    private static <T> T guard(String spiName, Object extension, Supplier<T> call) {
        try {
            return call.get();
        } catch (Exception e) {
            AllaLiaMod.LOGGER.warn("[allalia] {} {} threw, falling back to built-in behaviour: {}",
                spiName, extension.getClass().getName(), e.toString());
            return null;
        }
    }
}
