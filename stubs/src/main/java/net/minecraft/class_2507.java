package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Stand-in for Minecraft's class_2507 (NBT file reading and writing): a gzip-compressed root compound.
public final class class_2507 {
    private class_2507() {
    }

    /**
     * The tracker is ignored here, whereas the game counts the bytes read against its limit.
     */
    public static class_2487 method_30613(Path file, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) {
                throw new IOException("Root tag must be a compound: " + file);
            }
            in.readUTF();
            return class_2487.readCompound(in);
        }
    }

    public static void method_30614(class_2487 nbt, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            nbt.write(out);
        }
    }
}
