package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Minecraft's class_2487 (an NBT compound): named values.
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return 10;
    }

    public void method_10566(String key, class_2520 value) {
        entries.put(key, value);
    }

    public void method_10569(String key, int value) {
        entries.put(key, new Value((byte) 3, value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, new Value((byte) 5, value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, new Value((byte) 6, value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new Value((byte) 8, value));
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n.intValue() : 0;
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n.floatValue() : 0F;
    }

    public double method_10574(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n.doubleValue() : 0D;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }

    /** The list under this key when its elements have the given type, else an empty list. */
    public class_2499 method_10554(String key, int elementType) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 readCompound(DataInput in) throws IOException {
        class_2487 compound = new class_2487();
        byte type;
        // Only tag types 3, 5, 6, 8, 9 and 10 can be read, so a file holding bytes, longs or
        // arrays, which the game reads, fails here with an IOException.
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            compound.entries.put(key, class_2520.read(type, in));
        }
        return compound;
    }
}
