/*
 * Registers the /allalia command tree with Brigadier and runs each subcommand against the
 * dimension API, the access manager, persistence and the live server world. The root is gated at
 * level 1, and each child adds its own level read from the config object passed to register. The
 * executors wrap their API work in a catch of Exception, log failures only in verbose mode, and
 * send chat text only when chat feedback is on in the current config. Each returns 0 on failure
 * and 1, or a count for list, on success. The tp path reuses a stored spawn or computes a new one,
 * edits blocks around it, persists it, and then moves the player.
 */
package net.allalia.fabric.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;

import net.allalia.access.DimensionPermission;
import net.allalia.access.DimensionRole;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionBuilder;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.WorldType;
import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.api.worldprofile.BiomeGenerationRules;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.config.AllaLiaConfig;
import net.allalia.fabric.DimensionArchitectFabric;
import net.allalia.fabric.impl.DimensionSpawnHelper;
import net.allalia.fabric.impl.FabricAccessManager;
import net.allalia.fabric.impl.FabricDimensionHandle;
import net.allalia.fabric.impl.FabricEventBus;
import net.allalia.fabric.impl.FabricPersistenceManager;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Main command registration for Fabric.
 * 
 * Handles subcommands: list, create, tp, info, delete, reload-config, access.
 * Each command respects OP level from config and provides localized feedback.
 */
public final class AllaLiaCommands {

	// Subcommand names
	private static final String CMD_CREATE = "create";
	/**
	 * These literals are the names typed after /allalia, and most of them are also the key passed
	 * to getOpLevel; reload-config is the exception and is looked up as reload_config.
	 */
	private static final String CMD_TP = "tp";
	private static final String CMD_LIST = "list";
	private static final String CMD_INFO = "info";
	private static final String CMD_DELETE = "delete";
	private static final String CMD_RELOAD_CONFIG = "reload-config";
	private static final String CMD_ACCESS = "access";
	
	// Argument names
	private static final String ARG_ID = "id";
	/**
	 * Each constant both declares an argument node and reads its value back from the command
	 * context, so the two names always match.
	 */
	private static final String ARG_TYPE = "type";
	private static final String ARG_PLAYER = "player";
	private static final String ARG_ROLE = "role";
	
	/**
	 * Gives the string of the player's method_5477 text when the command entity is a player, and
	 * otherwise the source's method_9214 value; only the operation log lines use it.
	 */
	private static String getExecutorName(net.minecraft.class_2168 source) {
		if (source.method_9228() instanceof net.minecraft.class_3222 player) {
			return player.method_5477().getString();
		}
		return source.method_9214();
	}

	/**
	 * The chat-feedback flag is read from DimensionArchitectFabric.getConfig() on every call, so a
	 * reload takes effect at once. The broadcast flag is passed straight to the source: create,
	 * tp, delete and access pass true, while list, info and reload pass false.
	 */
	private static void sendChatFeedback(net.minecraft.class_2168 source, class_2561 message, boolean broadcast) {
		if (DimensionArchitectFabric.getConfig().getCommands().isChatFeedback()) {
			source.method_9226(() -> message, broadcast);
		}
	}

	/**
	 * Uses the same gate as sendChatFeedback, so with chat feedback off a failing command shows
	 * nothing in chat and only returns 0.
	 */
	private static void sendChatError(net.minecraft.class_2168 source, class_2561 message) {
		if (DimensionArchitectFabric.getConfig().getCommands().isChatFeedback()) {
			source.method_9213(message);
		}
	}
	
