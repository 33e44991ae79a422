/*
 * Collects dimension settings through chained setters, then in build checks the quota and
 * duplicate ids, fixes a seed and creates the world through FabricDimensionManager. build calls
 * doBuild directly when server.method_18854() returns true. Otherwise it queues doBuild with
 * server.execute and blocks the caller for up to 30 seconds. doBuild picks a creation path from
 * the world profile, or from the world type when no profile is set. It then records a
 * DimensionConfig, registers a FabricDimensionHandle with the manager and may grant an OWNER role.
 * The builder's mutable fields are read by doBuild at the moment it runs.
 */
package net.allalia.fabric.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.allalia.access.AccessPolicy;
import net.allalia.api.AccessMode;
import net.allalia.api.BiomeConfig;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.MobSpawnConfig;
import net.allalia.api.WorldType;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.config.AllaLiaConfig;
import net.allalia.fabric.DimensionArchitectFabric;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric implementation of DimensionBuilder.
 * Creates dimensions on the server thread (required by Minecraft) and
 * supports chain configuration of dimension settings.
 */
public final class FabricDimensionBuilder implements DimensionBuilder {
    
    private final MinecraftServer server;
    private final String dimensionId;
    private final FabricDimensionManager manager;
    
    private WorldType worldType = WorldType.FLAT;
    /**
     * Stays null until seed() is called; build then draws a SecureRandom value, and that drawn
     * value, not null, is what DimensionConfig records.
     */
    private Long seed = null; // null = random
    private BiomeConfig biomeConfig = BiomeConfig.all();
    private MobSpawnConfig mobSpawnConfig = MobSpawnConfig.all();
    private final Map<String, String> gamerules = new HashMap<>();
    private WorldProfile worldProfile = null;
    /**
     * Starts OPEN with no permission matrix and no owner; the three access setters below each
     * replace this whole object and carry over the parts they do not change.
     */
    private AccessPolicy accessPolicy = new AccessPolicy(AccessMode.OPEN, null, null);
    
    private net.minecraft.class_2794 customChunkGenerator; // Fabric extension
    private net.minecraft.class_6880<net.minecraft.class_2874> customDimensionType; // Fabric extension
    
    public FabricDimensionBuilder(MinecraftServer server, String dimensionId, FabricDimensionManager manager) {
        this.server = server;
        // The id is normalized once here, so the duplicate check, the world key, the
        // DimensionConfig and any owner role all use the same local form.
        this.dimensionId = FabricDimensionManager.toLocalId(dimensionId);
        this.manager = manager;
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
        // A null or empty list means all biomes rather than an empty whitelist; this setting only
        // reaches the FLAT, NORMAL and VOID creation paths.
        this.biomeConfig = (biomeIds == null || biomeIds.isEmpty()) 
                ? BiomeConfig.all() 
                : BiomeConfig.whitelist(biomeIds);
        return this;
    }
    
    @Override
    public DimensionBuilder mobSpawn(MobSpawnConfig mobSpawnConfig) {
        // Passing null resets to MobSpawnConfig.all() instead of storing null.
        this.mobSpawnConfig = mobSpawnConfig != null 
                ? mobSpawnConfig 
                : MobSpawnConfig.all();
        return this;
    }
    
    @Override
    public DimensionBuilder gamerule(String key, String value) {
        // A repeated key overwrites the earlier value; the map is snapshotted only when doBuild
        // runs.
        this.gamerules.put(key, value);
        return this;
    }
    
    @Override
    public DimensionBuilder worldProfile(WorldProfile worldProfile) {
        this.worldProfile = worldProfile;
        return this;
    }

    @Override
    public DimensionBuilder accessMode(net.allalia.api.AccessMode accessMode) {
        // Rebuilding with the current matrix and owner makes the setters order-independent, e.g.
        // owner(u) followed by accessMode(m) still keeps u as owner.
        this.accessPolicy = new net.allalia.access.AccessPolicy(
                accessMode,
                this.accessPolicy.getPermissionMatrix(),
                this.accessPolicy.getOwnerId().orElse(null));
        return this;
    }

    @Override
    public DimensionBuilder owner(java.util.UUID ownerId) {
        this.accessPolicy = new net.allalia.access.AccessPolicy(
                this.accessPolicy.getAccessMode(),
                this.accessPolicy.getPermissionMatrix(),
                ownerId);
        return this;
    }

