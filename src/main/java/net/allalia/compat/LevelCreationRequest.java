package net.allalia.compat;

import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3949;
import net.minecraft.class_5268;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_8565;
import net.minecraft.server.MinecraftServer;

/** Inputs for {@link LevelFactory#create}. */
public record LevelCreationRequest(
        MinecraftServer server,
        class_32.class_5143 session,
        class_5268 properties,
        class_5321<class_1937> worldKey,
        class_5363 dimensionOptions,
        long seed,
        class_3949 progressListener,
        class_8565 randomSequences) {
}
