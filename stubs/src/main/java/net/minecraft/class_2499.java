package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// Stand-in for Minecraft's class_2499 (an NBT list): values of one type.
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public byte method_10711() {
        return 9;
    }

    byte elementType() {
        return elements.isEmpty() ? 0 : elements.get(0).method_10711();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        // Any element is accepted here; the game's list throws when the new element's type differs
        // from the type it already holds.
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    public class_2487 method_10602(int index) {
        return elements.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(elements.size());
        for (class_2520 element : elements) {
            element.write(out);
        }
    }

    static class_2499 readList(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            list.elements.add(class_2520.read(type, in));
        }
        return list;
    }
}
