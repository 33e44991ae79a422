package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.class_1959;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5485;
import net.minecraft.class_6544;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_6953;
import net.minecraft.class_7059;
import net.minecraft.class_7134;
import net.minecraft.class_7924;
import net.minecraft.class_8197;
import net.minecraft.class_8198;

// Stand-in only, no Minecraft class of this name: fills the stand-in's registries with the vanilla
// worldgen entries the mod looks up (plain values, no real vanilla data), and registers the mods'
// datapack JSON (data/<ns>/<registry path>/<name>.json) for the registries the stand-in can read.
public final class VanillaEntries {
    private static final class_5321<class_2378<class_3195>> STRUCTURES =
            class_5321.method_29180(id("worldgen/structure"));

    /**
     * Twenty names stand in for the much larger vanilla overworld biome list, and registerBiomes
     * gives each one a single climate point rather than vanilla's climate ranges.
     */
    private static final String[] OVERWORLD_BIOMES = {
        "plains", "forest", "desert", "taiga", "savanna", "jungle", "swamp", "snowy_plains", "beach", "river",
        "ocean", "deep_ocean", "frozen_ocean", "deep_frozen_ocean", "cold_ocean", "deep_cold_ocean",
        "lukewarm_ocean", "deep_lukewarm_ocean", "warm_ocean", "deep_warm_ocean"
    };
    private static final String[] NETHER_BIOMES = {
        "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas"
    };
    private static final String[] END_BIOMES = {
        "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens"
    };

    private VanillaEntries() {
    }

    public static void bootstrap(class_5455 registries) {
        class_2370<class_2874> dimensionTypes = registries.getOrCreate(class_7924.field_41241);
        dimensionTypes.register(class_7134.field_37666, new class_2874(-64, 384));
        dimensionTypes.register(class_7134.field_37667, new class_2874(0, 256));
        dimensionTypes.register(class_7134.field_37668, new class_2874(0, 256));

        class_2370<class_5284> noiseSettings = registries.getOrCreate(class_7924.field_41243);
        noiseSettings.register(class_5284.field_26355, noise(-64, 384, "stone", "water", 63, true, true, false));
        noiseSettings.register(class_5284.field_26356, noise(-64, 384, "stone", "water", 63, true, true, false));
        noiseSettings.register(class_5284.field_26357, noise(0, 128, "netherrack", "lava", 32, false, false, true));
        noiseSettings.register(class_5284.field_26358, noise(0, 128, "end_stone", "air", 0, false, false, true));
        noiseSettings.register(class_5284.field_26359, noise(-64, 192, "stone", "water", 32, false, false, true));

        class_2370<class_1959> biomes = registries.getOrCreate(class_7924.field_41236);
        class_2370<class_8197> parameterLists = registries.getOrCreate(class_7924.field_43089);
        parameterLists.register(class_8198.field_42992, new class_8197(registerBiomes(biomes, OVERWORLD_BIOMES)));
        parameterLists.register(class_8198.field_42991, new class_8197(registerBiomes(biomes, NETHER_BIOMES)));
        registerBiomes(biomes, END_BIOMES);

        class_2370<class_3195> structures = registries.getOrCreate(STRUCTURES);
        class_2370<class_7059> sets = registries.getOrCreate(class_7924.field_41248);
        spread(sets, structures, "villages", 34, 8, 10387312, class_6872.SpreadType.LINEAR,
                "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga");
        spread(sets, structures, "desert_pyramids", 32, 8, 14357617, class_6872.SpreadType.LINEAR, "desert_pyramid");
        // Vanilla thins outposts with a frequency of 0.2 and keeps them 10 chunks away from the
        // villages set; here the frequency is 1 and there is no exclusion zone.
        spread(sets, structures, "pillager_outposts", 32, 8, 165745296, class_6872.SpreadType.LINEAR, "pillager_outpost");
        spread(sets, structures, "ocean_monuments", 32, 5, 10387313, class_6872.SpreadType.TRIANGULAR, "monument");
        spread(sets, structures, "woodland_mansions", 80, 20, 10387319, class_6872.SpreadType.TRIANGULAR, "mansion");
        spread(sets, structures, "shipwrecks", 24, 4, 165745295, class_6872.SpreadType.LINEAR,
                "shipwreck", "shipwreck_beached");
        spread(sets, structures, "ruined_portals", 40, 15, 34222645, class_6872.SpreadType.LINEAR, "ruined_portal");
        sets.register(key(class_7924.field_41248, "strongholds"), new class_7059(
                List.of(new class_7059.class_7060(structures.register(key(STRUCTURES, "stronghold"), new class_3195()))),
                new class_6871(new class_2382(0, 0, 0), class_6874.class_7154.DEFAULT, 1.0f, 0, Optional.empty(), 32, 3, 128)));
    }