	/**
	 * Registers all allalia commands with OP level checks.
	 * Should be called during command registration.
	 */
	public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher, AllaLiaConfig config) {
		// Brigadier tests a node's requires predicate when a source tries to use it, so each check
		// reads getOpLevel at that moment. The lambdas capture the config argument given here,
		// while the executors read DimensionArchitectFabric.getConfig().
		LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("allalia")
				.requires(src -> src.method_9259(1)); // root requires OP level 1
		
		// list command
		root.then(class_2170.method_9247(CMD_LIST)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_LIST)))
				.executes(ctx -> executeList(ctx.getSource())));
		
		// create command
		root.then(class_2170.method_9247(CMD_CREATE)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_CREATE)))
				.then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
				.then(class_2170.method_9244(ARG_TYPE, StringArgumentType.word())
				// seed and no-oceans are not exposed as arguments
				.executes(ctx -> executeCreate(ctx.getSource(),
						StringArgumentType.getString(ctx, ARG_ID),
						StringArgumentType.getString(ctx, ARG_TYPE),
						null, // seed
						false)))));
		
		// tp command
		root.then(class_2170.method_9247(CMD_TP)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_TP)))
				.then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
				.executes(ctx -> executeTp(ctx.getSource(),
						StringArgumentType.getString(ctx, ARG_ID)))));
		
		// info command
		root.then(class_2170.method_9247(CMD_INFO)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_INFO)))
				.then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
				.executes(ctx -> executeInfo(ctx.getSource(),
						StringArgumentType.getString(ctx, ARG_ID)))));
		
		// delete command
		root.then(class_2170.method_9247(CMD_DELETE)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_DELETE)))
				.then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
				.executes(ctx -> executeDelete(ctx.getSource(),
						StringArgumentType.getString(ctx, ARG_ID)))));
		
		// reload-config command
		root.then(class_2170.method_9247(CMD_RELOAD_CONFIG)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel("reload_config")))
				.executes(ctx -> executeReloadConfig(ctx.getSource())));
		
		// access command
		root.then(class_2170.method_9247(CMD_ACCESS)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel(CMD_ACCESS)))
				.then(class_2170.method_9244(ARG_ID, StringArgumentType.word())
				.then(class_2170.method_9244(ARG_PLAYER, class_2186.method_9305())
				.then(class_2170.method_9244(ARG_ROLE, StringArgumentType.word())
				.executes(ctx -> executeAccess(ctx.getSource(),
						StringArgumentType.getString(ctx, ARG_ID),
						class_2186.method_9315(ctx, ARG_PLAYER),
						StringArgumentType.getString(ctx, ARG_ROLE)))))));
		
		// The root and its seven children are added in one call; Brigadier merges literals of the
		// same name, so a root registered by registerReloadOnly on this dispatcher would share the
		// allalia node.
		dispatcher.register(root);
	}

	/**
	 * Registers only the {@code reload-config} command, with OP level check.
	 */
	public static void registerReloadOnly(CommandDispatcher<net.minecraft.class_2168> dispatcher, AllaLiaConfig config) {
		// This builds the same "allalia" root with the same level-1 gate as register, but with
		// only reload-config beneath it.
		LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("allalia")
				.requires(src -> src.method_9259(1));
		// The level key is reload_config with an underscore, the same key that register uses, so
		// both trees are gated by one config entry.
		root.then(class_2170.method_9247(CMD_RELOAD_CONFIG)
				.requires(src -> src.method_9259(config.getCommands().getOpLevel("reload_config")))
				.executes(ctx -> executeReloadConfig(ctx.getSource())));
		dispatcher.register(root);
	}
	
	// Command executors
	
	private static int executeList(net.minecraft.class_2168 source) {
		try {
			DimensionArchitect api = DimensionArchitectRuntime.get();
			Collection<DimensionHandle> dimensions = api.listDimensions();

			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} executed /allalia list -> {} dimension(s)",
						getExecutorName(source), dimensions.size());
			}
			
			// An empty registry returns 0 after the no_dimensions line, which is the same result
			// the failure path gives.
			if (dimensions.isEmpty()) {
				sendChatFeedback(source,
						class_2561.method_43471("allalia.message.no_dimensions")
								.method_27692(class_124.field_1080),
						false);
				return 0;
			}
			
			int count = dimensions.size();
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.dimensions_header", count)
							.method_27692(class_124.field_1065),
					false);
			
			// One line is sent per handle, built from its id, world type name and state name, in
			// the order listDimensions yields them.
			for (DimensionHandle h : dimensions) {
				String typeStr = h.getConfig().getWorldType().name();
				String stateStr = h.getState().name();
				String hid = h.getId();
				sendChatFeedback(source,
						class_2561.method_43469("allalia.message.dimension_line", hid, typeStr, stateStr)
								.method_27692(class_124.field_1054),
						false);
			}
			
			sendChatFeedback(source,
					class_2561.method_43471("allalia.message.use_tp")
							.method_27692(class_124.field_1080),
					false);
			
			// The result is the number of dimensions listed, so three dimensions return 3.
			return dimensions.size();
		} catch (Exception e) {
			// When getMessage is null, the chat error falls back to the exception's simple class
			// name, so a bare NullPointerException shows as NullPointerException.
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] List failed", e);
			}
			sendChatError(source,
					class_2561.method_43469("allalia.message.list_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
	
	/**
	 * The preset enum is tried before WorldType, so a name present in both always selects the
	 * preset. Case is ignored through Locale.ROOT, so cave and CAVE parse alike. register calls
	 * this method with a null seed and with noOceans set to false.
	 */
	private static int executeCreate(net.minecraft.class_2168 source, String id, String typeStr, Long seed, boolean noOceans) {
		// Try to parse as WorldPreset first, then as WorldType
		WorldPreset preset = null;
		try {
			preset = WorldPreset.valueOf(typeStr.toUpperCase(java.util.Locale.ROOT));
		} catch (IllegalArgumentException e) {
			// Not a preset, try WorldType
		}
		
		// type is final and assigned on both branches; it stays null on the preset path, where
		// builder.type is given NORMAL instead.
		final WorldType type;
		if (preset == null) {
			try {
				type = WorldType.valueOf(typeStr.toUpperCase(java.util.Locale.ROOT));
			} catch (IllegalArgumentException e) {
				// An unknown name returns 0 before the API is reached, so nothing is built.
				sendChatError(source,
						class_2561.method_43471("allalia.message.invalid_type"));
				return 0;
			}
		} else {
			type = null; // Using preset instead
		}
		
		try {
			DimensionArchitect api = DimensionArchitectRuntime.get();
			
			// Build dimension with appropriate config
			DimensionBuilder builder = api.builder(id);
			
			if (preset != null) {
				// Use preset-based WorldProfile; presets are built with type NORMAL
				WorldProfile profile;
				// With noOceans set, the preset is applied first and a biome rule set that
				// blacklists the ten ocean biome ids is passed after it.
				if (noOceans) {
					// Start with preset defaults, then override biomes to exclude oceans
					profile = WorldProfile.builder()
						.preset(preset)
						.biomes(BiomeGenerationRules.builder()
							.blacklist("minecraft:ocean", "minecraft:deep_ocean", 
									"minecraft:frozen_ocean", "minecraft:deep_frozen_ocean",
									"minecraft:cold_ocean", "minecraft:deep_cold_ocean",
									"minecraft:lukewarm_ocean", "minecraft:deep_lukewarm_ocean",
									"minecraft:warm_ocean", "minecraft:deep_warm_ocean")
							.build())
						.build();
				} else {
					profile = WorldProfile.builder().preset(preset).build();
				}
				// The profile carries the preset, and the type is forced to NORMAL whatever preset
				// is chosen.
				builder.worldProfile(profile)
					.type(WorldType.NORMAL);
			} else {
				// Use WorldType directly
				builder.type(type);
			}
			
			// The seed is set only when one is given; with null the builder is left to its own
			// default.
			if (seed != null) {
				builder.seed(seed);
			}
			
			// Any exception from build lands in the catch below, so the success log and the
			// broadcast confirmation appear only after a handle is returned.
			DimensionHandle handle = builder.build();

			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} executed /allalia create {} {} -> dimension created: {}",
						getExecutorName(source), id, typeStr, handle.getId());
			}
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.dimension_created", handle.getId())
							.method_27692(class_124.field_1060),
					true);
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] Failed to create dimension id={} type={}", id, typeStr, e);
				// The cause is logged on its own line when it exists and is not the exception
				// itself.
				if (e.getCause() != null && e.getCause() != e) {
					DimensionArchitectFabric.LOGGER.error("[allalia] Caused by", e.getCause());
				}
			}
			String msg = e.getMessage();
			if (msg == null) msg = e.getClass().getSimpleName();
			sendChatError(source,
					class_2561.method_43469("allalia.message.create_failed", msg));
			return 0;
		}
	}
	
	/**
	 * Only a player entity can be teleported, so any other source is refused before the API is
	 * called. The checks then run in order: the dimension exists, the player holds JOIN, the
	 * handle is a FabricDimensionHandle, and its server world is loaded. Each failed check sends
	 * its own message and returns 0.
	 */
	private static int executeTp(net.minecraft.class_2168 source, String id) {
		if (!(source.method_9228() instanceof net.minecraft.class_3222 player)) {
			sendChatError(source,
					class_2561.method_43471("allalia.message.players_only_tp"));
			return 0;
		}
		
		try {
			DimensionArchitect api = DimensionArchitectRuntime.get();
			DimensionHandle handle = api.getDimension(id);
			
			if (handle == null) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.dimension_not_found", id));
				return 0;
			}
			
		// Check access: JOIN permission required
		if (!FabricAccessManager.INSTANCE.hasPermission(id, player.method_5667(), DimensionPermission.JOIN)) {
			// Fire PlayerAccessDeniedEvent
			PlayerAccessDeniedEvent event = new PlayerAccessDeniedEvent(id, player.method_5667(), "JOIN denied");
			// The event is fired before the chat error, so listeners see the denial even when chat
			// feedback is off.
			FabricEventBus.fireAccessDenied(event);
			
			sendChatError(source,
					class_2561.method_43471("allalia.message.access_denied"));
			return 0;
		}
			
			// Get ServerWorld for Fabric teleportation
			if (!(handle instanceof FabricDimensionHandle fabricHandle)) {
				sendChatError(source,
						class_2561.method_43471("allalia.message.invalid_handle"));
				return 0;
			}
			
			net.minecraft.class_3218 world = fabricHandle.getServerWorld();
			if (world == null) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.dimension_not_loaded", id));
				return 0;
			}
			
		// Determine the target position
		net.minecraft.class_2338 targetPos;
		WorldProfile worldProfile = handle.getConfig().getWorldProfile();
		// isVoid depends on the world type alone, so a dimension that executeCreate built from a
		// preset is typed NORMAL and never counts as void; isCave needs a non-null profile with
		// the CAVE preset.
		boolean isVoid = handle.getConfig().getWorldType() == WorldType.VOID;
		boolean isCave = worldProfile != null && worldProfile.getPreset() == WorldPreset.CAVE;
		FabricPersistenceManager persistence = DimensionArchitectFabric.getPersistence();

		// A stored spawn goes through ensureSolidBelowAndFix, which also gets the handle and
		// persistence, and then through ensureSolidBelow. The void and cave block edits run only
		// while no spawn is stored.
		if (fabricHandle.getSpawnPosition() != null) {
				targetPos = DimensionSpawnHelper.ensureSolidBelowAndFix(world, fabricHandle.getSpawnPosition(), fabricHandle, persistence);
				DimensionSpawnHelper.ensureSolidBelow(world, targetPos);
			} else {
				// Coordinates are floored rather than cast: a player at x = -3.7 gives block -4,
				// where a plain int cast would give -3.
				int blockX = (int) Math.floor(player.method_23317());
				int blockZ = (int) Math.floor(player.method_23321());
				// Compute but do not persist yet; we will persist after any block edits
				targetPos = DimensionSpawnHelper.computeInitialSpawnPosition(
						world, worldProfile, handle.getConfig().getWorldType(), blockX, blockZ);
				// If VOID, place a 3x3 platform of stone to guarantee ground under the player
				if (isVoid && DimensionArchitectFabric.getConfig().getDebug().isTpVoidPlatform()) {
					// The platform is nine blocks centred on the block below targetPos, with dx
					// and dz each running from -1 to 1. It is placed only when the debug
					// tp-void-platform option is on.
					net.minecraft.class_2338 center = targetPos.method_10074(); // block beneath player
					for (int dx = -1; dx <= 1; dx++) {
						for (int dz = -1; dz <= 1; dz++) {
							world.method_8501(center.method_10069(dx, 0, dz), net.minecraft.class_2246.field_10340.method_9564()); // STONE
						}
					}
				}
				// If CAVE, carve a small pocket and place a cobblestone floor under the player
				if (isCave) {
					// With r = 2 the pocket covers 5 by 5 columns: 25 floor blocks at y - 1 and 75
					// air blocks from y to y + 2. For a target at (10, 30, 4), the floor lies at y
					// 29 over x 8 to 12 and z 2 to 6, and the air fills y 30 to 32.
					int floorY = targetPos.method_10264() - 1;
					int airMinY = targetPos.method_10264();
					int airMaxY = targetPos.method_10264() + 2; // 3-block tall space
					int r = 2; // 5x5 area
					int cx = targetPos.method_10263();
					int cz = targetPos.method_10260();
					// Floor
					for (int dx = -r; dx <= r; dx++) {
						for (int dz = -r; dz <= r; dz++) {
							// The floor is laid first and the air second; the air layers start one
							// above floorY, so the two loops never write the same block.
							world.method_8501(new net.minecraft.class_2338(cx + dx, floorY, cz + dz), net.minecraft.class_2246.field_10445.method_9564()); // COBBLESTONE
						}
					}
					// Air pocket
					for (int dx = -r; dx <= r; dx++) {
						for (int dz = -r; dz <= r; dz++) {
							for (int dy = airMinY; dy <= airMaxY; dy++) {
								// The torch is set after this loop at x + 1 on the player's own
								// level, which lies inside the carved space, so the air carving
								// cannot overwrite it.
								world.method_8501(new net.minecraft.class_2338(cx + dx, dy, cz + dz), net.minecraft.class_2246.field_10124.method_9564()); // AIR
							}
						}
					}
					// Simple torch near spawn
					world.method_8501(new net.minecraft.class_2338(cx + 1, airMinY, cz), net.minecraft.class_2246.field_10336.method_9564());
				}
				// Final safety: ensure the block below the chosen spawn is solid
				DimensionSpawnHelper.ensureSolidBelow(world, targetPos);

				// Persist the final, possibly adjusted spawn position
				fabricHandle.setSpawnPosition(targetPos);
				// The spawn is set on the handle before the save, and the save is skipped when
				// getPersistence returns null, so the spawn is then held on the handle alone.
				if (persistence != null) {
					persistence.save(handle);
				}
			}
			
		// Teleport to the horizontal center of the target block
		double tx = targetPos.method_10263() + 0.5D;
		// Only x and z are centred: block (10, 64, -3) gives 10.5, 64, -2.5, and y stays at the
		// block's own level.
		double ty = targetPos.method_10264();
		double tz = targetPos.method_10260() + 0.5D;
		// Perform teleport and then forcefully set spawn point for respawn
		player.method_14251(world, tx, ty, tz, player.method_36454(), player.method_36455());
		player.method_26284(world.method_27983(), targetPos, player.method_36454(), true, false);
			
			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} executed /allalia tp {} -> teleported to {}",
						getExecutorName(source), id, id);
			}
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.teleported_to", id)
							.method_27692(class_124.field_1060),
					true);
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] Teleport failed id={}", id, e);
			}
			sendChatError(source,
					class_2561.method_43469("allalia.message.teleport_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
	
	/**
	 * Sends up to five lines: the header, type, state and seed, then the preset name only when a
	 * world profile is set. All of them use broadcast false, so only the caller sees them.
	 */
	private static int executeInfo(net.minecraft.class_2168 source, String id) {
		try {
			DimensionArchitect api = DimensionArchitectRuntime.get();
			DimensionHandle handle = api.getDimension(id);
			
			if (handle == null) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.dimension_not_found", id));
				return 0;
			}
			
			DimensionConfig cfg = handle.getConfig();
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.info_header", handle.getId())
							.method_27692(class_124.field_1065),
					false);
			
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.info_type", cfg.getWorldType().name())
							.method_27692(class_124.field_1054),
					false);
			
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.info_state", handle.getState().name())
							.method_27692(class_124.field_1054),
					false);
			
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.info_seed", cfg.getSeed())
							.method_27692(class_124.field_1054),
					false);
			
			if (cfg.getWorldProfile() != null) {
				sendChatFeedback(source,
						class_2561.method_43469("allalia.message.info_preset", cfg.getWorldProfile().getPreset().name())
								.method_27692(class_124.field_1054),
						false);
			}
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] Info failed id={}", id, e);
			}
			// Failures here are sent under the list_failed translation key, with the same fallback
			// to the exception's simple class name.
			sendChatError(source,
					class_2561.method_43469("allalia.message.list_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
	
	/**
	 * Deletion goes through DimensionArchitectFabric.deleteDimension instead of the API object,
	 * and a false result is reported as dimension_not_found.
	 */
	private static int executeDelete(net.minecraft.class_2168 source, String id) {
		try {
			boolean removed = DimensionArchitectFabric.deleteDimension(id);
			
			if (!removed) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.dimension_not_found", id));
				return 0;
			}

			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} executed /allalia delete {}", getExecutorName(source), id);
			}
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.dimension_deleted", id)
							.method_27692(class_124.field_1060),
					true);
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] Delete failed id={}", id, e);
			}
			sendChatError(source,
					class_2561.method_43469("allalia.message.delete_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
	
	/**
	 * The reload runs first, so the log check and the chat gate that follow already read the
	 * reloaded config.
	 */
	private static int executeReloadConfig(net.minecraft.class_2168 source) {
		try {
			DimensionArchitectFabric.reloadConfig();

			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} executed /allalia reload-config", getExecutorName(source));
			}
			sendChatFeedback(source,
					class_2561.method_43471("allalia.message.config_reloaded")
							.method_27692(class_124.field_1060),
					false);
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] reload-config failed", e);
			}
			sendChatError(source,
					class_2561.method_43469("allalia.message.reload_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
	
	/**
	 * The role is parsed before the dimension lookup, so a bad role is reported even when the id
	 * is unknown. The name is upper-cased, so a DimensionRole constant name in any letter case is
	 * accepted.
	 */
	private static int executeAccess(net.minecraft.class_2168 source, String id, net.minecraft.class_3222 targetPlayer, String roleStr) {
		try {
			DimensionRole role;
			try {
				role = DimensionRole.valueOf(roleStr.toUpperCase());
			} catch (IllegalArgumentException e) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.invalid_role", roleStr));
				return 0;
			}
			
			DimensionArchitect api = DimensionArchitectRuntime.get();
			DimensionHandle handle = api.getDimension(id);
			
			if (handle == null) {
				sendChatError(source,
						class_2561.method_43469("allalia.message.dimension_not_found", id));
				return 0;
			}

		// Set player role using FabricAccessManager
		FabricAccessManager.INSTANCE.setRole(id, targetPlayer.method_5667(), role);

			// setRole is keyed by the dimension id and the target's method_5667 value. The
			// confirmation is broadcast and names the target, the role and the dimension.
			if (DimensionArchitectFabric.getConfig().getDebug().isLogOperations()) {
				DimensionArchitectFabric.LOGGER.info("[allalia] {} set role {} for {} in dimension {}",
						getExecutorName(source), role, targetPlayer.method_5477().getString(), id);
			}
			sendChatFeedback(source,
					class_2561.method_43469("allalia.message.role_set", 
							targetPlayer.method_5477().getString(), role.name(), id)
							.method_27692(class_124.field_1060),
					true);
			
			return 1;
		} catch (Exception e) {
			if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
				DimensionArchitectFabric.LOGGER.error("[allalia] Access command failed", e);
			}
			sendChatError(source,
					class_2561.method_43469("allalia.message.list_failed",
							e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			return 0;
		}
	}
}
