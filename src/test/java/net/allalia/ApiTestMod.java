/*
 * Registers a test mod's extensions and event listeners, then offers entry points that drive the
 * API and report each result as a string. beforeStart must run before anything else, because it
 * installs a quota, a command extension, a seed strategy, a spawn resolver and listeners. Those
 * listeners deny or allow chosen ids and record creating, created and deleted events into the
 * shared calls list. The other methods reach the API through DimensionArchitectRuntime.get, and
 * several cast it to implementation classes. attempt turns a RuntimeException into a "refused: "
 * string, so a caller working by reflection sees a refusal as text.
 */
package net.allalia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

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
import net.allalia.api.worldprofile.StructureGenerationRules;
import net.allalia.compat.StructureGenerationOps;
import net.allalia.impl.DimensionLifecycleService;
import net.allalia.impl.DimensionManagerImpl;
import net.allalia.registry.DimensionRegistry;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2897;
import net.minecraft.class_3229;
import net.minecraft.class_3232;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Another mod's calls into the API, loaded by the stand-in server's class loader: {@link ApiTest} starts the
 * server with {@link #beforeStart} and reaches the rest by reflection. Every method takes and returns strings.
 */
public final class ApiTestMod {

    /**
     * Both functions passed here are identity, so the String note is kept unchanged in each
     * direction.
     */
    static final AttachmentType<String> NOTE = AttachmentType.of("testmod:note", s -> s, s -> s);
    /**
     * Filled only by the creating, created and deleted listeners and never cleared, so calls()
     * returns every recorded event since the class was loaded, in the order the listeners ran.
     */
    static final List<String> calls = new ArrayList<>();

    private ApiTestMod() {
    }

    public static void beforeStart() {
        AllaLiaServices.registerMod("quota", 1);
        AllaLiaServices.registerCommandExtension("testmod:tools", new CommandExtension() {
            @Override
            public String id() {
                return "testmod:tools";
            }

            @Override
            public int requiredOpLevel() {
                return 2;
            }

            @Override
            public void register(CommandRegistrationContext context) {
                // Builds an "echo" literal with one string argument "text". The handler sends the
                // actor their own name, then " said " and the text, and returns 1. For example,
                // bob typing echo with text hi gets "bob said hi".
                context.literal("echo", () -> context.stringArgument("text", (actor, text) -> {
                    actor.sendFeedback(actor.name() + " said " + text);
                    return 1;
                }));
            }
        }, 0);
        // Trusted with the used seeds: every dimension without its own seed gets 4242.
        AllaLiaServices.registerSeedStrategy((requested, used) -> requested != null ? requested : 4242);
        // Only ids starting with "testmod:" get the fixed spawn at 3, 70, -3; the resolver returns
        // null for every other id.
        AllaLiaServices.registerSpawnResolver(request ->
            request.dimensionId().startsWith("testmod:") ? new SpawnPoint(3, 70, -3) : null);

        // These three listeners see every creating event. The first denies "denied", and the next
        // two give "contested" both ALLOW and DENY, so that id gets conflicting answers.
        DimensionEvents.onDimensionCreating(event -> event.dimensionId().equals("denied") ? EventResult.DENY : EventResult.PASS);
        DimensionEvents.onDimensionCreating(event -> event.dimensionId().equals("contested") ? EventResult.ALLOW : EventResult.PASS);
        DimensionEvents.onDimensionCreating(event -> event.dimensionId().equals("contested") ? EventResult.DENY : EventResult.PASS);
        // This listener returns PASS, so it only records "creating <id>" and casts no vote.
        DimensionEvents.onDimensionCreating(event -> {
            calls.add("creating " + event.dimensionId());
            return EventResult.PASS;
        });
        DimensionEvents.onDimensionCreated(event -> calls.add("created " + event.handle().getId()));
        DimensionEvents.onDimensionDeleted(event -> calls.add("deleted " + event.handle().getId()));
        // The id "pinned" is denied by both this unloading listener and the deleting one below.
        DimensionEvents.onDimensionUnloading(event -> event.dimensionId().equals("pinned") ? EventResult.DENY : EventResult.PASS);
        DimensionEvents.onDimensionDeleting(event -> event.dimensionId().equals("pinned") ? EventResult.DENY : EventResult.PASS);
        // Only the id "gated" refuses a player's entry; every other id passes.
        DimensionEvents.onPlayerEnteringDimension(event ->
            event.dimensionId().equals("gated") ? EventResult.DENY : EventResult.PASS);
    }

    private static DimensionArchitect api() {
        return DimensionArchitectRuntime.get();
    }

    /**
     * Returns the action's value through String.valueOf, so a null result becomes "null". Any
     * RuntimeException becomes "refused: " plus its message instead of escaping to the reflective
     * caller.
     */
    private static String attempt(Supplier<Object> action) {
        try {
            return String.valueOf(action.get());
        } catch (RuntimeException e) {
            return "refused: " + e.getMessage();
        }
    }

    public static String build(String id, String type) {
        // WorldType.valueOf needs the exact constant name, such as "VOID". An unknown name throws
        // IllegalArgumentException, which attempt reports as a refusal.
        return attempt(() -> api().builder(id).type(WorldType.valueOf(type)).build().getId());
    }

    /** A VOID dimension with every builder setting, managed and owned by alice. */
    public static String buildManaged(String id) {
        return attempt(() -> api().builder(id).type(WorldType.VOID).seed(77).gamerule("keepInventory", "true")
            .isolatePlayerData(true).accessMode(AccessMode.MANAGED).owner(uuid("alice")).build().getId());
    }

    /** The dimensions listed and whether {@code id} is found, as the mod {@code namespace} (none when blank). */
    public static String lookup(String namespace, String id) {
        // Produces the sorted visible ids, then hasDimension, then whether getDimension is
        // non-null; for example "[a, b] true true".
        Supplier<String> look = () -> ids(api().listDimensions()) + " " + api().hasDimension(id)
            + " " + (api().getDimension(id) != null);
        // An empty namespace runs the lookup with no mod context; otherwise ModCallContext.callAs
        // runs it as that mod.
        return namespace.isEmpty() ? look.get() : ModCallContext.callAs(namespace, look);
    }

    public static String byNamespace(String namespace) {
        // listByNamespace is reached only through DimensionRegistry, so the API object is cast to
        // it, outside attempt.
        return ids(((DimensionRegistry) api()).listByNamespace(namespace));
    }

    public static String attach(String id, String note) {
        DimensionHandle handle = api().getDimension(id);
        // The note goes under NOTE, and the whole attachment map is returned as text, so any other
        // attachments on the handle show up too.
        handle.attachments().put(NOTE, note);
        return handle.attachments().asMap().toString();
    }

    /** Bans the player from the dimension through api.access(), and answers with both players' roles and JOIN. */
    public static String ban(String id, String player) {
        // Only the named player becomes BANNED. alice's role is read back as well, and a role that
        // is not set prints "null" through orElse(null).
        api().access().setRole(id, uuid(player), DimensionRole.BANNED);
        return "alice " + api().access().getRole(id, uuid("alice")).orElse(null)
            + ", " + player + " " + api().access().getRole(id, uuid(player)).orElse(null)
            + ", " + player + " may join: " + api().access().hasPermission(id, uuid(player), DimensionPermission.JOIN);
    }

    public static String unload(String id) {
        // Unloads through DimensionLifecycleService directly, passing false as the last argument,
        // rather than through the command layer.
        return attempt(() -> DimensionLifecycleService.unload((DimensionManagerImpl) api(), id, false));
    }

    public static String load(String id) {
        return attempt(() -> {
            DimensionHandle handle = ((DimensionManagerImpl) api()).loadDimension(id);
            // Reports the state after loading and the NOTE attachment, or "none" when it is
            // absent, which shows whether a note set before an unload came back.
            return handle.getState() + " " + handle.attachments().get(NOTE).orElse("none");
        });
    }

    public static String delete(String id) {
        // Returns AllaLiaMod.deleteDimension's result as text, or the refusal message.
        return attempt(() -> AllaLiaMod.deleteDimension(id));
    }

    /** Unregisters {@code id} as the mod {@code namespace}, and answers with the dimensions left. */
    public static String unregister(String namespace, String id) {
        // runAs gives back no value. The unregister runs as the given mod, and the list afterwards
        // is taken with no mod context.
        ModCallContext.runAs(namespace, () -> ((DimensionManagerImpl) api()).unregister(id));
        return ids(api().listDimensions());
    }

    /**
     * A flat generator with one layer, four blocks thick, that allows no structure set, after structures are turned
     * off and after a frequency multiplier alone: the layers of the one and the structure sets of the other.
     */
    public static String flatStructures() {
        MinecraftServer server = ((DimensionManagerImpl) api()).getServer();
        class_2897 flat = new class_2897(new class_3232(Optional.of(class_6885.method_40246()),
            server.method_30611().method_46762(class_7924.field_41236).method_46747(class_1972.field_9451),
            List.of(new class_3229(4, class_2246.field_10340))));
        // apply's result is cast back to class_2897 to read its settings; here the rules are
        // StructureGenerationRules.none().
        class_3232 ruled = ((class_2897) StructureGenerationOps.apply(flat, StructureGenerationRules.none(), server)).method_28545();
        // Only "villages" gets a multiplier, of 2.
        class_3232 scaled = ((class_2897) StructureGenerationOps.apply(flat,
            StructureGenerationRules.builder().frequencyMultiplier("villages", 2f).build(), server)).method_28545();
        return ruled.method_14327().size() + " layer, " + scaled.method_41139().orElseThrow().method_40239().count() + " sets";
    }

    public static String registerLate() {
        return attempt(() -> {
            // If this registration throws, attempt returns the refusal; "accepted" comes back only
            // when it returned normally.
            AllaLiaServices.registerSeedStrategy((requested, used) -> 1);
            return "accepted";
        });
    }

    public static String calls() {
        return String.join(", ", calls);
    }

    private static String ids(Collection<DimensionHandle> handles) {
        // Sorting keeps the text independent of the collection's order: handles b and a give "[a,
        // b]".
        return handles.stream().map(DimensionHandle::getId).sorted().toList().toString();
    }

    private static UUID uuid(String player) {
        // Follows the offline-player convention, a name-based UUID built from "OfflinePlayer:"
        // plus the name, so "alice" maps to the same UUID on every call.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
    }
}
