package net.minecraft;

// Stand-in for Minecraft's class_6916 (density function helpers): a constant and a product, as
// plain values.
public final class class_6916 {
    private class_6916() {
    }

    public static class_6910 method_40480(double value) {
        return new Constant(value);
    }

    public static class_6910 method_40500(class_6910 a, class_6910 b) {
        return new Mul(a, b);
    }

    public record Constant(double value) implements class_6910 {
    }

    public record Mul(class_6910 a, class_6910 b) implements class_6910 {
    }
}
