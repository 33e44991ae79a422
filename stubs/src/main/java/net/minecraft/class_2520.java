package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Stand-in for Minecraft's class_2520 (one NBT value). Besides compounds (10) and lists (9) the stand-in
// keeps ints (3), floats (5), doubles (6) and strings (8), written in NBT's binary layout.
public interface class_2520 {
    byte method_10711();

    void write(DataOutput out) throws IOException;

    /** An int, float, double or string value. */
    record Value(byte type, Object value) implements class_2520 {
        @Override
        public byte method_10711() {
            return type;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case 3 -> out.writeInt((Integer) value);
                case 5 -> out.writeFloat((Float) value);
                case 6 -> out.writeDouble((Double) value);
                case 8 -> out.writeUTF((String) value);
                default -> throw new IOException("Unknown NBT type " + type);
            }
        }
    }

    static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 3 -> new Value(type, in.readInt());
            case 5 -> new Value(type, in.readFloat());
            case 6 -> new Value(type, in.readDouble());
            case 8 -> new Value(type, in.readUTF());
            case 9 -> class_2499.readList(in);
            case 10 -> class_2487.readCompound(in);
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }
}
