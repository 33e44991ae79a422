package net.minecraft;

import java.util.List;

// Stand-in for Minecraft's class_7059 (a structure set): its structures and their placement.
public record class_7059(List<class_7060> comp_510, class_6874 comp_511) {

    /** A structure in a set. */
    public record class_7060(class_6880<class_3195> comp_512) {
    }
}
