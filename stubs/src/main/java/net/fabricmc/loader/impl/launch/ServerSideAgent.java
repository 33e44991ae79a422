// Stand-in for the Mixin platform agent that Fabric Loader provides: it only names the side.
package net.fabricmc.loader.impl.launch;

import java.util.Collection;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/**
 * Tells Mixin this is the dedicated server (otherwise the side is UNKNOWN, Mixin warns, and a
 * config's "server" mixins are skipped).
 */
public class ServerSideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {

    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return "SERVER";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return null;
    }
}
