package net.minecraft;

// Stand-in for Minecraft's class_2248 (a kind of block): its id and whether it is a full solid block.
public class class_2248 {
    private final String id;
    private final boolean solid;
    private final class_2680 defaultState;

    public class_2248(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
