/*
 * Builds the /allalia Brigadier tree and runs each subcommand against the dimension API,
 * persistence and config. register wires every subcommand, extension nodes included, to an execute
 * method, while registerReloadOnly wires only the two config commands under the same root. Each
 * requires predicate reads the config through AllaLiaMod.getConfig() every time it is evaluated,
 * so a reload changes permission levels and the enabled switch without registering again. The
 * execute methods report through sendChatFeedback and sendChatError, which obey one shared
 * chat-feedback switch. They return 0 on any refusal or caught exception and a positive count
 * otherwise.
 */
package net.allalia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionRole;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.Identity;
import net.allalia.api.WorldType;
import net.allalia.api.ext.CommandExtension;
import net.allalia.api.worldprofile.BiomeGenerationRules;
import net.allalia.api.worldprofile.OreGenerationRules;
import net.allalia.api.worldprofile.StructureGenerationRules;
import net.allalia.api.worldprofile.TerrainGenerationRules;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.api.worldprofile.WorldProfileBuilder;
import net.allalia.config.CommandConfig;
import net.allalia.impl.AccessManagerImpl;
import net.allalia.impl.DimensionHandleImpl;
import net.allalia.impl.DimensionLifecycleService;
import net.allalia.impl.DimensionManagerImpl;
import net.allalia.impl.DimensionSpawnHelper;
import net.allalia.impl.ext.Extensions;
import net.allalia.persistence.DimensionSnapshot;
import net.allalia.platform.PlatformPaths;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Brigadier command tree for {@code /allalia}.
 * All commands require an operator permission level.
 */
public final class AllaLiaCommands {

    // ── Command path components ────────────────────────────────────────────────
    private static final String CMD_CREATE        = "create";
    private static final String CMD_TP            = "tp";
    private static final String CMD_LIST          = "list";
    private static final String CMD_INFO          = "info";
    private static final String CMD_DELETE        = "delete";
    private static final String CMD_UNLOAD        = "unload";
    private static final String CMD_LOAD          = "load";
    /**
     * The literal names use hyphens, but the op-level lookups for these two commands use the keys
     * reload_config and reset_config, so both spellings must stay in step with the config.
     */
    private static final String CMD_RELOAD_CONFIG = "reload-config";
    private static final String CMD_RESET_CONFIG  = "reset-config";
    private static final String CMD_ACCESS        = "access";

    // ── Argument names and flag literals ──────────────────────────────────────
    private static final String ARG_CONFIRM  = "confirm";
    /**
     * Argument names are also the keys passed to StringArgumentType.getString and
     * LongArgumentType.getLong, so the node that declares an argument and the lambda that reads it
     * must use the same constant.
     */
    private static final String ARG_ID       = "id";
    private static final String ARG_TYPE     = "type";
    private static final String ARG_SEED     = "seed";
    private static final String ARG_PLAYER   = "player";
    private static final String ARG_ROLE     = "role";
    private static final String FLAG_PRESET  = "--preset";
    /**
     * These three flags are literal child nodes, not parsed text, so each one is accepted only
     * when typed exactly, in that spelling and in the position its parent node allows.
     */
    private static final String FLAG_FORCE   = "-force";
    private static final String FLAG_ALL     = "-all";
    private static final String FLAG_VERBOSE = "-verbose";
    /**
     * appendCreateOptions reads the type or preset through a caller-chosen name, so ARG_PRESET
     * under --preset and ARG_TYPE in the plain form share the same seed and flags subtree.
     */
    private static final String ARG_PRESET   = "preset";
    /**
     * ARG_FLAGS is a greedy string, so it takes everything left on the line and must stay the last
     * node of every create path.
     */
    private static final String ARG_FLAGS    = "flags";

