package net.minecraft;

// Stand-in for Minecraft's class_4966 (a column of blocks sampled from a generator): the stand-in
// generates no blocks, so it holds only the column's bottom Y and its surface height.
public final class class_4966 {
    private final int bottomY;
    private final int surfaceY;

    public class_4966(int bottomY, int surfaceY) {
        this.bottomY = bottomY;
        this.surfaceY = surfaceY;
    }

    @Override
    public String toString() {
        return "Column[" + bottomY + ".." + surfaceY + "]";
    }
}
