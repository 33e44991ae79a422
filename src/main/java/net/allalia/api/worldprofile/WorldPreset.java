/*
 * Names the base world styles a profile can request; WorldProfileBuilder defaults to SURVIVAL.
 */
package net.allalia.api.worldprofile;

public enum WorldPreset {
    SURVIVAL,
    AMPLIFIED,
    SKYBLOCK,
    CAVE,
    CUSTOM
}
