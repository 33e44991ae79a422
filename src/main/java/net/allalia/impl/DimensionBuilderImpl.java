package net.allalia.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.allalia.AllaLiaMod;
import net.allalia.access.AccessPolicy;
import net.allalia.api.AutoIncrement;
import net.allalia.api.BiomeConfig;
import net.allalia.api.DimensionAlreadyExistsException;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionId;
import net.allalia.api.DimensionLimitReachedException;
import net.allalia.api.MobSpawnConfig;
import net.allalia.api.WorldType;
import net.allalia.api.events.DimensionCreatedEvent;
import net.allalia.api.events.DimensionCreatingEvent;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.GeneratorRequest;
import net.allalia.api.ext.GeneratorSpec;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.config.AllaLiaConfig;
import net.allalia.impl.ext.Extensions;
import net.minecraft.class_1937;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * Fluent builder implementation.
 *
 * <p>{@link #build()} runs dimension creation on the server main thread.
 * When called from another thread, the work is scheduled on the server and
 * the calling thread waits (up to 30 seconds) for the fully constructed
 * {@link DimensionHandleImpl} via a {@link CompletableFuture}.</p>
 */
public final class DimensionBuilderImpl implements DimensionBuilder {

    /**
     * Always holds the storage form of the id; it is replaced by resolveUniqueId when an
     * auto-incremented id is allocated.
     */
    private final MinecraftServer server;
    private String dimensionId;
    private final DimensionManagerImpl manager;

    // Configuration state — sensible defaults applied here
    private WorldType worldType = WorldType.FLAT;
    /**
     * Null means no explicit seed, so the seed allocator picks one; a non-null value is checked
     * against seeds already in use.
     */
    private Long seed = null;
    private BiomeConfig biomeConfig = BiomeConfig.all();
    private MobSpawnConfig mobSpawnConfig = MobSpawnConfig.all();
    private final Map<String, String> gamerules = new HashMap<>();
    private WorldProfile worldProfile = null;
    private AccessPolicy accessPolicy;
    private AutoIncrement autoIncrement = AutoIncrement.DISABLED;
    private boolean suppressCreatedEvent = false;
    /**
     * Null defers to persistence.isolate_player_data in the config at build time.
     */
    private Boolean isolatePlayerData = null;

    // Fabric extension: custom generators (passed via extension method, not part of API interface)
    private class_2794 customChunkGenerator;
    private class_6880<class_2874> customDimensionType;

    /**
     * Creates a new builder for the given server and dimension ID.
     *
     * @param server      the running server
     * @param dimensionId the dimension id to configure
     * @param manager     the dimension manager that owns the builder
     */
    public DimensionBuilderImpl(MinecraftServer server, String dimensionId,
                                DimensionManagerImpl manager) {
        // The id is parsed and normalised to storage form up front, so every later lookup and
        // namespace check uses the same form.
        this.server = server;
        DimensionId parsed = DimensionManagerImpl.parseDimensionId(dimensionId);
        this.dimensionId = DimensionManagerImpl.toStorageId(parsed);
        this.manager = manager;
        // The initial policy comes from the access defaults in the config at construction time,
        // not at build time.
        this.accessPolicy = defaultAccessPolicy();
    }

    private static net.allalia.access.AccessPolicy defaultAccessPolicy() {
        net.allalia.config.AccessDefaultsConfig defaults =
                net.allalia.AllaLiaMod.getConfig().getAccess();
        net.allalia.api.AccessMode mode = defaults.isManagedDefault()
                ? net.allalia.api.AccessMode.MANAGED : net.allalia.api.AccessMode.OPEN;
        return new net.allalia.access.AccessPolicy(mode,
                net.allalia.access.RolePermissionMatrix.matrixFromAccessDefaults(defaults), null);
    }

    @Override
    public DimensionBuilder type(WorldType worldType) {
        this.worldType = worldType;
        return this;
    }

    @Override
    public DimensionBuilder seed(long seed) {
        this.seed = seed;
        return this;
    }

    @Override
    public DimensionBuilder allowedBiomes(List<String> biomeIds) {
        // Null and an empty list both mean every biome is allowed; an empty whitelist is never
        // created.
        this.biomeConfig = (biomeIds == null || biomeIds.isEmpty())
                ? BiomeConfig.all() : BiomeConfig.whitelist(biomeIds);
        return this;
    }

    @Override
    public DimensionBuilder mobSpawn(MobSpawnConfig mobSpawnConfig) {
        // Null resets the setting to allowing all mobs.
        this.mobSpawnConfig = mobSpawnConfig != null ? mobSpawnConfig : MobSpawnConfig.all();
        return this;
    }

    @Override
    public DimensionBuilder gamerule(String key, String value) {
        // Setting the same key twice keeps the last value; the map is copied when the dimension is
        // built.
        this.gamerules.put(key, value);
        return this;
    }

    @Override
    public DimensionBuilder worldProfile(net.allalia.api.worldprofile.WorldProfile worldProfile) {
        this.worldProfile = worldProfile;
        return this;
    }

    @Override
    public DimensionBuilder autoIncrement(AutoIncrement mode) {
        // Null is treated as DISABLED, so a taken id fails instead of being renamed.
        this.autoIncrement = mode != null ? mode : AutoIncrement.DISABLED;
        return this;
    }

    @Override
    public DimensionBuilder isolatePlayerData(boolean isolate) {
        this.isolatePlayerData = isolate;
        return this;
    }

    @Override
    public DimensionBuilder accessMode(net.allalia.api.AccessMode accessMode) {
        // AccessPolicy is rebuilt with the other two fields carried over, so accessMode, owner and
        // permissions can be called in any order.
        this.accessPolicy = new net.allalia.access.AccessPolicy(accessMode,
            this.accessPolicy.getPermissionMatrix(), this.accessPolicy.getOwnerId().orElse(null));
        return this;
    }

    @Override
    public DimensionBuilder owner(java.util.UUID ownerId) {
        this.accessPolicy = new net.allalia.access.AccessPolicy(
            this.accessPolicy.getAccessMode(), this.accessPolicy.getPermissionMatrix(), ownerId);
        return this;
    }

    @Override
    public DimensionBuilder permissions(net.allalia.access.RolePermissionMatrix matrix) {
        // A null matrix falls back to RolePermissionMatrix.defaultMatrix(), not to the
        // config-derived matrix that the constructor used.
        this.accessPolicy = new net.allalia.access.AccessPolicy(
            this.accessPolicy.getAccessMode(),
            matrix != null ? matrix : net.allalia.access.RolePermissionMatrix.defaultMatrix(),
            this.accessPolicy.getOwnerId().orElse(null));
        return this;
    }

    /**
     * Besides skipping the created event, this makes idTaken ignore persisted snapshots and stops
     * doBuild from writing a creating marker.
     */
    DimensionBuilderImpl suppressCreatedEvent() {
        this.suppressCreatedEvent = true;
        return this;
    }

    // ── Fabric extension ──

    /**
     * Sets a custom chunk generator (Fabric extension, not part of the API interface).
     *
     * <p>Required when using {@link WorldType#CUSTOM} or a WorldProfile with the
     * {@code CUSTOM} preset.</p>
     *
     * @param chunkGenerator the chunk generator instance
     * @return this builder, for chaining
     */
    public DimensionBuilderImpl customChunkGenerator(class_2794 chunkGenerator) {
        this.customChunkGenerator = chunkGenerator;
        return this;
    }

    /**
     * Sets the custom dimension type (Fabric extension, not part of the API interface).
     *
     * <p>Required when using {@link WorldType#CUSTOM} or a WorldProfile with the
     * {@code CUSTOM} preset.</p>
     *
     * @param dimensionType the registry entry of the dimension type to use
     * @return this builder, for chaining
     */
    public DimensionBuilderImpl customDimensionType(class_6880<class_2874> dimensionType) {
        this.customDimensionType = dimensionType;
        return this;
    }

    // ── Build ──

    /**
     * Builds the dimension.
     *
     * <p>If called on the server main thread, builds and returns the handle
     * synchronously. If called from another thread, the build is scheduled
     * via {@code server.execute()} and the calling thread blocks on a
     * {@link java.util.concurrent.Future Future} for up to 30 seconds until
     * the dimension has been created.</p>
     *
     * @return a fully initialised handle to the new dimension
     * @throws DimensionAlreadyExistsException if the dimension ID is already
     *                                   taken and no free ID could be allocated
     * @throws IllegalArgumentException  if the dimension ID is malformed or
     *                                   unsafe, or an explicit seed is a
     *                                   rejected duplicate
     * @throws IllegalStateException     if hot creation is disabled, the
     *                                   namespace is not registered, a required
     *                                   WorldProfile or custom generator is
     *                                   missing, or a
     *                                   {@link net.allalia.api.events.DimensionCreatingEvent}
     *                                   handler denies creation
     * @throws DimensionLimitReachedException if quota limits are exceeded
     */
    @Override
    public net.allalia.api.DimensionHandle build() {
        net.allalia.config.AllaLiaConfig config = net.allalia.AllaLiaMod.getConfig();
        if (!config.getApi().isAllowHotCreate()) {
            throw new IllegalStateException(
                    "Hot dimension creation is disabled (api.allow_hot_create=false)");
        }
        // The requested id is validated before any quota check, so a malformed id fails first even
        // when the limit has been reached.
        validateCreationId(config);
        String ns = DimensionManagerImpl.namespaceOf(dimensionId);
        // The allalia namespace is exempt from registration.
        if (config.getDimensions().isRequireRegisterModForApi() && !DimensionManagerImpl.NAMESPACE.equals(ns)
                && DimensionManagerImpl.scopeFor(ns).isEmpty()) {
            throw new IllegalStateException(
                    "Namespace '" + ns + "' is not registered; call registerMod(\""
                            + ns + "\", quota) first (dimensions.require_register_mod_for_api=true)");
        }
        if (!config.getCreation().isAllowWorldTypeFallback() && worldProfile == null
                && worldType != WorldType.CUSTOM) {
            throw new IllegalStateException(
                    "WorldProfile is required when creation.allow_world_type_fallback is false (except CUSTOM)");
        }
        int effectiveCap = net.allalia.registry.QuotaCaps.effectiveGlobalCap(
                config.getDimensions().isAllowModQuotaOverride(),
                config.getDimensions().getMaxSimultaneous(),
                AllaLiaServices.modScopes());
        int loaded = manager.listAllDimensions().size();
        // A negative cap means no global limit; with a cap of 10 and 10 dimensions loaded, the
        // 11th is rejected.
        if (effectiveCap >= 0 && loaded >= effectiveCap) {
            throw new DimensionLimitReachedException(effectiveCap);
        }
        if (config.getDimensions().isAllowModQuotaOverride()) {
            DimensionManagerImpl.scopeFor(ns).ifPresent(scope -> {
                // The per-namespace limit applies only to namespaces that have a registered scope;
                // with a max of 3 and 3 existing, the 4th is rejected.
                if (manager.countByNamespace(ns) >= scope.getMaxDimensions()) {
                    throw new DimensionLimitReachedException(scope.getMaxDimensions());
                }
            });
        }
        // Quotas are checked against the requested id's namespace before any renaming by
        // auto-increment.
        resolveUniqueId(config);
        // The seed is allocated on the calling thread, before any hand-off to the server thread.
        long actualSeed = allocateSeed(config);
        class_5321<class_1937> worldKey = DimensionManagerImpl.createWorldKey(dimensionId);

        // method_18854 reports whether the current thread is the server thread; creating worlds
        // must happen there.
        if (server.method_18854()) {
            return doBuild(worldKey, actualSeed, config);
        } else {
            CompletableFuture<DimensionHandleImpl> future = new CompletableFuture<>();
            // This task is not cancelled if the wait below times out or is interrupted, so the
            // dimension may still be created after the caller has received an exception.
            server.execute(() -> {
                try {
                    future.complete(doBuild(worldKey, actualSeed, config));
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
            });
            try {
                DimensionHandleImpl handle = future.get(30, TimeUnit.SECONDS);
                if (net.allalia.AllaLiaMod.getConfig().isVerboseLogging()) {
                    net.allalia.AllaLiaMod.LOGGER
                        .debug(ConsoleLogHelper.format("allalia.log.dimension_created", dimensionId));
                }
                return handle;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that future.get cleared.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Dimension creation interrupted", e);
            } catch (java.util.concurrent.TimeoutException e) {
                throw new RuntimeException("Dimension creation timed out", e);
            } catch (java.util.concurrent.ExecutionException e) {
                Throwable cause = e.getCause();
                // Unchecked causes are rethrown unwrapped, so off-thread callers see the same
                // exception types as callers on the server thread.
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Loaded dimensions always count as taken; persisted snapshots count only when the created
     * event is not suppressed.
     */
    private boolean idTaken(String id) {
        if (manager.hasDimensionUnfiltered(id)) {
            return true;
        }
        if (suppressCreatedEvent) {
            return false;
        }
        PersistenceManagerImpl persistence = net.allalia.AllaLiaMod.getPersistence();
        return persistence != null && persistence.load(id) != null;
    }

    private void resolveUniqueId(net.allalia.config.AllaLiaConfig config) {
        String requested = dimensionId;
        if (!idTaken(requested)) {
            return;
        }
        // Without ENABLED, any collision is an error, and the id is never changed.
        if (autoIncrement != AutoIncrement.ENABLED) {
            throw new DimensionAlreadyExistsException(requested);
        }
        java.util.regex.Pattern pattern =
                java.util.regex.Pattern.compile(config.getCreation().getIdPattern());
        String allocated = DimensionIdAllocator.allocate(
                requested, AutoIncrement.ENABLED, this::idTaken,
                config.getCreation().getMaxIdLength(), pattern);
        // The allocator's result is checked again, because it can still collide with the requested
        // id when no free id was found.
        if (DimensionIdAllocator.stillCollides(requested, allocated, this::idTaken)) {
            throw new DimensionAlreadyExistsException(requested);
        }
        dimensionId = allocated;
        // The allocated id must pass the same length, pattern and safety rules as a requested id.
        validateCreationId(config);
    }

    private void validateCreationId(net.allalia.config.AllaLiaConfig config) {
        net.allalia.config.CreationConfig creation = config.getCreation();
        net.allalia.config.SafetyConfig safety = config.getSafety();
        String localId = DimensionManagerImpl.toLocalId(dimensionId);
        String ns = DimensionManagerImpl.namespaceOf(dimensionId);
        if (safety.isForbidMinecraftNamespace() && "minecraft".equals(ns)) {
            throw new IllegalArgumentException(
                    "Namespace 'minecraft' is forbidden (safety.forbid_minecraft_namespace)");
        }
        if (!net.allalia.impl.PathSafety.isSafeDimensionLocalId(localId)) {
            throw new IllegalArgumentException("Reserved or unsafe dimension id: " + localId);
        }
        if (localId.length() > creation.getMaxIdLength()) {
            throw new IllegalArgumentException(
                    "Dimension id length " + localId.length()
                            + " exceeds max " + creation.getMaxIdLength());
        }
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(creation.getIdPattern());
        // matches() requires the whole local id to match, not just a prefix.
        if (!pattern.matcher(localId).matches()) {
            throw new IllegalArgumentException(
                    "Dimension id '" + localId + "' does not match pattern " + creation.getIdPattern());
        }
    }

    /**
     * Actual dimension construction — must run on the server main thread.
     */
    private DimensionHandleImpl doBuild(class_5321<class_1937> worldKey, long actualSeed,
                                         net.allalia.config.AllaLiaConfig config) {
        if (net.allalia.AllaLiaMod.getConfig().isVerboseLogging()) {
            net.allalia.AllaLiaMod.LOGGER.info(
                ConsoleLogHelper.format("allalia.log.dobuild",
                    dimensionId, worldType, server.method_18854()));
        }

        // take() reads the thread-local of the thread running doBuild; when build() ran off the
        // server thread, that is the server thread, not the caller's. It also clears the value,
        // even if creation is denied below.
        DimensionCreationContext.Holder creator = DimensionCreationContext.take();
        if (config.getAccess().isOwnerIsCreator() && creator != null && creator.uuid() != null) {
            accessPolicy = new AccessPolicy(accessPolicy.getAccessMode(),
                    accessPolicy.getPermissionMatrix(), creator.uuid());
        }

        // The copy freezes the gamerules, so later builder calls cannot change the config that is
        // stored or used for this dimension.
        Map<String, String> gamerulesCopy = Map.copyOf(gamerules);
        boolean isolateInventory = resolveIsolatePlayerData(config);
        DimensionConfig previewConfig = new DimensionConfig(
            dimensionId, worldType, actualSeed, biomeConfig, mobSpawnConfig, gamerulesCopy, worldProfile,
            accessPolicy, isolateInventory);
        // The creating event fires before any persistence marker is written, so a denial leaves
        // nothing behind to abort.
        if (!AllaLiaEventBus.fireCreating(
                new DimensionCreatingEvent(dimensionId, previewConfig))) {
            throw new IllegalStateException("Dimension creation denied by event handler: " + dimensionId);
        }

        // Default WorldProfile for NORMAL is the SURVIVAL preset
        net.allalia.api.worldprofile.WorldProfile effectiveProfile = worldProfile;
        // NORMAL without a profile always takes the preset path below, which is why the world-type
        // switch has no NORMAL case.
        if (effectiveProfile == null && worldType == WorldType.NORMAL) {
            effectiveProfile = net.allalia.api.worldprofile.WorldProfile.builder()
                    .preset(net.allalia.api.worldprofile.WorldPreset.SURVIVAL)
                    .build();
        }

        PersistenceManagerImpl persistence = net.allalia.AllaLiaMod.getPersistence();
        boolean markedCreating = false;
        if (persistence != null && !suppressCreatedEvent) {
            // The creating marker is written only here, and doBuild is the only place that aborts
            // it, covering any failure in finishBuild.
            persistence.markCreating(dimensionId);
            markedCreating = true;
        }

        try {
            return finishBuild(worldKey, actualSeed, config, creator, gamerulesCopy, effectiveProfile,
                persistence, isolateInventory);
        } catch (RuntimeException | Error e) {
            if (markedCreating && persistence != null) {
                persistence.abortCreating(dimensionId);
            }
            // The original exception is rethrown after aborting, so callers see what finishBuild
            // threw.
            throw e;
        }
    }

    private boolean resolveIsolatePlayerData(net.allalia.config.AllaLiaConfig config) {
        if (isolatePlayerData != null) {
            return isolatePlayerData;
        }
        return config.getPersistence().isIsolatePlayerData();
    }

    private DimensionHandleImpl finishBuild(class_5321<class_1937> worldKey, long actualSeed,
                                              net.allalia.config.AllaLiaConfig config,
                                              DimensionCreationContext.Holder creator,
                                              Map<String, String> gamerulesCopy,
                                              net.allalia.api.worldprofile.WorldProfile effectiveProfile,
                                              PersistenceManagerImpl persistence,
                                              boolean isolateInventory) {
        GeneratorSpec extensionSpec = Extensions.resolveGenerator(
                new GeneratorRequest(dimensionId, presetOf(effectiveProfile),
                    customPresetIdOf(effectiveProfile), actualSeed)).orElse(null);
        if (extensionSpec != null && !extensionSpec.isComplete()) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] GeneratorProvider {} named preset {} without supplying a chunk generator and dimension type; falling back to built-in resolution for {}",
                    extensionSpec.providerId(), extensionSpec.presetId(), dimensionId);
        }

        class_3218 world;
        // Precedence: a complete extension spec, then the effective profile's preset, then the
        // plain world type.
        if (extensionSpec != null && extensionSpec.isComplete()) {
            world = buildFromExtensionSpec(extensionSpec, worldKey, actualSeed,
                    gamerulesCopy, config, effectiveProfile);
        } else
        // Otherwise resolve the profile's preset through PresetResolver.
        if (effectiveProfile != null) {
            PresetResolver.PresetResult presetResult = PresetResolver.resolve(server, effectiveProfile, actualSeed);
            if (presetResult == null) {
                // No built-in resolution: only the CUSTOM preset with a pre-provided generator + type works.
                if (effectiveProfile.getPreset() == net.allalia.api.worldprofile.WorldPreset.CUSTOM
                        && customChunkGenerator != null && customDimensionType != null) {
                    // The profile is layered onto the supplied generator before the rule chain
                    // runs, matching the order used for resolved presets.
                    class_2794 customGen = WorldProfileApplicator.apply(
                            customChunkGenerator, effectiveProfile, server);
                    customGen = applyRuleChain(customGen, actualSeed, effectiveProfile);
                    world = DimensionManagerImpl.createCustomServerWorld(
                            server, worldKey, actualSeed, customGen, customDimensionType, gamerulesCopy, mobSpawnConfig,
                            config);
                } else {
                    throw new IllegalStateException(
                            "WorldProfile CUSTOM requires customChunkGenerator() and customDimensionType() (Fabric extension)");
                }
            } else {
                // Layer the profile onto the resolved generator, then run the rule chain.
                class_2794 resolvedGen = WorldProfileApplicator.apply(
                        presetResult.getChunkGenerator(), effectiveProfile, server, presetResult.getChunkGeneratorSettings()
                );
                resolvedGen = applyRuleChain(resolvedGen, actualSeed, effectiveProfile);
                world = DimensionManagerImpl.createCustomServerWorld(
                        server, worldKey, actualSeed, resolvedGen, presetResult.getDimensionType(),
                        gamerulesCopy, mobSpawnConfig, config);
            }
        } else {
            switch (worldType) {
                case FLAT ->
                    world = DimensionManagerImpl.createFlatServerWorld(server, worldKey, actualSeed, biomeConfig, gamerulesCopy,
                            mobSpawnConfig, config);
                case VOID ->
                    world = DimensionManagerImpl.createVoidServerWorld(server, worldKey, actualSeed, biomeConfig, gamerulesCopy,
                            mobSpawnConfig, config);
                case NETHER ->
                    world = DimensionManagerImpl.createNetherServerWorld(server, worldKey, actualSeed, gamerulesCopy,
                            mobSpawnConfig, config);
                case END ->
                    world = DimensionManagerImpl.createEndServerWorld(server, worldKey, actualSeed, gamerulesCopy, mobSpawnConfig,
                            config);
                case CUSTOM -> {
                    if (customChunkGenerator == null || customDimensionType == null) {
                        throw new IllegalStateException(
                            "CUSTOM world type requires customChunkGenerator() and customDimensionType() (Fabric extension)");
                    }
                    world = DimensionManagerImpl.createCustomServerWorld(
                            server, worldKey, actualSeed, customChunkGenerator, customDimensionType, gamerulesCopy, mobSpawnConfig,
                            config);
                }
                default ->
                    throw new UnsupportedOperationException("Unsupported world type: " + worldType);
            }
        }

        // The stored config keeps the profile as it was given, so a NORMAL dimension that got the
        // default SURVIVAL profile is stored with a null profile.
        DimensionConfig dimensionConfig = new DimensionConfig(
            dimensionId, worldType, actualSeed, biomeConfig, mobSpawnConfig, gamerulesCopy, worldProfile,
            accessPolicy, isolateInventory);
        DimensionHandleImpl handle = new DimensionHandleImpl(dimensionId, dimensionConfig, worldKey, server,
                creator != null ? creator.name() : null, creator != null ? creator.uuid() : null);

        // The spawn is set before the handle is registered or saved, so the persisted snapshot
        // includes it.
        applySpawn(handle, world, actualSeed);

        manager.registerHandle(handle);
        // An owner role is assigned only for managed policies that have an owner, whether it was
        // set explicitly or taken from the creator.
        if (accessPolicy.isManaged() && accessPolicy.getOwnerId().isPresent()) {
            AccessManagerImpl.INSTANCE.setRole(
                    dimensionId, accessPolicy.getOwnerId().get(), net.allalia.access.DimensionRole.OWNER);
        }

        if (persistence != null) {
            persistence.save(handle);
            // The marker is cleared only after the save, so a failing save leaves it set and
            // doBuild aborts it instead.
            persistence.clearCreating(dimensionId);
        }

        // The created event fires last, after registration and persistence, so handlers see a
        // fully registered dimension.
        if (!suppressCreatedEvent) {
            AllaLiaEventBus.fireCreated(new DimensionCreatedEvent(handle));
        }

        if (net.allalia.AllaLiaMod.getConfig().isVerboseLogging()) {
            net.allalia.AllaLiaMod.LOGGER
                .debug(ConsoleLogHelper.format("allalia.log.dimension_created", dimensionId));
        }

        return handle;
    }

    /** Extracts the {@link net.allalia.api.worldprofile.WorldPreset} from a profile
     *  for the extension surface; {@code null} when no profile is attached. */
    private static net.allalia.api.worldprofile.WorldPreset presetOf(
            net.allalia.api.worldprofile.WorldProfile profile) {
        return profile != null ? profile.getPreset() : null;
    }

    /** Packs a profile's third-party hint into the
     *  {@code modId:generatorId} coordinate a {@code GeneratorProvider} resolves;
     *  {@code null} when no hint is attached. */
    private static String customPresetIdOf(net.allalia.api.worldprofile.WorldProfile profile) {
        if (profile != null && profile.getThirdPartyHint() != null) {
            net.allalia.api.worldprofile.ThirdPartyGeneratorHint hint = profile.getThirdPartyHint();
            // For example, mod id "foo" and generator id "bar" give "foo:bar".
            return hint.getModId() + ":" + hint.getGeneratorId();
        }
        return null;
    }

    /**
     * Builds the server world from a complete {@link GeneratorSpec} returned by an external
     * {@code GeneratorProvider}. The provider supplies the {@code chunkGenerator} and
     * {@code dimensionType}; the {@code RuleApplicator} chain still runs on the generator
     * before the world is created.
     */
    private class_3218 buildFromExtensionSpec(GeneratorSpec spec, class_5321<class_1937> worldKey,
                                                long actualSeed, Map<String, String> gamerulesCopy,
                                                AllaLiaConfig config,
                                                net.allalia.api.worldprofile.WorldProfile profileForRules) {
        // The spec exposes its members untyped, so both are type-checked here before any Minecraft
        // API receives them.
        if (!(spec.chunkGenerator() instanceof class_2794 generator)) {
            throw new IllegalStateException(
                    "GeneratorProvider " + spec.providerId()
                            + " returned a chunkGenerator that is not a Minecraft ChunkGenerator: "
                            + spec.chunkGenerator().getClass().getName());
        }
        if (!(spec.dimensionType() instanceof class_6880<?> rawEntry)) {
            throw new IllegalStateException(
                    "GeneratorProvider " + spec.providerId()
                            + " returned a dimensionType that is not a RegistryEntry<DimensionType>: "
                            + spec.dimensionType().getClass().getName());
        }
        // Only the registry-entry type was checked above; its type argument is assumed to be
        // DimensionType.
        @SuppressWarnings("unchecked")
        class_6880<class_2874> dimensionType = (class_6880<class_2874>) rawEntry;
        class_2794 ruled = applyRuleChain(generator, actualSeed, profileForRules);
        AllaLiaMod.LOGGER.info("[allalia] Dimension {} generated by provider {} (preset {})",
                dimensionId, spec.providerId(), spec.presetId());
        return DimensionManagerImpl.createCustomServerWorld(server, worldKey, actualSeed, ruled,
                dimensionType, gamerulesCopy, mobSpawnConfig, config);
    }

    /** Threads the chunk generator through the registered {@code RuleApplicator} chain.
     *  A result that is not a chunk generator is logged and the input generator kept. */
    private class_2794 applyRuleChain(class_2794 generator, long actualSeed,
                                           net.allalia.api.worldprofile.WorldProfile profile) {
        net.allalia.api.ext.GenerationContext context = Extensions.applyRules(
                new net.allalia.impl.ext.GenerationContextImpl(dimensionId, actualSeed, generator),
                profile != null ? profile.getRules() : null);
        Object replaced = context.chunkGenerator();
        // An identity check lets the common no-change case skip the type test.
        if (replaced == generator) {
            return generator;
        }
        if (replaced instanceof class_2794 producedGenerator) {
            return producedGenerator;
        }
        AllaLiaMod.LOGGER.warn(
                "[allalia] RuleApplicator chain returned {} instead of a ChunkGenerator for {}; keeping the built-in generator",
                replaced, dimensionId);
        return generator;
    }

    /**
     * Sets the dimension spawn position and, for skyblock presets, the starter platform.
     *
     * <p>An external {@code SpawnProvider} runs first and owns the spawn position; the
     * skyblock platform is then only built here if no extension built one. Otherwise,
     * skyblock presets spawn on a starter platform at
     * {@code (0, SkyblockPlatformBuilder.spawnY(), 0)}.</p>
     */
    private void applySpawn(DimensionHandleImpl handle, class_3218 world, long actualSeed) {
        net.allalia.api.ext.SpawnRequest request =
                new net.allalia.api.ext.SpawnRequest(dimensionId, actualSeed);
        net.allalia.api.ext.SpawnPoint resolved = Extensions.resolveSpawn(request);
        // A spawn from an extension replaces the built-in skyblock spawn position; the platform is
        // still ensured unless an extension built one.
        if (resolved != null) {
            handle.setSpawnPosition(resolved.x(), resolved.y(), resolved.z());
            if (!Extensions.buildStarterPlatform(request) && isSkyblock()) {
                SkyblockPlatformBuilder.ensurePlatform(world);
            }
            return;
        }
        if (isSkyblock()) {
            handle.setSpawnPosition(0, SkyblockPlatformBuilder.spawnY(), 0);
            SkyblockPlatformBuilder.ensurePlatform(world);
        }
    }

    /** Returns {@code true} when the configured WorldProfile requests the skyblock preset. */
    private boolean isSkyblock() {
        // This checks the profile as configured, not the effective one, which only matters for the
        // default NORMAL profile, and that is never SKYBLOCK.
        return worldProfile != null
                && worldProfile.getPreset() == net.allalia.api.worldprofile.WorldPreset.SKYBLOCK;
    }

    /**
     * Derives a concrete seed for the new dimension.
     *
     * <p>Collects the seeds already in use (optionally the overworld seed, loaded
     * dimensions and persisted dimensions) and hands them to the seed allocator as
     * forbidden values. An explicit seed that is already in use is either rejected
     * or logged, depending on {@code seeds} config.</p>
     *
     * @param config live config snapshot
     * @return seed passed to the new dimension generator
     */
    private long allocateSeed(net.allalia.config.AllaLiaConfig config) {
        net.allalia.config.SeedsConfig seeds = config.getSeeds();
        java.util.Set<Long> forbidden = new java.util.HashSet<>();
        if (seeds.isNeverReuseOverworldSeed()) {
            // Reads the seed of the server's overworld.
            forbidden.add(server.method_30002().method_8412());
        }
        for (net.allalia.api.DimensionHandle h : manager.listAllDimensions()) {
            forbidden.add(h.getConfig().getSeed());
        }
        net.allalia.impl.PersistenceManagerImpl persistence = net.allalia.AllaLiaMod.getPersistence();
        if (persistence != null) {
            // Every persisted snapshot is loaded here, so the cost grows with the number of saved
            // dimensions.
            for (String id : persistence.listPersistedDimensionIds()) {
                net.allalia.persistence.DimensionSnapshot snap = persistence.load(id);
                // A dimension's own snapshot is skipped, so reloading it does not count its seed as used.
                if (snap != null && !id.equals(dimensionId)) {
                    forbidden.add(snap.getConfig().getSeed());
                }
            }
        }
        // A duplicate explicit seed is either rejected or only logged; when it is only logged, it
        // is still passed on to the allocator.
        if (this.seed != null && forbidden.contains(this.seed)) {
            if (seeds.isRejectDuplicateExplicit()) {
                throw new IllegalArgumentException(
                        "Explicit seed " + this.seed + " already used elsewhere (seeds.duplicate_explicit_policy=reject)");
            }
            AllaLiaMod.LOGGER.warn("[allalia] Explicit seed {} already used elsewhere for dimension {}", this.seed, dimensionId);
        }
        // A null explicit seed leaves the allocator free to pick any value outside the forbidden
        // set.
        return Extensions.allocateSeed(this.seed, forbidden);
    }
}
