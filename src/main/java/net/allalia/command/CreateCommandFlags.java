/*
 * Parses the whitespace-separated tail of the create command into an immutable set of options,
 * collecting problems as error strings instead of throwing. parse walks the tokens left to right:
 * it sets booleans, reads the following token for --amplify and --ore-multiplier, and records
 * conflicts between opposite flags. The last of two conflicting flags wins, but the conflict is
 * still reported. Callers check hasErrors or errorMessage before using the values, and
 * withNoOceans returns a copy with that one field replaced.
 */
package net.allalia.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Parsed trailing flags for the create command.
 */
public final class CreateCommandFlags {
    public static final String FLAG_NO_OCEANS = "--no-oceans";
    public static final String FLAG_NO_STRUCTURES = "--no-structures";
    public static final String FLAG_WITH_STRUCTURES = "--with-structures";
    public static final String FLAG_AMPLIFY = "--amplify";
    public static final String FLAG_ORE_MULTIPLIER = "--ore-multiplier";
    public static final String FLAG_ISOLATE_INVENTORY = "--isolate-inventory";
    public static final String FLAG_SHARED_INVENTORY = "--shared-inventory";

    private final boolean noOceans;
    /**
     * Tri-state: null means neither structure flag was given, so a caller can keep its default;
     * false and true come from --no-structures and --with-structures.
     */
    private final Boolean structuresFlag;
    private final Float amplify;
    private final Map<String, Float> oreMultipliers;
    /**
     * Also null when neither inventory flag appears; true comes from --isolate-inventory and false
     * from --shared-inventory.
     */
    private final Boolean isolateInventory;
    private final List<String> errors;

    private CreateCommandFlags(
            boolean noOceans,
            Boolean structuresFlag,
            Float amplify,
            Map<String, Float> oreMultipliers,
            Boolean isolateInventory,
            List<String> errors) {
        this.noOceans = noOceans;
                this.structuresFlag = structuresFlag;
        this.amplify = amplify;
        // Map.copyOf and List.copyOf store unmodifiable snapshots, so later changes to the
        // parser's working collections do not reach this instance.
        this.oreMultipliers = Map.copyOf(oreMultipliers);
                this.isolateInventory = isolateInventory;
        this.errors = List.copyOf(errors);
    }

    public boolean noOceans() {
        return noOceans;
    }

        public Boolean structuresFlag() {
        return structuresFlag;
    }

    public Float amplify() {
        return amplify;
    }

    public Map<String, Float> oreMultipliers() {
        return oreMultipliers;
    }

        public Boolean isolateInventory() {
            return isolateInventory;
        }

    public List<String> errors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public CreateCommandFlags withNoOceans(boolean value) {
        // Passes the stored map and list back through the constructor, which copies them again;
        // every other field keeps its value.
        return new CreateCommandFlags(value, structuresFlag, amplify, oreMultipliers, isolateInventory, errors);
    }

    public String errorMessage() {
        // Joins errors in the order they were found, so two errors become "a; b" and no errors
        // give an empty string.
        StringJoiner joiner = new StringJoiner("; ");
        errors.forEach(joiner::add);
        return joiner.toString();
    }

    public static CreateCommandFlags empty() {
        return new CreateCommandFlags(false, null, null, Map.of(), null, List.of());
    }