    // ── Date format for /allalia info ─────────────────────────────────────
    private static final DateTimeFormatter INFO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());

    /** Returns the name of whoever executed the command (player name or source name). */
    private static String getExecutorName(class_2168 source) {
        // A player executor is identified by its own name and any other source by the source's
        // name, so console and command-block runs still get a label in logs and creation records.
        if (source.method_9228() instanceof class_3222 player) {
            // getString() turns the player's name text into the plain string used in log lines and
            // creation attribution.
            return player.method_5477().getString();
        }
        return source.method_9214();
    }

    /**
     * Sends a success chat message, if chat feedback is enabled.
     *
     * @param broadcast if {@code true}, also broadcast to ops when the config allows it;
     *                  if {@code false}, only the source receives it
     */
    private static void sendChatFeedback(class_2168 source, class_2561 message, boolean broadcast) {

        // One switch silences both success and error chat; the LOGGER calls in the execute methods
        // do not depend on it.
        if (!AllaLiaMod.getConfig().getCommands().isChatFeedback()) return;
        // Ops see the message only when the caller asked for a broadcast and the config allows it;
        // list, info and config replies always pass false and stay private.
        boolean toOps = broadcast && AllaLiaMod.getConfig().getCommands().isBroadcastSuccessToOps();
        // The message is wrapped in a supplier lambda, as this call expects, rather than passed
        // directly.
        source.method_9226(() -> message, toOps);
    }

    /**
     * Sends an error chat message.
     * Same global chat-feedback check as success messages.
     */
    private static void sendChatError(class_2168 source, class_2561 message) {
        // Errors use the same chat-feedback switch, so with it off a failed command gives no chat
        // reply and only its 0 return remains.
        if (AllaLiaMod.getConfig().getCommands().isChatFeedback()) {
            source.method_9213(message);
        }
    }

    /**
     * Registers the full {@code /allalia} command tree.
     * All subcommands (list, create, load, unload, tp, info, delete, reload-config, reset-config, access) are registered.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                 net.allalia.config.AllaLiaConfig config) {
        // Every subcommand sits under this root, so a source must pass the root op level and then
        // the subcommand's own level; a low root level does not lower a subcommand's requirement.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247(Identity.COMMAND_ROOT)
                .requires(src -> src.method_9259(liveCommands().getRootOpLevel()));

        // ── /allalia list [-all] ───────────────────────────────────────────────
        root.then(class_2170.method_9247(CMD_LIST)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_LIST)))
                .executes(ctx -> executeList(ctx.getSource(), false))
                .then(class_2170.method_9247(FLAG_ALL)
                .executes(ctx -> executeList(ctx.getSource(), true))));

        // ── /allalia create ────────────────────────────────────────────────────
        //   Forms:
        //     create <id> <type> [seed] [flags...]
        //     create <id> --preset <preset> [seed] [flags...]
        //   <type> may also name a WorldPreset. [flags...] is an optional greedy string
        //   parsed by CreateCommandFlags.
        ArgumentBuilder<class_2168, ?> createType = appendCreateOptions(
                class_2170.method_9244(ARG_TYPE, StringArgumentType.word()), ARG_TYPE);
        // Brigadier tries a literal sibling before a word argument, so input of exactly --preset
        // takes this branch and is not read as a type named --preset.
        LiteralArgumentBuilder<class_2168> createPreset = class_2170.method_9247(FLAG_PRESET)
                .then(appendCreateOptions(
                class_2170.method_9244(ARG_PRESET, StringArgumentType.word()), ARG_PRESET));
        // Both create shapes hang off the same id argument: the next word is either a type or
        // preset name, or the --preset literal followed by the preset name.
        root.then(class_2170.method_9247(CMD_CREATE)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_CREATE)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                .then(createType)
                .then(createPreset)));

        // ── /allalia unload <id> [-force] ──────────────────────────────────────
        root.then(class_2170.method_9247(CMD_UNLOAD)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_UNLOAD)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                        .executes(ctx -> executeUnload(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID), false))
                        .then(class_2170.method_9247(FLAG_FORCE)
                                .executes(ctx -> executeUnload(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID), true)))));

        // ── /allalia load <id> ─────────────────────────────────────────────────
        root.then(class_2170.method_9247(CMD_LOAD)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_LOAD)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                        .executes(ctx -> executeLoad(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID)))));

        // ── /allalia tp <id> ───────────────────────────────────────────────────
        root.then(class_2170.method_9247(CMD_TP)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_TP)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                .executes(ctx -> executeTp(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID)))));

        // ── /allalia info <id> [-verbose] ──────────────────────────────────────
        root.then(class_2170.method_9247(CMD_INFO)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_INFO)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                        .executes(ctx -> executeInfo(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID),
                                AllaLiaMod.getConfig().getInspection().isInfoVerboseDefault()))
                        .then(class_2170.method_9247(FLAG_VERBOSE)
                                .executes(ctx -> executeInfo(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID), true)))));

        // ── /allalia delete <id> ───────────────────────────────────────────────
        root.then(class_2170.method_9247(CMD_DELETE)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_DELETE)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                .executes(ctx -> executeDelete(ctx.getSource(), StringArgumentType.getString(ctx, ARG_ID)))));

        // ── /allalia reload-config ─────────────────────────────────────────────
        root.then(class_2170.method_9247(CMD_RELOAD_CONFIG)
                .requires(src -> src.method_9259(liveCommands().getOpLevel("reload_config")))
                .executes(ctx -> executeReloadConfig(ctx.getSource())));

        // ── /allalia reset-config [confirm] ────────────────────────────────────
        //   - Without confirm : prints a warning and a hint, no side effect.
        //   - With `confirm`  : resets the config file.
        root.then(class_2170.method_9247(CMD_RESET_CONFIG)
                .requires(src -> src.method_9259(liveCommands().getOpLevel("reset_config")))
                .executes(ctx -> executeResetConfig(ctx.getSource(), false))
                .then(class_2170.method_9247(ARG_CONFIRM)
                .executes(ctx -> executeResetConfig(ctx.getSource(), true))));

        // ── /allalia access <id> <player> <role> ───────────────────────────────
        root.then(class_2170.method_9247(CMD_ACCESS)
                .requires(src -> commandsEnabled() && src.method_9259(liveCommands().getOpLevel(CMD_ACCESS)))
                .then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
                .then(class_2170.method_9244(ARG_PLAYER, class_2186.method_9305())
                .then(class_2170.method_9244(ARG_ROLE, StringArgumentType.word())
                        .executes(ctx -> executeAccess(ctx.getSource(),
                                StringArgumentType.getString(ctx, ARG_ID),
                                class_2186.method_9315(ctx, ARG_PLAYER),
                                StringArgumentType.getString(ctx, ARG_ROLE)))))));

        // ── Mod-registered CommandExtensions ────────────────────────────────────
        registerExtensionCommands(root);

        // The root is registered only after the extension nodes have been attached, so they become
        // part of the same /allalia tree.
        dispatcher.register(root);
    }

    /**
     * This is re-read on each requires check; reload-config and reset-config do not call it, so
     * those two stay usable while commands are disabled.
     */
    private static boolean commandsEnabled() {
        return AllaLiaMod.getConfig().getCommands().isEnabled();
    }

    /**
     * The command section is fetched again on every call instead of being captured at
     * registration, so predicates follow the most recent reload.
     */
    private static CommandConfig liveCommands() {
        return AllaLiaMod.getConfig().getCommands();
    }

    /**
     * Builds the trailing portion of the `create` command tree shared by every
     * form (optional seed, optional flags). {@code typeArgName} names the argument
     * that holds the type or preset.
     */
    private static ArgumentBuilder<class_2168, ?> appendCreateOptions(
            com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, String> typeNode,
            String typeArgName) {
        // Form 1 : <type>
        typeNode.executes(ctx -> executeCreate(ctx.getSource(),
                StringArgumentType.getString(ctx, ARG_ID),
                StringArgumentType.getString(ctx, typeArgName),
                null,
                net.allalia.command.CreateCommandFlags.empty()));

        // Form 3 & 4 : <type> <seed> [flags...]
        // Registered before form 2: where both read the rest of the line, Brigadier takes the
        // first child, so a number is the seed and not a flag.
        typeNode.then(class_2170.method_9244(ARG_SEED, com.mojang.brigadier.arguments.LongArgumentType.longArg())
                .executes(ctx -> executeCreate(ctx.getSource(),
                        StringArgumentType.getString(ctx, ARG_ID),
                        StringArgumentType.getString(ctx, typeArgName),
                        com.mojang.brigadier.arguments.LongArgumentType.getLong(ctx, ARG_SEED),
                        net.allalia.command.CreateCommandFlags.empty()))
                .then(createFlagsArgument(typeArgName, true)));

        // Form 2 : <type> [flags...]
        typeNode.then(createFlagsArgument(typeArgName, false));
        // The same typeNode is returned after being given an executes and two children, seed first
        // and flags second, which is the order the seed-before-flags rule depends on.
        return typeNode;
    }

    /**
     * Builds the optional greedy `flags` argument node shared by create forms.
     * Tab-completion suggests the flag tokens.
     */
    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, String> createFlagsArgument(
            String typeArgName, boolean hasSeed) {
        // hasSeed picks whether the executes lambda reads ARG_SEED, because the flags node is
        // built twice, once under the seed node and once directly under the type node, and only
        // the first path has a seed argument to read.
        return class_2170.method_9244(ARG_FLAGS,
                        com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                .suggests((ctx, builder) -> {
                    // The text typed so far is lower-cased with Locale.ROOT, so suggestion
                    // matching does not depend on the case the player used.
                    String remaining = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
                    // Five flag tokens are offered for completion; the list sets what is
                    // suggested, while CreateCommandFlags.parse decides what is accepted.
                    for (String flag : java.util.List.of(
                            CreateCommandFlags.FLAG_NO_OCEANS,
                            CreateCommandFlags.FLAG_NO_STRUCTURES,
                            CreateCommandFlags.FLAG_WITH_STRUCTURES,
                            CreateCommandFlags.FLAG_AMPLIFY,
                            CreateCommandFlags.FLAG_ORE_MULTIPLIER)) {
                        // The whole remaining text, not only its last word, is tested as a prefix
                        // of each flag; blank input suggests all five.
                        if (flag.startsWith(remaining) || remaining.isBlank()) builder.suggest(flag);
                    }
                    // buildFuture hands the collected suggestions back to Brigadier as a completed
                    // future.
                    return builder.buildFuture();
                })
                .executes(ctx -> executeCreate(ctx.getSource(),
                        StringArgumentType.getString(ctx, ARG_ID),
                        StringArgumentType.getString(ctx, typeArgName),
                        hasSeed ? com.mojang.brigadier.arguments.LongArgumentType.getLong(ctx, ARG_SEED) : null,
                        net.allalia.command.CreateCommandFlags.parse(StringArgumentType.getString(ctx, ARG_FLAGS))));
    }

    /**
     * Each registered CommandExtension gets its own literal node under the root, guarded by the
     * extension's own op level.
     */
    private static void registerExtensionCommands(LiteralArgumentBuilder<class_2168> root) {
        for (CommandExtension extension : Extensions.commandExtensions()) {
            // The try sits inside the loop, so one extension that throws is skipped and logged
            // while the remaining ones still register.
            try {
                String id = extension.id();
                // A null or blank id would give an unusable literal, so such an extension is
                // skipped with a warning before any node is built.
                if (id == null || id.isBlank()) {
                    AllaLiaMod.LOGGER.warn("[allalia] CommandExtension {} has a blank id, skipped", extension.getClass().getName());
                    continue;
                }
                // Colons in the id become dots, so an id such as demo:stats is typed as /allalia
                // demo.stats; this node checks requiredOpLevel and not commandsEnabled, so
                // extension commands stay available while the built-in ones are disabled.
                var node = class_2170.method_9247(id.replace(':', '.'))
                        .requires(src -> src.method_9259(extension.requiredOpLevel()));
                // The extension fills the node through the bridge before the node is attached, so
                // an exception thrown here leaves the root without a half-built child.
                extension.register(new CommandRegistrationBridge(node));
                // The node is attached only after register has returned normally.
                root.then(node);
            } catch (Exception e) {
                // Only e.toString() is logged here, with no stack trace, so the log shows the
                // exception type and message but not where it was thrown.
                AllaLiaMod.LOGGER.warn("[allalia] CommandExtension {} failed to register, skipped: {}", extension.getClass().getName(), e.toString());
            }
        }
    }

    /**
     * Registers a reduced command tree.
     * Only `reload-config` and `reset-config` are available.
     */
    public static void registerReloadOnly(CommandDispatcher<class_2168> dispatcher,
                                           net.allalia.config.AllaLiaConfig config) {
        // The reduced tree uses the same root literal and root op-level check as register.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247(Identity.COMMAND_ROOT)
                .requires(src -> src.method_9259(liveCommands().getRootOpLevel()));

        // This node matches the reload-config node in register; a change to one has to be copied
        // to the other.
        root.then(class_2170.method_9247(CMD_RELOAD_CONFIG)
                .requires(src -> src.method_9259(liveCommands().getOpLevel("reload_config")))
                .executes(ctx -> executeReloadConfig(ctx.getSource())));
        // This is the same two-step reset-config node as in register, with the confirm literal as
        // the only path that resets.
        root.then(class_2170.method_9247(CMD_RESET_CONFIG)
                .requires(src -> src.method_9259(liveCommands().getOpLevel("reset_config")))
                .executes(ctx -> executeResetConfig(ctx.getSource(), false))
                .then(class_2170.method_9247(ARG_CONFIRM)
                        .executes(ctx -> executeResetConfig(ctx.getSource(), true))));

        // Only these two config commands are registered here; no dimension commands or extension
        // nodes are attached.
        dispatcher.register(root);
    }

    // ── /allalia list ──────────────────────────────────────────────────────────

    private static int executeList(class_2168 source, boolean includeAll) {
        try {
            // The live API instance is fetched on each run rather than cached in this class.
            DimensionArchitect api = DimensionArchitectRuntime.get();
            Collection<DimensionHandle> dimensions = api.listDimensions();
            // Unless config allows all namespaces, only dimensions in the "allalia" namespace
            // are listed. The unloaded pass below applies the same filter.
            if (!AllaLiaMod.getConfig().getVisibility().isCommandsSeeAllNamespaces()) {
                // The filter compares each handle id's namespace with
                // DimensionManagerImpl.NAMESPACE, and the header and log count below use this
                // filtered list.
                dimensions = dimensions.stream()
                        .filter(h -> DimensionManagerImpl.NAMESPACE.equals(DimensionManagerImpl.namespaceOf(h.getId())))
                        .toList();
            }
            // shown collects every id printed so far, so the persisted pass skips loaded
            // dimensions and the return value counts both kinds once.
            Set<String> shown = new HashSet<>();

            // The count logged here is the loaded, filtered count only; unloaded and other worlds
            // are not included.
            if (AllaLiaMod.getConfig().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia list{} -> {} loaded",
                        getExecutorName(source), includeAll ? " -all" : "", dimensions.size());
            }

            // The header number likewise counts only loaded dimensions, even when unloaded ones
            // are listed underneath.
            sendChatFeedback(source, class_2561.method_43469("allalia.message.dimensions_header", dimensions.size())
                    .method_27692(class_124.field_1065), false);
            // The tag setting only picks between two translation keys; both lines receive the same
            // id, world type and state arguments.
            boolean markManaged = AllaLiaMod.getConfig().getInspection().isListMarkManagedTag();
            for (DimensionHandle h : dimensions) {
                // Recording the id before printing makes sure the persisted pass below cannot list
                // this dimension a second time.
                shown.add(h.getId());
                if (markManaged) {
                    sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_line_managed",
                            h.getId(), h.getConfig().getWorldType().name(), h.getState().name())
                            .method_27692(class_124.field_1054), false);
                } else {
                    sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_line_plain",
                            h.getId(), h.getConfig().getWorldType().name(), h.getState().name())
                            .method_27692(class_124.field_1054), false);
                }
            }

            // Persisted dimensions that are not currently loaded.
            net.allalia.impl.PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
            // Unloaded dimensions are listed only when persistence is available and the inspection
            // config asks for them.
            if (persistence != null && AllaLiaMod.getConfig().getInspection().isListShowUnloaded()) {
                for (String id : persistence.listPersistedDimensionIds()) {
                    // A persisted id that is also loaded was already printed above with its state,
                    // so it is skipped here.
                    if (shown.contains(id)) continue;
                    // The same namespace rule as for loaded dimensions applies, so unloaded ids
                    // from other namespaces stay hidden unless all namespaces are visible.
                    if (!AllaLiaMod.getConfig().getVisibility().isCommandsSeeAllNamespaces()
                            && !DimensionManagerImpl.NAMESPACE.equals(DimensionManagerImpl.namespaceOf(id))) continue;
                    sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_line_unloaded", id)
                            .method_27692(class_124.field_1080), false);
                    shown.add(id);
                }
            }

            // The empty notice appears only when neither pass printed anything; a server with
            // persisted but unloaded dimensions does not see it.
            if (dimensions.isEmpty() && shown.isEmpty()) {
                sendChatFeedback(source, class_2561.method_43471("allalia.message.no_dimensions").method_27692(class_124.field_1080), false);
            }

            // With -all, the server's worlds whose namespace isManagedNamespace rejects are listed
            // too; they are not added to shown and do not change the return value.
            if (includeAll) {
                net.minecraft.server.MinecraftServer server = source.method_9211();
                sendChatFeedback(source, class_2561.method_43471("allalia.message.other_dimensions_header").method_27692(class_124.field_1065), false);
                for (net.minecraft.class_3218 world : server.method_3738()) {
                    net.minecraft.class_5321<net.minecraft.class_1937> key = world.method_27983();
                    String worldNs = key.method_29177().method_12836();
                    // The namespace string from the world's key goes to isManagedNamespace, and
                    // worlds in a managed namespace are skipped because the passes above already
                    // cover them.
                    if (DimensionManagerImpl.isManagedNamespace(worldNs)) continue;
                    sendChatFeedback(source, class_2561.method_43469("allalia.message.other_dimension_line",
                            key.method_29177().toString()).method_27692(class_124.field_1075), false);
                }
            }

            sendChatFeedback(source, class_2561.method_43471("allalia.message.use_tp").method_27692(class_124.field_1080), false);
            // The result is the number of distinct managed ids shown, but never below 1: two
            // loaded and one unloaded give 3, and an empty list still gives 1, since 0 marks
            // failure here.
            return Math.max(1, shown.size());
        } catch (Exception e) {
            // The stack trace reaches the log only with verbose logging on, while the chat error
            // carries the message or, if there is none, the exception's simple class name.
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) AllaLiaMod.LOGGER.error(net.allalia.impl.ConsoleLogHelper.format("allalia.log.list_failed"), e);
            sendChatError(source, class_2561.method_43469("allalia.message.list_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    // ── /allalia create ────────────────────────────────────────────────────────

    /** Resolves the WorldProfile for a preset + flag combination. */
    private static WorldProfile buildWorldProfile(WorldPreset preset,
                                                   net.allalia.command.CreateCommandFlags flags) {
        // The profile starts from the chosen preset, and each flag below adds at most one rule set
        // on top of it.
        WorldProfileBuilder builder = WorldProfile.builder().preset(preset);

        // no-oceans blacklists the ten ocean biome ids listed here; /allalia info later reports
        // this rule only as blacklist(10).
        if (flags.noOceans()) {
            builder.biomes(BiomeGenerationRules.builder()
                    .blacklist(
                            "minecraft:ocean", "minecraft:deep_ocean",
                            "minecraft:frozen_ocean", "minecraft:deep_frozen_ocean",
                            "minecraft:cold_ocean", "minecraft:deep_cold_ocean",
                            "minecraft:lukewarm_ocean", "minecraft:deep_lukewarm_ocean",
                            "minecraft:warm_ocean", "minecraft:deep_warm_ocean")
                    .build());
        }

        // Structures: tri-state — explicit flag wins, otherwise config default, otherwise preset suggestion.
        StructureGenerationRules structureRules = resolveStructureRules(preset, flags.structuresFlag());
        // A null result means the preset's structure rules are not touched at all.
        if (structureRules != null) builder.structures(structureRules);

        // amplify is a boxed value and null means the flag was not given, so terrain rules are
        // added only when a factor was supplied.
        if (flags.amplify() != null) {
            builder.terrain(TerrainGenerationRules.builder().amplificationFactor(flags.amplify()).build());
        }

        // Ore rules are built only when at least one multiplier was given, and each entry goes
        // through the builder's multiply.
        if (!flags.oreMultipliers().isEmpty()) {
            OreGenerationRules.Builder ores = OreGenerationRules.builder();
            flags.oreMultipliers().forEach(ores::multiply);
            builder.ores(ores.build());
        }

        // The returned profile is used twice: to build the dimension and, for NORMAL types, to
        // test whether the flags produced any rules.
        return builder.build();
    }

    /**
     * Decides whether to attach a {@link StructureGenerationRules} for this build.
     * Returns {@code null} when the default structures should be kept.
     */
    private static StructureGenerationRules resolveStructureRules(WorldPreset preset, Boolean structuresFlag) {
        // An explicit flag wins: true returns null, keeping the default structures, and false
        // returns none().
        if (structuresFlag != null) {
            return structuresFlag ? null : StructureGenerationRules.none();
        }
        // The config default is compared without regard to case: none drops structures and vanilla
        // keeps them, and any other value lets the preset decide.
        String def = AllaLiaMod.getConfig().getCreation().getDefaultStructures();
        if ("none".equalsIgnoreCase(def)) return StructureGenerationRules.none();
        if ("vanilla".equalsIgnoreCase(def)) return null;
        // Only SKYBLOCK and CAVE drop structures by default, so a CAVE world keeps them when the
        // config says vanilla and loses them when the config holds any other value.
        return switch (preset) {
            case SKYBLOCK, CAVE -> StructureGenerationRules.none();
            default -> null;
        };
    }

    /**
     * Creates a dimension from a parsed type or preset plus flags, and needs flags that have
     * already passed CreateCommandFlags.parse or come from empty(); it resolves the preset or
     * type, configures a DimensionBuilder, builds while the executor is recorded in
     * DimensionCreationContext, and then reports the result and the applied flags.
     */
    private static int executeCreate(class_2168 source, String id, String typeStr, Long seed,
                                      net.allalia.command.CreateCommandFlags flags) {
        // Flag parse errors stop the command before any type lookup, so a mistyped flag is
        // reported even if the type is valid.
        if (flags.hasErrors()) {
            sendChatError(source, class_2561.method_43469("allalia.message.create_failed", flags.errorMessage()));
            return 0;
        }

        // The config default can turn no-oceans on even without the flag.
        boolean effectiveNoOceans = flags.noOceans() || AllaLiaMod.getConfig().getCreation().isDefaultNoOceans();
        // The effective flags, with the config's no-oceans default folded in, feed both the
        // profile and the chat summary, so the summary shows no-oceans even when it came from
        // config.
        net.allalia.command.CreateCommandFlags effective = flags.withNoOceans(effectiveNoOceans);

        // Try WorldPreset first.
        WorldPreset preset = null;
        // Preset names are tried first, with the input upper-cased under Locale.ROOT, so a name
        // found in both WorldPreset and WorldType resolves to the preset.
        try { preset = WorldPreset.valueOf(typeStr.toUpperCase(java.util.Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { /* not a preset */ }

        // type stays null on the preset path; only a name that is not a preset is looked up in
        // WorldType.
        WorldType type = null;
        if (preset == null) {
            try {
                type = WorldType.valueOf(typeStr.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // A word that is neither a preset nor a world type is rejected here, before
                // anything is built.
                sendChatError(source, class_2561.method_43471("allalia.message.invalid_type"));
                return 0;
            }
            // A plain NORMAL world is the SURVIVAL preset, so the generation flags it is given
            // reach it through that preset's profile.
            if (type == WorldType.NORMAL && buildWorldProfile(WorldPreset.SURVIVAL, effective).getRules() != null) {
                // A NORMAL world moves to the SURVIVAL preset only when the SURVIVAL profile built
                // from these flags has non-null rules; otherwise it stays a plain NORMAL type.
                preset = WorldPreset.SURVIVAL;
            }
        }

        try {
            DimensionArchitect api = DimensionArchitectRuntime.get();
            // The builder is obtained from the API for this id; any checks on the id happen inside
            // the API and show up below as a caught exception.
            DimensionBuilder builder = api.builder(id);

            if (preset != null) {
                // Preset path: a WorldProfile on a NORMAL base type
                builder.worldProfile(buildWorldProfile(preset, effective)).type(WorldType.NORMAL);
            } else {
                builder.type(type);
            }

            // Without a seed argument the builder's own default seed applies.
            if (seed != null) builder.seed(seed);
            // isolateInventory is a boxed flag, so the builder receives it only when an isolate or
            // shared flag was given.
            if (effective.isolateInventory() != null) builder.isolatePlayerData(effective.isolateInventory());

            // Only a player executor has a UUID; console and other sources record a name with a
            // null UUID.
            UUID creatorUuid = source.method_9228() instanceof class_3222 player ? player.method_5667() : null;
            // The executor's name and UUID are placed in DimensionCreationContext for the duration
            // of build() only.
            net.allalia.impl.DimensionCreationContext.set(getExecutorName(source), creatorUuid);
            DimensionHandle handle;
            try {
                handle = builder.build();
            } finally {
                // take() runs in finally, so a build() that throws does not leave this executor
                // recorded for the next creation.
                net.allalia.impl.DimensionCreationContext.take();
            }

            if (AllaLiaMod.getConfig().isLogOperations()) {
                // The log line holds the typed type string and the id the handle reports.
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia create {} {} -> dimension created: {}",
                        getExecutorName(source), id, typeStr, handle.getId());
            }
            // Success is broadcast, so ops can see the creation when the config allows it.
            sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_created", handle.getId())
                    .method_27692(class_124.field_1060), true);
            // The flag summary follows the success line and goes to the executor only.
            appendCreateFlagSummary(source, effective, preset);
            return 1;
        } catch (Exception e) {
            // With verbose logging the failure is logged with its stack, and a distinct cause is
            // logged separately so its own trace is not lost.
            if (AllaLiaMod.getConfig().isVerboseLogging()) {
                AllaLiaMod.LOGGER.error(net.allalia.impl.ConsoleLogHelper.format("allalia.log.create_failed", id, typeStr), e);
                Throwable cause = e.getCause();
                if (cause != null && cause != e) {
                    AllaLiaMod.LOGGER.error(net.allalia.impl.ConsoleLogHelper.format("allalia.log.caused_by"), cause);
                }
            }
            String msg = e.getMessage();
            // Exceptions without a message fall back to their simple class name, so the chat error
            // is never blank.
            if (msg == null) msg = e.getClass().getSimpleName();
            sendChatError(source, class_2561.method_43469("allalia.message.create_failed", msg));
            return 0;
        }
    }

    // ── /allalia tp ────────────────────────────────────────────────────────────

    private static int executeTp(class_2168 source, String id) {
        // Only a player can be teleported, so console and command-block sources are refused before
        // any lookup.
        if (!(source.method_9228() instanceof class_3222 player)) {
            sendChatError(source, class_2561.method_43471("allalia.message.players_only_tp"));
            return 0;
        }

        try {
            DimensionArchitect api = DimensionArchitectRuntime.get();
            DimensionHandle handle = api.getDimension(id);
            // An id with no handle is reported as not found, including one that exists only in
            // persistence.
            if (handle == null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_found", id));
                return 0;
            }

            // Access gate before any teleport — the player needs JOIN.
            if (!net.allalia.impl.ext.Extensions.checkAccess(
                    player.method_5667(), id, net.allalia.access.DimensionPermission.JOIN)) {
                net.allalia.api.events.PlayerAccessDeniedEvent event =
                        new net.allalia.api.events.PlayerAccessDeniedEvent(
                                id, player.method_5667(), "JOIN denied");
                // Listeners get a PlayerAccessDeniedEvent whether or not the chat message is
                // shown; the deny message itself is controlled by config.
                net.allalia.impl.AllaLiaEventBus.fireAccessDenied(event);
                if (AllaLiaMod.getConfig().getAccess().isDenyMessageInChat()) {
                    sendChatError(source, class_2561.method_43471("allalia.message.access_denied"));
                }
                return 0;
            }

            // Only DimensionHandleImpl exposes the server world and the spawn position, so any
            // other handle type is refused.
            if (!(handle instanceof DimensionHandleImpl handleImpl)) {
                sendChatError(source, class_2561.method_43471("allalia.message.invalid_handle"));
                return 0;
            }

            class_3218 world = handleImpl.getServerWorld();
            // A handle without a server world counts as not loaded, and the player is told to load
            // it first.
            if (world == null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_loaded", id));
                return 0;
            }

            DimensionConfig config = handle.getConfig();
            WorldProfile worldProfile = config.getWorldProfile();
            // Void and CAVE are checked up front because they change how a first spawn is prepared
            // below.
            boolean isVoid = config.getWorldType() == WorldType.VOID;
            boolean isCave = worldProfile != null && worldProfile.getPreset() == WorldPreset.CAVE;

            net.allalia.impl.PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
            // A stored per-player position wins over the dimension spawn, so the player
            // returns where they last stood.
            net.minecraft.class_2338 saved = net.allalia.impl.PlayerDimensionStore.peekPosition(
                    handleImpl.getId(), player.method_5667());
            net.minecraft.class_2338 targetPos;
            // Precedence is saved position, then stored spawn, then a newly computed spawn; the
            // first two are only checked for a floor and never rewrite the dimension's spawn.
            if (saved != null) {
                targetPos = stabilizeTpFeet(world, saved, handleImpl, persistence);
            } else if (handleImpl.getSpawnPosition() != null) {
                targetPos = stabilizeTpFeet(world, handleImpl.getSpawnPosition(), handleImpl, persistence);
            } else {
                // First-ever teleport into this dimension: pick a fresh safe column near the player
                // and bake it into spawnPosition so subsequent TPs reuse the same spot.
                int blockX = (int) Math.floor(player.method_23317());
                int blockZ = (int) Math.floor(player.method_23321());
                // The new spawn is computed from the player's current X and Z column, so the first
                // visitor determines where later visitors arrive.
                targetPos = DimensionSpawnHelper.computeInitialSpawnPosition(
                        world, worldProfile, config.getWorldType(), blockX, blockZ);
                if (isVoid && AllaLiaMod.getConfig().getTeleport().isVoidPlatformOnTp()) {
                    net.minecraft.class_2338 center = targetPos.method_10074();
                    // The platform spans half of the configured size in each direction around the
                    // spot below the feet: size 5 gives half 2 and a 5×5 square of 25 blocks, size
                    // 4 also gives 5×5, and 0, 1 or a negative size gives a single block.
                    int half = Math.max(0, AllaLiaMod.getConfig().getTeleport().getVoidPlatformSize() / 2);
                    for (int dx = -half; dx <= half; dx++) {
                        for (int dz = -half; dz <= half; dz++) {
                            world.method_8501(center.method_10069(dx, 0, dz),
                                    net.minecraft.class_2246.field_10340.method_9564());
                        }
                    }
                }
                if (isCave) {
                    // CAVE preset: 5×5 floor under the feet, 3 blocks of air above it,
                    // and one block placed next to the feet.
                    int floorY  = targetPos.method_10264() - 1; // one below feet → floor
                    int airMinY = targetPos.method_10264();      // feet
                    // With feet at y = 40, the floor is written at 39 and air at 40, 41 and 42.
                    int airMaxY = targetPos.method_10264() + 2; // top of the 3-block air space
                    // r = 2 covers offsets -2 to 2, so the floor loop writes 25 blocks and the air
                    // loop 75.
                    int r = 2;
                    int cx = targetPos.method_10263();
                    int cz = targetPos.method_10260();
                    for (int dx = -r; dx <= r; dx++)
                        for (int dz = -r; dz <= r; dz++)
                            world.method_8501(new net.minecraft.class_2338(cx + dx, floorY, cz + dz),
                                    net.minecraft.class_2246.field_10445.method_9564());
                    for (int dx = -r; dx <= r; dx++)
                        for (int dz = -r; dz <= r; dz++)
                            for (int dy = airMinY; dy <= airMaxY; dy++)
                                world.method_8501(new net.minecraft.class_2338(cx + dx, dy, cz + dz),
                                        net.minecraft.class_2246.field_10124.method_9564());
                    // The extra block is written after the air loop, so clearing does not remove
                    // it; it sits at the feet level, one block in +X from the centre.
                    world.method_8501(new net.minecraft.class_2338(cx + 1, airMinY, cz),
                            net.minecraft.class_2246.field_10336.method_9564());
                } else {
                    // Outside CAVE, a solid block is ensured under the computed spawn, which also
                    // applies after a void platform has been placed.
                    DimensionSpawnHelper.ensureSolidBelow(world, targetPos);
                }
                // The computed position becomes the dimension's spawn, so later teleports use the
                // spawn branch, and it is saved right away when persistence is available.
                handleImpl.setSpawnPosition(targetPos);
                if (persistence != null) persistence.save(handle);
            }

            // The player is placed at the block centre on X and Z: block (10, 64, -3) becomes
            // (10.5, 64.0, -2.5), while Y keeps the block's own height.
            double tx = targetPos.method_10263() + 0.5;
            double ty = targetPos.method_10264();
            double tz = targetPos.method_10260() + 0.5;
            // The player's current yaw and pitch are passed in, so the teleport keeps the
            // direction they are facing.
            player.method_14251(world, tx, ty, tz, player.method_36454(), player.method_36455());
            // A listener that refuses the entry cancels the teleport, and the player has been told.
            if (player.method_51469() != world) {
                return 0;
            }
            // This call, given the target world's key and the target block, runs only once the
            // teleport has really moved the player into the target world.
            player.method_26284(
                    world.method_27983(),
                    targetPos,
                    player.method_36454(),
                    true,
                    false
            );

            if (AllaLiaMod.getConfig().getDebug().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia tp {} -> teleported to {}",
                        getExecutorName(source), id, id);
            }
            // The success message names the dimension id and is broadcast like create, unload,
            // load, delete and access.
            sendChatFeedback(source, class_2561.method_43469("allalia.message.teleported_to", id)
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            // Teleport failures, including exceptions from block placement or saving, end here
            // with the exception's message or class name in chat.
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) AllaLiaMod.LOGGER.error(net.allalia.impl.ConsoleLogHelper.format("allalia.log.teleport_failed", id), e);
            sendChatError(source, class_2561.method_43469("allalia.message.teleport_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    /**
     * Sends a chat summary of the flags actually applied.
     * Shown to the source only (broadcast=false). Generation flags apply only through a preset, so
     * without one they are not listed.
     */
    private static void appendCreateFlagSummary(class_2168 source,
                                                 net.allalia.command.CreateCommandFlags flags,
                                                 WorldPreset preset) {
        // Entries are joined with a comma and a space into one chat line.
        java.util.StringJoiner joiner = new java.util.StringJoiner(", ");
        // Generation flags are listed only with a preset, matching executeCreate, where they take
        // effect only through a preset profile.
        if (preset != null && flags.noOceans()) joiner.add(CreateCommandFlags.FLAG_NO_OCEANS);
        // The default note appears only when no explicit structure flag was given and the config
        // default or the preset (SKYBLOCK and CAVE) drops the structures.
        if (preset != null && Boolean.FALSE.equals(flags.structuresFlag())) joiner.add(CreateCommandFlags.FLAG_NO_STRUCTURES);
        else if (preset != null && Boolean.TRUE.equals(flags.structuresFlag())) joiner.add(CreateCommandFlags.FLAG_WITH_STRUCTURES);
        else if (preset != null && resolveStructureRules(preset, null) != null) {
            // Calling the resolver with no flag repeats executeCreate's decision; a non-null
            // result can only be none(), and the label says whether the config or the preset
            // caused it.
            joiner.add("none".equalsIgnoreCase(AllaLiaMod.getConfig().getCreation().getDefaultStructures())
                    ? "structures=none (config)" : "structures=none (preset)");
        }
        if (preset != null && flags.amplify() != null) joiner.add(CreateCommandFlags.FLAG_AMPLIFY + " " + flags.amplify());
        if (preset != null && !flags.oreMultipliers().isEmpty()) joiner.add(CreateCommandFlags.FLAG_ORE_MULTIPLIER + " " + flags.oreMultipliers());
        // Inventory isolation is listed whether or not a preset was used, because executeCreate
        // passes it to the builder in both paths.
        if (Boolean.TRUE.equals(flags.isolateInventory())) joiner.add(CreateCommandFlags.FLAG_ISOLATE_INVENTORY);
        else if (Boolean.FALSE.equals(flags.isolateInventory())) joiner.add(CreateCommandFlags.FLAG_SHARED_INVENTORY);
        // gamerules=linked is added every time, since creation gives a new dimension no gamerules
        // of its own and info reports an empty set as linked.
        joiner.add("gamerules=linked");
        if (joiner.length() > 0) {
            sendChatFeedback(source,
                    class_2561.method_43469("allalia.message.create_flags", joiner.toString())
                            .method_27692(class_124.field_1080), false);
        }
    }

    /**
     * Returns the candidate feet position if the block below it is solid;
     * otherwise lets {@link DimensionSpawnHelper#ensureSolidBelowAndFix} repair it.
     *
     * @param handle      the dimension handle passed to the repair helper
     * @param persistence the persistence manager passed to the repair helper
     */
    private static net.minecraft.class_2338 stabilizeTpFeet(
            class_3218 world,
            net.minecraft.class_2338 candidate,
            DimensionHandleImpl handle,
            net.allalia.persistence.DimensionPersistenceManager persistence) {
        // Only the block directly under the feet is tested; the blocks at and above the feet are
        // not checked.
        net.minecraft.class_2338 below = candidate.method_10074();
        // When that block passes the solidity check the candidate is returned untouched and
        // neither the world nor persistence is changed.
        if (world.method_8320(below).method_26212(world, below)) {
            return candidate; // floor below feet is fine
        }
        // Otherwise the spawn helper's repair method gets the handle and persistence too, so it
        // can change blocks or return a different position and save it.
        return DimensionSpawnHelper.ensureSolidBelowAndFix(world, candidate, handle, persistence);
    }

    // ── /allalia info ──────────────────────────────────────────────────────────
    //  Displays informations about a dimension.

    private static int executeInfo(class_2168 source, String id, boolean verbose) {
        try {
            DimensionArchitect api = DimensionArchitectRuntime.get();
            // Both sources are read: the live handle for loaded dimensions and the persisted
            // snapshot, which may be the only one that exists for an unloaded dimension.
            DimensionHandle handle = api.getDimension(id);
            DimensionSnapshot snapshot = AllaLiaMod.getPersistence() != null
                    ? AllaLiaMod.getPersistence().load(id) : null;

            // Only an id unknown to both the API and persistence counts as not found, so unloaded
            // dimensions can still be inspected.
            if (handle == null && snapshot == null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_found", id));
                return 0;
            }

            // The live handle's config and state win over the snapshot, and a dimension that is
            // only persisted is reported as UNLOADED.
            DimensionConfig cfg = handle != null ? handle.getConfig() : snapshot.getConfig();
            String state = handle != null ? handle.getState().name() : "UNLOADED";

            sendChatFeedback(source, class_2561.method_43469("allalia.message.info_header", id)
                    .method_27692(class_124.field_1065), false);
            sendChatFeedback(source, class_2561.method_43469("allalia.message.info_managed", "allalia")
                    .method_27692(class_124.field_1054), false);
            sendChatFeedback(source, class_2561.method_43469("allalia.message.info_type", cfg.getWorldType().name())
                    .method_27692(class_124.field_1054), false);
            sendChatFeedback(source, class_2561.method_43469("allalia.message.info_state", state)
                    .method_27692(class_124.field_1054), false);
            sendChatFeedback(source, class_2561.method_43469("allalia.message.info_seed", cfg.getSeed())
                    .method_27692(class_124.field_1054), false);
            if (cfg.getWorldProfile() != null) {
                // The preset line appears only for dimensions built with a profile; a plain type
                // shows no preset and no decoded rules.
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_preset", cfg.getWorldProfile().getPreset().name())
                        .method_27692(class_124.field_1054), false);

                // Decoded rules so the operator can confirm what the dimension is
                // actually going to generate.
                net.allalia.api.worldprofile.GenerationRules rules = cfg.getWorldProfile().getRules();
                if (rules != null) {
                    net.allalia.api.worldprofile.StructureGenerationRules structures = rules.getStructures();
                    if (structures != null) {
                        // Structure rules are labelled disabled when they are none() and custom
                        // otherwise, and the line is left out when the profile has no structure
                        // rules.
                        String structuresLabel = structures.isNone() ? "disabled" : "custom";
                        sendChatFeedback(source, class_2561.method_43469("allalia.message.info_structures", structuresLabel)
                                .method_27692(class_124.field_1054), false);
                    }
                    // Biome rules show only the blacklist size, for example blacklist(10) after
                    // the no-oceans flag, not the biome ids.
                    if (rules.getBiomes() != null && !rules.getBiomes().getBlacklist().isEmpty()) {
                        sendChatFeedback(source, class_2561.method_43469("allalia.message.info_biomes",
                                "blacklist(" + rules.getBiomes().getBlacklist().size() + ")")
                                .method_27692(class_124.field_1054), false);
                    }
                    if (rules.getTerrain() != null && rules.getTerrain().getAmplificationFactor() != null) {
                        sendChatFeedback(source, class_2561.method_43469("allalia.message.info_amplify",
                                rules.getTerrain().getAmplificationFactor())
                                .method_27692(class_124.field_1054), false);
                    }
                    // Ore multipliers are printed with their own toString and are left out when
                    // empty.
                    if (rules.getOres() != null && !rules.getOres().getMultiply().isEmpty()) {
                        sendChatFeedback(source, class_2561.method_43469("allalia.message.info_ores",
                                rules.getOres().getMultiply().toString())
                                .method_27692(class_124.field_1054), false);
                    }
                }
            }
            // An empty gamerule set is shown as linked to the Overworld; otherwise every key=value
            // pair is joined with a comma and a space.
            if (cfg.getGamerules().isEmpty()) {
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_gamerules", "linked (Overworld)")
                        .method_27692(class_124.field_1054), false);
            } else {
                java.util.StringJoiner joiner = new java.util.StringJoiner(", ");
                cfg.getGamerules().forEach((k, v) -> joiner.add(k + "=" + v));
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_gamerules", joiner.toString())
                        .method_27692(class_124.field_1054), false);
            }

            if (snapshot != null) {
                // The creation time is formatted with INFO_DATE, whose zone is the server's
                // default, so two servers in different zones show the same instant differently.
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_created_at",
                            INFO_DATE.format(java.time.Instant.ofEpochMilli(snapshot.getCreatedAtMillis())))
                        .method_27692(class_124.field_1054), false);
                // The creator is shown only when config allows it; the snapshot's name wins and
                // the handle's runtime name is used only when there is no snapshot.
                if (AllaLiaMod.getConfig().getInspection().isInfoShowCreator() && snapshot.getCreatedByName() != null) {
                    sendChatFeedback(source, class_2561.method_43469("allalia.message.info_created_by", snapshot.getCreatedByName())
                            .method_27692(class_124.field_1054), false);
                }
            } else if (AllaLiaMod.getConfig().getInspection().isInfoShowCreator()
                    && handle instanceof DimensionHandleImpl impl && impl.getCreatedByName() != null) {
                // No snapshot — use runtime-only attribution.
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_created_by", impl.getCreatedByName())
                        .method_27692(class_124.field_1054), false);
            }

            // Spawn preference order: persisted snapshot, then runtime handle, else omitted.
            if (snapshot != null && snapshot.getSpawnX() != null
                    && snapshot.getSpawnY() != null && snapshot.getSpawnZ() != null) {
                // The snapshot's spawn is used only when all three coordinates are stored;
                // otherwise the live handle's spawn position, if any, is shown.
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_spawn",
                        snapshot.getSpawnX(), snapshot.getSpawnY(), snapshot.getSpawnZ())
                        .method_27692(class_124.field_1054), false);
            } else if (handle instanceof DimensionHandleImpl impl && impl.getSpawnPosition() != null) {
                net.minecraft.class_2338 pos = impl.getSpawnPosition();
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_spawn",
                        pos.method_10263(), pos.method_10264(), pos.method_10260())
                        .method_27692(class_124.field_1054), false);
            }
            // Access mode is shown only when the config carries an access policy.
            if (cfg.getAccessPolicy() != null) {
                sendChatFeedback(source, class_2561.method_43469("allalia.message.info_access", cfg.getAccessPolicy().getAccessMode().name())
                        .method_27692(class_124.field_1054), false);
            }
            // The bare form uses the config's verbose default and -verbose forces it on, but
            // attachments exist only in a snapshot, so a dimension that is not persisted shows
            // none.
            if (verbose && snapshot != null && !snapshot.getAttachments().isEmpty()) {
                // Verbose-only block — list the persisted attachments, one per line.
                snapshot.getAttachments().forEach((key, value) ->
                        sendChatFeedback(source,
                                class_2561.method_43469("allalia.message.info_attachment", key, value)
                                        .method_27692(class_124.field_1080), false));
            }
            return 1;
        } catch (Exception e) {
            // The id is logged with the exception when verbose logging is on, and chat gets the
            // message or class name.
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) AllaLiaMod.LOGGER.error("[allalia] Info failed id={}", id, e);
            sendChatError(source, class_2561.method_43469("allalia.message.list_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    // ── /allalia unload ────────────────────────────────────────────────────────

    private static int executeUnload(class_2168 source, String id, boolean force) {
        try {
            DimensionArchitect api = DimensionArchitectRuntime.get();
            // Unloading needs the concrete DimensionManagerImpl for getHandle and the lifecycle
            // service, so any other API implementation is refused.
            if (!(api instanceof DimensionManagerImpl manager)) {
                sendChatError(source, class_2561.method_43471("allalia.message.invalid_handle"));
                return 0;
            }
            // Capture player count before unloading.
            DimensionHandleImpl handle = manager.getHandle(id);
            if (handle == null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_found", id));
                return 0;
            }
            class_3218 world = handle.getServerWorld();
            // The player count is read before unloading, because afterwards the world may be gone;
            // a handle without a world counts as empty.
            int playersInside = world != null ? world.method_18456().size() : 0;

            // Without -force, any player inside blocks the unload and the count is reported, so
            // nothing is changed.
            if (playersInside > 0 && !force) {
                sendChatError(source, class_2561.method_43469("allalia.message.unload_players_present", playersInside));
                return 0;
            }

            // The service gets the force flag as well, and a false result is reported as a plain
            // unload failure.
            boolean ok = DimensionLifecycleService.unload(manager, id, force);
            if (!ok) {
                sendChatError(source, class_2561.method_43469("allalia.message.unload_failed", id));
                return 0;
            }

            // The forced notice is sent only when players really were inside, and it comes before
            // the usual unloaded message.
            if (force && playersInside > 0) {
                sendChatFeedback(source, class_2561.method_43469("allalia.message.unload_forced", id)
                        .method_27692(class_124.field_1054), true);
            }
            sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_unloaded", id)
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            // Exceptions are not logged here, and the chat error shows only the id, not the
            // exception.
            sendChatError(source, class_2561.method_43469("allalia.message.unload_failed", id));
            return 0;
        }
    }

    // ── /allalia load ──────────────────────────────────────────────────────────

    private static int executeLoad(class_2168 source, String id) {
        try {
            DimensionArchitect api = DimensionArchitectRuntime.get();
            // Loading goes through DimensionManagerImpl.loadDimension, so the command is refused
            // when the runtime API is another implementation.
            if (!(api instanceof DimensionManagerImpl manager)) {
                sendChatError(source, class_2561.method_43471("allalia.message.invalid_handle"));
                return 0;
            }
            // A dimension the API already returns is treated as loaded and refused rather than
            // loaded again.
            if (api.getDimension(id) != null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_already_loaded", id));
                return 0;
            }
            manager.loadDimension(id);
            sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_loaded", id)
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            // The failure message uses the exception's text, falling back to the id when the
            // exception has no message.
            sendChatError(source, class_2561.method_43469("allalia.message.load_failed",
                    e.getMessage() != null ? e.getMessage() : id));
            return 0;
        }
    }

    // ── /allalia delete ────────────────────────────────────────────────────────

    private static int executeDelete(class_2168 source, String id) {
        try {
            // AllaLiaMod.deleteDimension reports false for an unknown id, which is shown as not
            // found and not as an error.
            boolean removed = AllaLiaMod.deleteDimension(id);
            if (!removed) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_found", id));
                return 0;
            }

            // This log check goes through the debug section of the config.
            if (AllaLiaMod.getConfig().getDebug().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia delete {}", getExecutorName(source), id);
            }
            sendChatFeedback(source, class_2561.method_43469("allalia.message.dimension_deleted", id)
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) AllaLiaMod.LOGGER.error("[allalia] Delete failed id={}", id, e);
            sendChatError(source, class_2561.method_43469("allalia.message.delete_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    // ── /allalia reload-config ─────────────────────────────────────────────────

    private static int executeReloadConfig(class_2168 source) {
        // The reload runs before anything else, so the log check and chat switch below already use
        // the new config.
        try {
            AllaLiaMod.reloadConfig();
            if (AllaLiaMod.getConfig().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia reload-config", getExecutorName(source));
            }
            // The confirmation goes only to the executor, even when ops broadcast is enabled.
            sendChatFeedback(source, class_2561.method_43471("allalia.message.config_reloaded")
                    .method_27692(class_124.field_1060), false);
            return 1;
        } catch (Exception e) {
            // If the reload throws, the settings read here come from whatever config is current
            // after the failed attempt.
            if (AllaLiaMod.getConfig().isVerboseLogging()) AllaLiaMod.LOGGER.error("[allalia] reload-config failed", e);
            sendChatError(source, class_2561.method_43469("allalia.message.reload_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    // ── /allalia reset-config [confirm] ────────────────────────────────────
    //    Two-step operation: the first call only prints a warning with the
    //    config path and a hint. Only `reset-config confirm` resets the config.

    private static int executeResetConfig(class_2168 source, boolean confirm) {
        try {
            // The path is resolved before the confirm check, so the warning shows the same file
            // that confirm would reset.
            Path configPath = PlatformPaths.getConfigDirectory().resolve(Identity.CONFIG_FILE);

            // Without confirm, only the warning and the hint are sent and 1 is returned, so the
            // first step counts as success and nothing is written.
            if (!confirm) {
                sendChatFeedback(source,
                        class_2561.method_43469("allalia.message.reset_config_warn", configPath.toString())
                                .method_27692(class_124.field_1054), false);
                sendChatFeedback(source,
                        class_2561.method_43471("allalia.message.reset_config_hint")
                                .method_27692(class_124.field_1080), false);
                return 1;
            }

            // resetConfig returns the backup path, or null when it made no backup, and the reply
            // below depends on which.
            java.nio.file.Path bak = AllaLiaMod.resetConfig();

            // The log setting is read after the reset, so it comes from the reset config.
            if (AllaLiaMod.getConfig().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} executed /allalia reset-config confirm (backup={})",
                        getExecutorName(source), bak);
            }
            if (bak != null) {
                sendChatFeedback(source,
                        class_2561.method_43469("allalia.message.reset_config_done", bak.toString())
                                .method_27692(class_124.field_1060), false);
            } else {
                sendChatFeedback(source,
                        class_2561.method_43471("allalia.message.reset_config_done_no_bak")
                                .method_27692(class_124.field_1060), false);
            }
            return 1;
        } catch (Exception e) {
            if (AllaLiaMod.getConfig().isVerboseLogging()) AllaLiaMod.LOGGER.error("[allalia] reset-config failed", e);
            sendChatError(source, class_2561.method_43469("allalia.message.reset_config_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }

    // ── /allalia access ────────────────────────────────────────────────────────

    private static int executeAccess(class_2168 source, String id, class_3222 targetPlayer, String roleStr) {
        try {
            DimensionRole role;
            try {
                // The role is parsed before the dimension is looked up, so an invalid role is
                // reported even for an unknown id; the name is upper-cased before valueOf.
                role = DimensionRole.valueOf(roleStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                sendChatError(source, class_2561.method_43469("allalia.message.invalid_role", roleStr));
                return 0;
            }

            DimensionArchitect api = DimensionArchitectRuntime.get();
            // This is the same lookup that load treats as already loaded, so roles can only be set
            // while a dimension's handle is returned.
            if (api.getDimension(id) == null) {
                sendChatError(source, class_2561.method_43469("allalia.message.dimension_not_found", id));
                return 0;
            }

            // The role goes to AccessManagerImpl under the target player's UUID, which the JOIN
            // check in tp later consults through Extensions.checkAccess.
            AccessManagerImpl.INSTANCE.setRole(id, targetPlayer.method_5667(), role);

            if (AllaLiaMod.getConfig().getDebug().isLogOperations()) {
                AllaLiaMod.LOGGER.info("[allalia] {} set role {} for {} in dimension {}",
                        getExecutorName(source), role, targetPlayer.method_5477().getString(), id);
            }
            // The confirmation names the target player, the role and the dimension, and is
            // broadcast like the other state-changing commands.
            sendChatFeedback(source, class_2561.method_43469("allalia.message.role_set",
                    targetPlayer.method_5477().getString(), role.name(), id)
                    .method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            // Failures are logged only with verbose logging on, and the chat error carries the
            // message or the exception's simple class name.
            if (AllaLiaMod.getConfig().getDebug().isVerboseLogging()) AllaLiaMod.LOGGER.error("[allalia] Access command failed", e);
            sendChatError(source, class_2561.method_43469("allalia.message.list_failed",
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return 0;
        }
    }
}
