package net.minecraft;

// Stand-in for Minecraft's class_2505 (a limit on the size of NBT read): the stand-in reads without limit.
public final class class_2505 {
    private class_2505() {
    }

    public static class_2505 method_53898() {
        return new class_2505();
    }
}
