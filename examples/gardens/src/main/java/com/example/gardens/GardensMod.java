/*
 * Registers a namespace with a quota, a command, a seed strategy, a spawn resolver and dimension
 * event listeners while the mod initialises, then drives the dimension API once the server has
 * started. Each start-up action runs through step, which logs its result, or logs the message of a
 * RuntimeException as refused, so one failing action never stops the ones after it. Builds run
 * inside ModCallContext.runAs; later steps give full ids such as gardens:rose. The load step reads
 * back the theme put by the attach step, so those steps must keep their order.
 */
package com.example.gardens;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionPermission;
import net.allalia.access.DimensionRole;
import net.allalia.api.AccessMode;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionEvents;
import net.allalia.api.DimensionHandle;
import net.allalia.api.ModCallContext;
import net.allalia.api.WorldType;
import net.allalia.api.events.EventResult;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.api.ext.AttachmentType;
import net.allalia.api.ext.CommandExtension;
import net.allalia.api.ext.CommandRegistrationContext;
import net.allalia.api.ext.SpawnPoint;
import net.allalia.impl.DimensionBuilderImpl;
import net.allalia.impl.DimensionLifecycleService;
import net.allalia.impl.DimensionManagerImpl;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1972;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_3232;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An example of another mod using allaLia's API: it keeps gardens, each a dimension in its own
 * namespace "gardens". It logs one line for each thing it does, with the result.
 */
public class GardensMod implements ModInitializer {

    static final String NS = "gardens";
    static final Logger LOG = LoggerFactory.getLogger(NS);
    /**
     * The theme is stored as its own string, so both conversion functions are the identity; the id
     * carries the gardens prefix.
     */
    static final AttachmentType<String> THEME = AttachmentType.of("gardens:theme", s -> s, s -> s);

    @Override
    public void onInitialize() {
        // Before the server starts: the namespace with its quota, then the extensions.
        step("register namespace gardens", () -> "quota " + AllaLiaServices.registerMod(NS, 3).getMaxDimensions());
        AllaLiaServices.registerCommandExtension(NS, new ShowCommand(), 0);
        // A dimension without a seed of its own gets the first seed from 1000 up that no other one uses.
        AllaLiaServices.registerSeedStrategy((requested, used) -> {
            long seed = requested != null ? requested : 1000;
            // With seeds 1000 and 1001 in use this tries 1000, then 1001, and returns 1002. A
            // requested seed comes back unchanged even when it is in use, because the loop also
            // needs requested to be null.
            while (requested == null && used.contains(seed)) {
                seed++;
            }
            return seed;
        });
        // The colon keeps an id such as gardensx:a from matching; every matching id gets 0, 64, 0
        // and any other id gets null from this resolver.
        AllaLiaServices.registerSpawnResolver(request ->
            request.dimensionId().startsWith(NS + ":") ? new SpawnPoint(0, 64, 0) : null);
        LOG.info("registered the command \"allalia gardens <id>\", a seed strategy and a spawn resolver");

        // endsWith matches any id ending in volcano, in any namespace, so the gardens:volcano
        // build below is denied; every other creation gets PASS.
        DimensionEvents.onDimensionCreating(event ->
            event.dimensionId().endsWith("volcano") ? EventResult.DENY : EventResult.PASS);
        DimensionEvents.onDimensionCreated(event -> LOG.info("event: {} created", event.handle().getId()));
        DimensionEvents.onDimensionLoaded(event -> LOG.info("event: {} loaded", event.handle().getId()));
        DimensionEvents.onDimensionDeleted(event -> LOG.info("event: {} deleted", event.handle().getId()));
        LOG.info("listening to dimension events; no dimension called volcano may be created");

        ServerLifecycleEvents.SERVER_STARTED.register(GardensMod::onServerStarted);
    }