    @Override
    public DimensionBuilder permissions(
            net.allalia.access.RolePermissionMatrix matrix) {
        // A null matrix becomes defaultMatrix here, whereas accessMode and owner pass along
        // whatever matrix is present, which is null in the starting policy until this is called.
        this.accessPolicy = new net.allalia.access.AccessPolicy(
                this.accessPolicy.getAccessMode(),
                matrix != null ? matrix
                        : net.allalia.access.RolePermissionMatrix.defaultMatrix(),
                this.accessPolicy.getOwnerId().orElse(null));
        return this;
    }

    /**
     * Sets a custom chunk generator (Fabric extension method, not in DimensionBuilder interface).
     *
     * @param chunkGenerator the custom chunk generator
     * @return this builder
     */
    public FabricDimensionBuilder customChunkGenerator(net.minecraft.class_2794 chunkGenerator) {
        // Read only by the CUSTOM world type, or by a world profile whose resolution returns null
        // with preset CUSTOM; both paths also require customDimensionType.
        this.customChunkGenerator = chunkGenerator;
        return this;
    }
    
    /**
     * Sets a custom dimension type (Fabric extension method, not in DimensionBuilder interface).
     *
     * @param dimensionType the custom dimension type holder
     * @return this builder
     */
    public FabricDimensionBuilder customDimensionType(net.minecraft.class_6880<net.minecraft.class_2874> dimensionType) {
        this.customDimensionType = dimensionType;
        return this;
    }
    
    @Override
    public DimensionHandle build() {
        AllaLiaConfig config = DimensionArchitectFabric.getConfig();

        // Pre-flight quota and duplicate validation before any state is created
        int maxSimultaneous = config.getDimensions().getMaxSimultaneous();
        // A negative limit disables the quota; with a limit of 3 and 3 listed dimensions this
        // throws, and a limit of 0 rejects every build.
        if (maxSimultaneous >= 0
                && manager.listDimensions().size() >= maxSimultaneous) {
            throw new net.allalia.api.DimensionLimitReachedException(maxSimultaneous);
        }
        if (manager.hasDimension(dimensionId)) {
            throw new IllegalArgumentException(
                    "Dimension already exists: " + dimensionId);
        }

        // Random seed when none was given
        final long actualSeed = (seed != null) ? seed : new java.security.SecureRandom().nextLong();

        final class_5321<class_1937> worldKey = FabricDimensionManager.createWorldKey(dimensionId);

        // Direct path: doBuild runs on the calling thread and its exceptions propagate unchanged.
        if (server.method_18854()) return doBuild(worldKey, actualSeed, config);

        CompletableFuture<FabricDimensionHandle> future = new CompletableFuture<>();
        server.execute(() -> {
            // Every Throwable is routed into the future so the waiting caller receives it through
            // get.
            try { future.complete(doBuild(worldKey, actualSeed, config)); }
            catch (Throwable t) { future.completeExceptionally(t); }
        });
        try {
            // Waits at most 30 seconds; a TimeoutException becomes a RuntimeException.
            FabricDimensionHandle handle = future.get(30, TimeUnit.SECONDS);
            // Guard verbose log behind config
            if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                DimensionArchitectFabric.LOGGER.debug("Dimension created: {}", dimensionId);
            }
            return handle;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Dimension creation interrupted", e);
        } catch (TimeoutException e) {
            throw new RuntimeException("Dimension creation timed out", e);
        } catch (ExecutionException e) {
            // RuntimeException and Error causes are rethrown as they are, so callers see e.g. the
            // IllegalStateException from doBuild; other causes are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        }
    }

    private FabricDimensionHandle doBuild(class_5321<class_1937> worldKey, long actualSeed,
            AllaLiaConfig config) {

        if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
            DimensionArchitectFabric.LOGGER.info(
                    "[allalia] doBuild: dimensionId={}, worldType={}, worldProfile={}, onServerThread={}",
                    this.dimensionId,
                    this.worldType,
                    this.worldProfile != null ? this.worldProfile.getPreset().name() : "null",
                    this.server.method_18854());
        }

        // Map.copyOf gives an immutable snapshot shared by world creation and DimensionConfig, and
        // throws NullPointerException if any gamerule key or value is null.
        Map<String, String> gamerulesCopy = Map.copyOf(gamerules);

