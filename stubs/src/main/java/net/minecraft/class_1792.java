package net.minecraft;

// Stand-in for Minecraft's class_1792 (a kind of item): its id.
public class class_1792 {
    private final String id;

    public class_1792(String id) {
        this.id = id;
    }

    /** The item with this id: a block's item for a block id, a plain item otherwise. */
    public static class_1792 byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        class_2248 block = class_2246.byId(full);
        return block != null && block != class_2246.field_10124 ? new class_1747(block) : new class_1792(full);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1792 other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
