/*
 * Supplies a platform-target query with a fixed answer: getCurrentTarget always returns "fabric".
 */
package architectury_inject_DimensionArchitectAPI_1211_258fbc6256e941f9832f25279141d881_b3154914497c4cadc719d21a6f95547d1d546ead476f38257cb76b25ba289013darchitectdevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
