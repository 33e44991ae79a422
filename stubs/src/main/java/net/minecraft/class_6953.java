package net.minecraft;

// Stand-in for Minecraft's class_6953 (a noise router): its fifteen density functions, in the
// order the mod passes them.
public record class_6953(
        class_6910 comp_414,
        class_6910 comp_415,
        class_6910 comp_416,
        class_6910 comp_417,
        class_6910 comp_420,
        class_6910 comp_539,
        class_6910 comp_484,
        class_6910 comp_423,
        class_6910 comp_424,
        class_6910 comp_485,
        class_6910 comp_486,
        class_6910 comp_487,
        class_6910 comp_428,
        class_6910 comp_429,
        class_6910 comp_430) {
}
