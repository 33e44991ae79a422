package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Minecraft's class_5485 (a biome's generation settings): its features, one list per
// generation step.
public final class class_5485 {
    private final List<class_6885<class_6796>> features;

    private class_5485(List<class_6885<class_6796>> features) {
        this.features = features;
    }

    public List<class_6885<class_6796>> method_30983() {
        return features;
    }

    /** Builds generation settings feature by feature. */
    public static final class class_7868 {
        private final List<List<class_6880<class_6796>>> steps = new ArrayList<>();

        public class_7868 method_46673(int step, class_6880<class_6796> feature) {
            while (steps.size() <= step) {
                steps.add(new ArrayList<>());
            }
            steps.get(step).add(feature);
            return this;
        }

        public class_5485 method_46671() {
            return new class_5485(steps.stream().map(class_6885::<class_6796>method_40242).toList());
        }
    }
}
