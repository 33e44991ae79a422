/*
 * Instance-level read interface with the same getters as the static accessors of AllaLiaServices.
 * It declares no register or freeze methods, so holders of it can only read.
 */
package net.allalia.api.ext;

import java.util.Collection;
import java.util.List;

import net.allalia.registry.ModDimensionScope;

/**
 * Same members and types as the static accessors of AllaLiaServices.
 */
public interface ExtensionRegistryView {
    List<GeneratorProvider> generators();
    List<RuleApplicator> ruleApplicators();
    AccessPolicyProvider accessPolicyProvider();
    SpawnResolver spawnResolver();
    SeedStrategy seedStrategy();
    PersistenceBackend persistenceBackend();
    List<CommandExtension> commandExtensions();
    Collection<ModDimensionScope> modScopes();
    boolean isFrozen();
}
