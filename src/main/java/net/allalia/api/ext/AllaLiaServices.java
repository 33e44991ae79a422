/*
 * Process-wide static registry for dimension extensions, open for registration until freeze() is
 * called. Generators, rule applicators and command extensions are kept per kind as entries with a
 * unique id and a priority, and each read returns a fresh list sorted highest priority first.
 * Access policy, spawn resolver, seed strategy and persistence backend are single slots that each
 * registration overwrites. Mod scopes are keyed by namespace with a fixed quota. Every register
 * method passes through ensureOpen, so after freeze() all of them throw IllegalStateException.
 */
package net.allalia.api.ext;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.allalia.registry.ModDimensionScope;

public final class AllaLiaServices {

    /**
     * Once true, every register method and registerMod throw; only resetForTests sets it back to
     * false.
     */
    private static final AtomicBoolean frozen = new AtomicBoolean(false);

    /**
     * Stored in registration order; the getters sort a copy on each read, so the stored order is
     * never changed.
     */
    private static final List<Registered<GeneratorProvider>> generators =
            new CopyOnWriteArrayList<>();
    private static final List<Registered<RuleApplicator>> ruleApplicators =
            new CopyOnWriteArrayList<>();
    /**
     * These slots stay null until their register method runs, and their getters return null until
     * then.
     */
    private static volatile AccessPolicyProvider accessPolicyProvider;
    private static volatile SpawnResolver spawnResolver;
    private static volatile SeedStrategy seedStrategy;
    private static volatile PersistenceBackend persistenceBackend;
    private static final List<Registered<CommandExtension>> commandExtensions =
            new CopyOnWriteArrayList<>();

    /**
     * LinkedHashMap keeps namespaces in first-registration order for modScopes(); the synchronized
     * wrapper runs each putIfAbsent under the map's lock.
     */
    private static final Map<String, ModDimensionScope> modScopes =
            Collections.synchronizedMap(new LinkedHashMap<>());

    private AllaLiaServices() {}

    public static void registerGenerator(String id, GeneratorProvider provider, int priority) {
        register(generators, id, provider, priority);
    }

    public static void registerRuleApplicator(String id, RuleApplicator applicator, int priority) {
        register(ruleApplicators, id, applicator, priority);
    }

    public static void registerAccessPolicyProvider(AccessPolicyProvider provider) {
        ensureOpen();
        // A second registration silently replaces the first; null is rejected with
        // NullPointerException before the slot changes.
        accessPolicyProvider = Objects.requireNonNull(provider, "provider");
    }

    public static void registerSpawnResolver(SpawnResolver resolver) {
        ensureOpen();
        spawnResolver = Objects.requireNonNull(resolver, "resolver");
    }

    public static void registerSeedStrategy(SeedStrategy strategy) {
        ensureOpen();
        seedStrategy = Objects.requireNonNull(strategy, "strategy");
    }

    public static void registerPersistenceBackend(PersistenceBackend backend) {
        ensureOpen();
        persistenceBackend = Objects.requireNonNull(backend, "backend");
    }

    public static void registerCommandExtension(String id, CommandExtension extension, int priority) {
        register(commandExtensions, id, extension, priority);
    }

    public static List<GeneratorProvider> generators() {
        // Stream.sorted is stable, so equal priorities keep registration order: a(5), b(10), c(5)
        // comes out as b, a, c. The result is an unmodifiable list.
        return generators.stream().sorted().map(Registered::value).toList();
    }

    public static List<RuleApplicator> ruleApplicators() {
        return ruleApplicators.stream().sorted().map(Registered::value).toList();
    }

    public static AccessPolicyProvider accessPolicyProvider() {
        return accessPolicyProvider;
    }

    public static SpawnResolver spawnResolver() {
        return spawnResolver;
    }

    public static SeedStrategy seedStrategy() {
        return seedStrategy;
    }

    public static PersistenceBackend persistenceBackend() {
        return persistenceBackend;
    }

    public static List<CommandExtension> commandExtensions() {
        return commandExtensions.stream().sorted().map(Registered::value).toList();
    }

    /**
     * Repeated calls with the same namespace and quota return the first scope instance. For
     * example, ("foo", 3) then ("foo", 5) throws with "(3 vs 5)". A candidate is built on every
     * call, even when it is then discarded.
     */
    public static ModDimensionScope registerMod(String namespace, int maxDimensions) {
        ensureOpen();
        ModDimensionScope candidate = new ModDimensionScope(namespace, maxDimensions);
        ModDimensionScope existing = modScopes.putIfAbsent(namespace, candidate);
        if (existing == null) {
            return candidate;
        }
        if (existing.getMaxDimensions() != maxDimensions) {
            throw new IllegalStateException("Mod already registered with a different quota: " + namespace
                    + " (" + existing.getMaxDimensions() + " vs " + maxDimensions + ")");
        }
        return existing;
    }

    public static Collection<ModDimensionScope> modScopes() {
        // Returns a snapshot copy, so later registrations do not show up in it.
        return List.copyOf(modScopes.values());
    }

    public static void freeze() {
        frozen.set(true);
    }

    public static boolean isFrozen() {
        return frozen.get();
    }

    /**
     * Package-private; clears every list, slot and scope and reopens registration.
     */
    static void resetForTests() {
        frozen.set(false);
        generators.clear();
        ruleApplicators.clear();
        commandExtensions.clear();
        accessPolicyProvider = null;
        spawnResolver = null;
        seedStrategy = null;
        persistenceBackend = null;
        modScopes.clear();
    }

    /**
     * Checks run in order: frozen, then null id or value, then duplicate id. Ids need only be
     * unique within one list, so a generator and a rule applicator may share an id.
     */
    private static <T> void register(List<Registered<T>> target, String id, T value, int priority) {
        ensureOpen();
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(value, "value");
        if (target.stream().anyMatch(r -> r.id().equals(id))) {
            throw new IllegalStateException("Extension already registered: " + id);
        }
        target.add(new Registered<>(id, value, priority));
    }

    private static void ensureOpen() {
        if (frozen.get()) {
            throw new IllegalStateException("Cannot register extensions after server start");
        }
    }

    private record Registered<T>(String id, T value, int priority) implements Comparable<Registered<T>> {
        @Override
        public int compareTo(Registered<T> other) {
            // Operands are reversed so higher priority sorts first: this=10, other=5 gives
            // compare(5, 10) = -1, placing 10 ahead.
            return Integer.compare(other.priority, this.priority);
        }
    }
}