        // A world profile takes precedence: worldType and biomeConfig then play no part in
        // creation, though worldType is still stored in DimensionConfig.
        if (this.worldProfile != null) {
            FabricPresetResolver.FabricPresetResult resolved =
                    FabricPresetResolver.resolve(this.server, this.worldProfile, actualSeed);

            if (resolved == null) {
                // A null resolution is accepted only for preset CUSTOM with both Fabric extensions
                // set; any other preset, or a missing extension, ends the build before any world
                // is created.
                if (this.worldProfile.getPreset() != WorldPreset.CUSTOM
                        || this.customChunkGenerator == null
                        || this.customDimensionType == null) {
                    throw new IllegalStateException(
                            "WorldProfile CUSTOM requires customChunkGenerator() and "
                                    + "customDimensionType() (Fabric extension)");
                }
                // The profile is applied on top of the caller's custom generator, without the
                // generator settings that the resolved path passes.
                net.minecraft.class_2794 customGen = FabricWorldProfileApplicator.apply(
                        this.customChunkGenerator, this.worldProfile, this.server);
                FabricDimensionManager.createCustomServerWorld(
                        this.server, worldKey, actualSeed, customGen, this.customDimensionType,
                        gamerulesCopy, mobSpawnConfig, config);
            } else {
                net.minecraft.class_2794 generator = FabricWorldProfileApplicator.apply(
                        resolved.getChunkGenerator(),
                        this.worldProfile,
                        this.server,
                        resolved.getChunkGeneratorSettings());
                FabricDimensionManager.createCustomServerWorld(
                        this.server, worldKey, actualSeed, generator, resolved.getDimensionType(),
                        gamerulesCopy, mobSpawnConfig, config);
            }
        } else {
            // Without a profile the world type selects the creation method; biomeConfig is passed
            // only to FLAT, NORMAL and VOID.
            switch (this.worldType) {
                case FLAT:
                    FabricDimensionManager.createFlatServerWorld(
                            this.server, worldKey, actualSeed, this.biomeConfig,
                            gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                case NORMAL:
                    FabricDimensionManager.createNormalServerWorld(
                            this.server, worldKey, actualSeed, this.biomeConfig,
                            gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                case VOID:
                    FabricDimensionManager.createVoidServerWorld(
                            this.server, worldKey, actualSeed, this.biomeConfig,
                            gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                case NETHER:
                    FabricDimensionManager.createNetherServerWorld(
                            this.server, worldKey, actualSeed, gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                case END:
                    FabricDimensionManager.createEndServerWorld(
                            this.server, worldKey, actualSeed, gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                case CUSTOM:
                    // Same requirement as the profile fallback: both extension values must be set
                    // before a CUSTOM world is created.
                    if (this.customChunkGenerator == null || this.customDimensionType == null) {
                        throw new IllegalStateException(
                                "CUSTOM world type requires customChunkGenerator() and "
                                        + "customDimensionType() (Fabric extension)");
                    }
                    FabricDimensionManager.createCustomServerWorld(
                            this.server, worldKey, actualSeed,
                            this.customChunkGenerator, this.customDimensionType,
                            gamerulesCopy, this.mobSpawnConfig, config);
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "Unsupported world type: " + this.worldType);
            }
        }

        // Records the effective seed and the gamerule snapshot actually used, plus the final
        // access policy.
        DimensionConfig dimensionConfig = new DimensionConfig(
                this.dimensionId, this.worldType, actualSeed,
                this.biomeConfig, this.mobSpawnConfig, gamerulesCopy,
                this.worldProfile, this.accessPolicy);

        FabricDimensionHandle handle = new FabricDimensionHandle(
                this.dimensionId, dimensionConfig, worldKey, this.server);

        // Registration happens only after world creation returned, so an exception from any
        // creation path leaves no handle in the manager.
        manager.registerHandle(handle);

        // Assign initial OWNER role if access management is active
        if (this.accessPolicy.isManaged() && this.accessPolicy.getOwnerId().isPresent()) {
            FabricAccessManager.INSTANCE.setRole(
                    this.dimensionId, 
                    this.accessPolicy.getOwnerId().get(), 
                    net.allalia.access.DimensionRole.OWNER);
        }

        // Guard verbose log behind config
        if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
            // On the queued path this message can be written twice, once here and once by build
            // after get returns.
            DimensionArchitectFabric.LOGGER.debug("Dimension created: {}", this.dimensionId);
        }

        return handle;
    }
}