    private static void onServerStarted(MinecraftServer server) {
        DimensionArchitect api = DimensionArchitectRuntime.get();
        UUID alice = offlineUuid("alice");
        UUID bob = offlineUuid("bob");
        // Bare ids take the namespace of the mod the calls are made for.
        ModCallContext.runAs(NS, () -> {
            // A rose kept from an earlier start is only described, so a restart does not try to
            // build gardens:rose twice; it is MANAGED and owned by alice, which the role step
            // further down relies on.
            step("build gardens:rose", () -> api.hasDimension("rose") ? "back from the save: " + describe(api.getDimension("rose"))
                : describe(api.builder("rose").type(WorldType.FLAT).gamerule("doDaylightCycle", "false")
                    .accessMode(AccessMode.MANAGED).owner(alice).build()));
            // A CUSTOM dimension: the mod's own generator and a dimension type not in any registry. allaLia does not
            // load these at start (it has not got the generator), so one saved by an earlier start is deleted first.
            if (AllaLiaMod.deleteDimension("gardens:grotto")) {
                LOG.info("deleted gardens:grotto of an earlier start");
            }
            // The cast to DimensionBuilderImpl gives access to customChunkGenerator and
            // customDimensionType; the generator takes a value looked up through the started
            // server, so this can only run in onServerStarted.
            step("build gardens:grotto", () -> describe(((DimensionBuilderImpl) api.builder("grotto"))
                .customChunkGenerator(new class_2897(new class_3232(Optional.empty(),
                    server.method_30611().method_46762(class_7924.field_41236).method_46747(class_1972.field_9451), List.of())))
                .customDimensionType(class_6880.method_40223(new class_2874(0, 128)))
                .type(WorldType.CUSTOM).build()));
            step("build gardens:volcano", () -> describe(api.builder("volcano").type(WorldType.NETHER).build()));
            step("build gardens:sandbox", () -> describe(api.builder("sandbox").type(WorldType.VOID).build()));
            step("build gardens:orchard", () -> describe(api.builder("orchard").type(WorldType.FLAT).build()));
            // The same calls run here inside the gardens context and again below outside it, so
            // the two log lines show what the caller's namespace changes.
            step("look-up as gardens", () -> ids(api) + ", hasDimension(rose) " + api.hasDimension("rose"));
        });
        step("look-up without a namespace", () -> ids(api) + ", hasDimension(rose) " + api.hasDimension("rose"));

        step("attach to gardens:rose", () -> {
            DimensionHandle rose = api.getDimension("gardens:rose");
            rose.attachments().put(THEME, "roses");
            return rose.attachments().asMap();
        });
        step("roles in gardens:rose", () -> {
            api.access().setRole("gardens:rose", bob, DimensionRole.BANNED);
            return "alice " + api.access().getRole("gardens:rose", alice).orElse(null)
                + ", bob " + api.access().getRole("gardens:rose", bob).orElse(null)
                + ", bob may join: " + api.access().hasPermission("gardens:rose", bob, DimensionPermission.JOIN);
        });

        // loadDimension and DimensionLifecycleService.unload both work on the
        // DimensionManagerImpl, hence the cast.
        DimensionManagerImpl manager = (DimensionManagerImpl) api;
        step("unload gardens:rose", () -> DimensionLifecycleService.unload(manager, "gardens:rose", false));
        step("load gardens:rose", () -> {
            DimensionHandle rose = manager.loadDimension("gardens:rose");
            return rose.getState() + ", theme " + rose.attachments().get(THEME).orElse("none");
        });
        step("delete gardens:sandbox", () -> AllaLiaMod.deleteDimension("gardens:sandbox"));
        // The server has started by now, so this registration is expected to throw and be logged
        // as refused; accepted only appears if the call returns.
        step("register a spawn resolver now", () -> {
            AllaLiaServices.registerSpawnResolver(request -> null);
            return "accepted";
        });
    }

    /** "allalia gardens <id>" answers with a garden's type, state, seed and theme. */
    private static final class ShowCommand implements CommandExtension {
        @Override
        public String id() {
            return NS;
        }

        @Override
        public int requiredOpLevel() {
            return 2;
        }

        @Override
        public void register(CommandRegistrationContext context) {
            context.stringArgument("id", (actor, id) -> {
                // callAs resolves the id the player typed as the gardens mod would, so a bare id
                // such as rose finds gardens:rose.
                DimensionHandle garden = ModCallContext.callAs(NS, () -> DimensionArchitectRuntime.get().getDimension(id));
                // The command's result is 0 when no garden matched and 1 after one was shown.
                if (garden == null) {
                    actor.sendFeedback("No garden " + id + ".");
                    return 0;
                }
                actor.sendFeedback(describe(garden) + ", theme " + garden.attachments().get(THEME).orElse("none"));
                return 1;
            });
        }
    }

    private static String describe(DimensionHandle handle) {
        return handle.getId() + " " + handle.getConfig().getWorldType() + " seed " + handle.getConfig().getSeed()
            + ", " + handle.getState();
    }

    /**
     * Sorted so the logged list does not depend on the order listDimensions returns.
     */
    private static List<String> ids(DimensionArchitect api) {
        return api.listDimensions().stream().map(DimensionHandle::getId).sorted().toList();
    }

    /** The UUID an offline-mode server gives a player name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A Supplier can throw no checked exception, so catching RuntimeException covers every failure
     * except errors; the message, possibly null, is logged and the caller goes on to the next
     * step.
     */
    private static void step(String what, Supplier<Object> action) {
        try {
            LOG.info("{}: {}", what, action.get());
        } catch (RuntimeException e) {
            LOG.info("{}: refused: {}", what, e.getMessage());
        }
    }
}
