package net.allalia.fabric.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.allalia.impl.AllaLiaServerAccess;
import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Exposes the server internals needed to hot-add and hot-remove dimension
 * worlds. Implemented via {@link AllaLiaServerAccess}.
 */
@Mixin(MinecraftServer.class)
@Implements({
    // The prefix maps the allalia$ methods onto AllaLiaServerAccess, so the server can be
    // cast to that interface.
    @Interface(iface = AllaLiaServerAccess.class, prefix = "allalia$")
})
public abstract class MinecraftServerMixin {

    @Shadow(aliases = "field_4589")
    private Map<class_5321<class_1937>, class_3218> field_4589;

    @Shadow(aliases = "field_23784")
    protected class_32.class_5143 field_23784;

    @Shadow(aliases = "field_17200")
    private Executor field_17200;

    @Unique
    public void allalia$registerWorld(class_5321<class_1937> key, class_3218 world) {
        // Map put replaces any world already under this key, so callers must check for duplicates
        // first.
        this.field_4589.put(key, world);
    }

    @Unique
    public class_32.class_5143 allalia$getSession() {
        return this.field_23784;
    }

    @Unique
    public Executor allalia$getWorkerExecutor() {
        return this.field_17200;
    }

    @Unique
    public boolean allalia$unregisterWorld(class_5321<class_1937> key) {
        // True only if a world was registered under the key, so a second removal returns false.
        return this.field_4589.remove(key) != null;
    }
}