    /**
     * Parses flags from the greedy argument tail.
     */
    public static CreateCommandFlags parse(String greedy) {
        // Null, empty or all-whitespace input yields no flags and no errors.
        if (greedy == null || greedy.isBlank()) {
            return empty();
        }
        // Trimming first keeps leading whitespace from producing an empty first token, and "\\s+"
        // treats any run of whitespace as a single separator.
        String[] tokens = greedy.trim().split("\\s+");
        boolean noOceans = false;
        Boolean structures = null;
        Float amplify = null;
        Map<String, Float> ores = new LinkedHashMap<>();
        Boolean isolateInventory = null;
        List<String> errors = new ArrayList<>();

        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            switch (token) {
                case FLAG_NO_OCEANS -> noOceans = true;
                case FLAG_NO_STRUCTURES -> {
                    // Boolean.TRUE.equals is null-safe, so the first structure flag finds null and
                    // reports nothing. For example, "--with-structures --no-structures" adds one
                    // error and leaves structures false.
                    if (Boolean.TRUE.equals(structures)) {
                        errors.add("--no-structures conflicts with --with-structures");
                    }
                    structures = false;
                }
                case FLAG_WITH_STRUCTURES -> {
                    if (Boolean.FALSE.equals(structures)) {
                        errors.add("--with-structures conflicts with --no-structures");
                    }
                    structures = true;
                }
                case FLAG_ISOLATE_INVENTORY -> {
                    if (Boolean.FALSE.equals(isolateInventory)) {
                        errors.add("--isolate-inventory conflicts with --shared-inventory");
                    }
                    isolateInventory = true;
                }
                case FLAG_SHARED_INVENTORY -> {
                    if (Boolean.TRUE.equals(isolateInventory)) {
                        errors.add("--shared-inventory conflicts with --isolate-inventory");
                    }
                    isolateInventory = false;
                }
                case FLAG_AMPLIFY -> {
                    // The value must be the next token, so a flag in last position has none.
                    if (i + 1 >= tokens.length) {
                        errors.add("--amplify requires a number");
                    } else {
                        try {
                            // ++i consumes the value token so the loop does not read it as a flag.
                            // On a parse failure, tokens[i] already points at the bad value, so
                            // "--amplify x2" reports "invalid --amplify value: x2".
                            amplify = Float.parseFloat(tokens[++i]);
                        } catch (NumberFormatException e) {
                            errors.add("invalid --amplify value: " + tokens[i]);
                        }
                    }
                }
                case FLAG_ORE_MULTIPLIER -> {
                    if (i + 1 >= tokens.length) {
                        errors.add("--ore-multiplier requires ore=factor");
                    } else {
                        String spec = tokens[++i];
                        int eq = spec.indexOf('=');
                        // Rejects a missing '=', an empty ore name (eq 0) and an empty factor (eq
                        // at the end). "iron=" and "=2" both fail, while "iron=2" splits at index
                        // 4.
                        if (eq <= 0 || eq == spec.length() - 1) {
                            errors.add("invalid --ore-multiplier '" + spec + "' (expected ore=factor)");
                        } else {
                            String ore = normalizeOreId(spec.substring(0, eq));
                            try {
                                float factor = Float.parseFloat(spec.substring(eq + 1));
                                // A repeated ore overwrites its earlier factor. The LinkedHashMap
                                // keeps first-insertion order, but Map.copyOf in the constructor
                                // does not preserve any order.
                                ores.put(ore, factor);
                            } catch (NumberFormatException e) {
                                errors.add("invalid --ore-multiplier factor in '" + spec + "'");
                            }
                        }
                    }
                }
                // Unknown tokens are reported and parsing continues; this includes a stray word
                // after a boolean flag.
                default -> errors.add("unknown create flag: " + token);
            }
        }

        return new CreateCommandFlags(noOceans, structures, amplify, ores, isolateInventory, errors);
    }

    /**
     * A bare name gets the minecraft namespace and an _ore suffix unless it already ends in one,
     * so "Iron" becomes "minecraft:iron_ore" and "gold_ore" becomes "minecraft:gold_ore". An id
     * containing a colon is only trimmed and lowercased, and null or blank input is returned
     * unchanged.
     */
    public static String normalizeOreId(String raw) {
        if (raw == null || raw.isBlank()) {
            return raw;
        }
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (!id.contains(":")) {
            return "minecraft:" + id + (id.endsWith("_ore") ? "" : "_ore");
        }
        return id;
    }
}
