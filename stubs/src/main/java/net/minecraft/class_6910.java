package net.minecraft;

// Stand-in for Minecraft's class_6910 (a density function): a plain value, see class_6916 for the
// kinds the stand-in has. Nothing samples it, as the stand-in generates no terrain.
public interface class_6910 {
}