    /**
     * Registers each mod's data/<id>/dimension_type/*.json and data/<id>/worldgen/noise_settings/*.json
     * under <id>:<name>. Mods are found by their fabric.mod.json, in class-path directories and jars.
     */
    public static void loadModData(class_5455 registries, ClassLoader loader) {
        try {
            Enumeration<URL> manifests = loader.getResources("fabric.mod.json");
            while (manifests.hasMoreElements()) {
                URL manifest = manifests.nextElement();
                String modId;
                try (Reader reader = new InputStreamReader(manifest.openStream(), StandardCharsets.UTF_8)) {
                    modId = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
                }
                if ("jar".equals(manifest.getProtocol())) {
                    String jar = manifest.toString().substring("jar:".length(), manifest.toString().indexOf("!/"));
                    try (FileSystem fs = FileSystems.newFileSystem(Path.of(new URL(jar).toURI()))) {
                        loadRoot(registries, fs.getPath("/"), modId);
                    }
                } else {
                    loadRoot(registries, Path.of(manifest.toURI()).getParent(), modId);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadRoot(class_5455 registries, Path root, String namespace) throws IOException {
        load(registries, class_7924.field_41241, root, namespace, VanillaEntries::readDimensionType);
        load(registries, class_7924.field_41243, root, namespace, VanillaEntries::readNoiseSettings);
    }

    private static <T> void load(class_5455 registries, class_5321<? extends class_2378<T>> registryKey, Path root,
            String namespace, Function<JsonObject, T> reader) throws IOException {
        Path dir = root.resolve("data").resolve(namespace).resolve(registryKey.method_29177().method_12832());
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        }
        class_2370<T> registry = registries.getOrCreate(registryKey);
        for (Path file : files) {
            String relative = dir.relativize(file).toString().replace('\\', '/');
            String name = relative.substring(0, relative.length() - ".json".length());
            JsonObject json;
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(in).getAsJsonObject();
            }
            registry.register(class_5321.method_29179(registryKey, class_2960.method_60655(namespace, name)), reader.apply(json));
        }
    }

    private static class_2874 readDimensionType(JsonObject json) {
        return new class_2874(json.get("min_y").getAsInt(), json.get("height").getAsInt());
    }

    private static class_5284 readNoiseSettings(JsonObject json) {
        JsonObject noise = json.getAsJsonObject("noise");
        JsonObject router = json.getAsJsonObject("noise_router");
        // Unlike vanilla decoding, the list of climate points comes out empty whatever the JSON
        // holds, and a missing field ends in a NullPointerException rather than a reported parse
        // error.
        return new class_5284(
                new class_5284.Shape(noise.get("min_y").getAsInt(), noise.get("height").getAsInt()),
                class_2960.method_60654(json.getAsJsonObject("default_block").get("Name").getAsString()),
                class_2960.method_60654(json.getAsJsonObject("default_fluid").get("Name").getAsString()),
                new class_6953(
                        density(router, "barrier"), density(router, "fluid_level_floodedness"),
                        density(router, "fluid_level_spread"), density(router, "lava"),
                        density(router, "temperature"), density(router, "vegetation"),
                        density(router, "continents"), density(router, "erosion"),
                        density(router, "depth"), density(router, "ridges"),
                        density(router, "initial_density_without_jaggedness"), density(router, "final_density"),
                        density(router, "vein_toggle"), density(router, "vein_ridged"), density(router, "vein_gap")),
                class_2960.method_60654(json.getAsJsonObject("surface_rule").get("type").getAsString()),
                List.of(),
                json.get("sea_level").getAsInt(),
                json.get("disable_mob_generation").getAsBoolean(),
                json.get("aquifers_enabled").getAsBoolean(),
                json.get("ore_veins_enabled").getAsBoolean(),
                json.get("legacy_random_source").getAsBoolean());
    }

    /** A constant router entry; the stand-in reads no other kind of density function and takes them as 0. */
    private static class_6910 density(JsonObject router, String name) {
        JsonElement value = router.get(name);
        boolean number = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
        return class_6916.method_40480(number ? value.getAsDouble() : 0.0);
    }

    private static class_5284 noise(int minY, int height, String block, String fluid, int seaLevel,
            boolean aquifers, boolean oreVeins, boolean legacyRandom) {
        return new class_5284(new class_5284.Shape(minY, height), id(block), id(fluid), class_5284.constantRouter(0.0),
                id("sequence"), List.of(), seaLevel, false, aquifers, oreVeins, legacyRandom);
    }

    /** Registers plain biomes, and gives each a climate point: oceans low in continentalness. */
    private static class_6544.class_6547<class_6880<class_1959>> registerBiomes(class_2370<class_1959> biomes, String[] names) {
        List<Pair<class_6544.class_4762, class_6880<class_1959>>> entries = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Each biome gets empty generation settings, with no features in any step, unlike
            // vanilla biomes.
            class_6880<class_1959> biome = biomes.register(key(class_7924.field_41236, names[i]),
                    new class_1959(new class_5485.class_7868().method_46671()));
            float continentalness = names[i].endsWith("ocean") ? -0.5f : 0.3f;
            class_6544.class_4762 point = new class_6544.class_4762(
                    (i % 5) / 2.0f - 1.0f, (i / 5) / 2.0f - 1.0f, continentalness, 0, 0, 0, 0);
            entries.add(Pair.of(point, biome));
        }
        return new class_6544.class_6547<>(entries);
    }

    private static void spread(class_2370<class_7059> sets, class_2370<class_3195> structures, String name,
            int spacing, int separation, int salt, class_6872.SpreadType spreadType, String... structureNames) {
        List<class_7059.class_7060> members = new ArrayList<>();
        for (String structure : structureNames) {
            members.add(new class_7059.class_7060(structures.register(key(STRUCTURES, structure), new class_3195())));
        }
        sets.register(key(class_7924.field_41248, name), new class_7059(members, new class_6872(new class_2382(0, 0, 0),
                class_6874.class_7154.DEFAULT, 1.0f, salt, Optional.empty(), spacing, separation, spreadType)));
    }

    private static <T> class_5321<T> key(class_5321<? extends class_2378<T>> registry, String path) {
        return class_5321.method_29179(registry, id(path));
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }
}
