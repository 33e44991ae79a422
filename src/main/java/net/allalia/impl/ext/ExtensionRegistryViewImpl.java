package net.allalia.impl.ext;

import java.util.Collection;
import java.util.List;

import net.allalia.api.ext.AccessPolicyProvider;
import net.allalia.api.ext.CommandExtension;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.ExtensionRegistryView;
import net.allalia.api.ext.GeneratorProvider;
import net.allalia.api.ext.PersistenceBackend;
import net.allalia.api.ext.RuleApplicator;
import net.allalia.api.ext.SeedStrategy;
import net.allalia.api.ext.SpawnResolver;
import net.allalia.registry.ModDimensionScope;

/**
 * Read-only {@link ExtensionRegistryView} implementation that delegates every
 * query to {@link AllaLiaServices}. Use {@link #INSTANCE} when callers want
 * a stable, immutable adapter rather than importing the service holder directly.
 */
public final class ExtensionRegistryViewImpl implements ExtensionRegistryView {

    /**
     * Holds no state. Every query reads AllaLiaServices at call time, so results follow
     * whatever is registered then, not at construction.
     */
    public static final ExtensionRegistryViewImpl INSTANCE = new ExtensionRegistryViewImpl();

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private ExtensionRegistryViewImpl() {}

    @Override
    public List<GeneratorProvider> generators() {
        return AllaLiaServices.generators();
    }

    @Override
    public List<RuleApplicator> ruleApplicators() {
        return AllaLiaServices.ruleApplicators();
    }

    @Override
    public AccessPolicyProvider accessPolicyProvider() {
        // Extensions treats a null result from the services holder here as "no provider
        // registered".
        return AllaLiaServices.accessPolicyProvider();
    }

    @Override
    public SpawnResolver spawnResolver() {
        return AllaLiaServices.spawnResolver();
    }

    @Override
    public SeedStrategy seedStrategy() {
        return AllaLiaServices.seedStrategy();
    }

    @Override
    public PersistenceBackend persistenceBackend() {
        return AllaLiaServices.persistenceBackend();
    }

    @Override
    public List<CommandExtension> commandExtensions() {
        return AllaLiaServices.commandExtensions();
    }

    @Override
    public Collection<ModDimensionScope> modScopes() {
        return AllaLiaServices.modScopes();
    }

    @Override
    public boolean isFrozen() {
        // Delegated as-is; this adapter adds no freezing of its own.
        return AllaLiaServices.isFrozen();
    }
}
