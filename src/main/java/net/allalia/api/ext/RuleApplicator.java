package net.allalia.api.ext;

import net.allalia.api.worldprofile.GenerationRules;

/**
 * Pluggable rule application: applies the given {@link GenerationRules} to a
 * generation context and returns the resulting context.
 */
public interface RuleApplicator {
    /**
     * AllaLiaServices.ruleApplicators() lists these highest priority first.
     */
    GenerationContext apply(GenerationContext context, GenerationRules rules);
}
