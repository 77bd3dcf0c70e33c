/*
 * Switches each server player's game mode every tick based on who owns the Open Parties and Claims
 * chunk claim they stand in, and provides commands to manage exemptions and per-owner trust. All
 * state lives in static in-memory collections: a bypass set, a builder set, a trust map keyed by
 * claim owner, the last allowed claim owner per player, and chat messages queued for offline
 * players. The tick handler reads the claim at the player's chunk and checks the trust map through
 * isTrustedBy. The commands, registered under two roots, change these collections, and the login
 * handler drains the queued messages. Because the collections are plain static fields, their
 * contents last only while the class stays loaded.
 */
package com.caldalix.creativeclaim;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

/**
 * NeoForge loads this class as the mod entry point named by MODID; every member is static, so the
 * constructor only wires up the event listeners.
 */
@Mod(CreativeClaimMod.MODID)
public class CreativeClaimMod {
    public static final String MODID = "creativeclaim";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Players whose tick handling is skipped entirely, so this mod never changes their game mode;
     * toggled with the bypass on/off subcommands.
     */
    private static final Set<UUID> FULL_BYPASS_PLAYERS = new HashSet<>();
    /**
     * Players left in whatever mode they have while standing in unclaimed chunks; inside claims
     * they are handled like everyone else.
     */
    private static final Set<UUID> BUILDER_PLAYERS = new HashSet<>();
    /**
     * Maps a claim owner's UUID to the players who may use that owner's claims as if they were
     * their own; untrust drops empty sets, so a missing key means the owner trusts nobody.
     */
    private static final Map<UUID, Set<UUID>> TRUSTED_PLAYERS = new HashMap<>();
    /**
     * Owner of the allowed claim the player stood in on the previous tick, used to detect entry
     * into a different allowed claim; cleared whenever the player is bypassed or outside an
     * allowed claim.
     */
    private static final Map<UUID, UUID> LAST_ALLOWED_CLAIM_OWNER = new HashMap<>();
    /**
     * Trust notices for players who were offline when they were trusted, delivered and dropped at
     * their next login.
     */
    private static final Map<UUID, List<Component>> PENDING_MESSAGES = new HashMap<>();

    public CreativeClaimMod() {
        LOGGER.info("Creative Claim loaded");
        // The method references are to static handlers, and the bus infers the event type from
        // each handler's parameter.
        NeoForge.EVENT_BUS.addListener(CreativeClaimMod::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CreativeClaimMod::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(CreativeClaimMod::onPlayerLogin);
    }

    /**
     * Checks run in a fixed order: bypass, then spectator, then allowed claim, then another
     * owner's claim, then builder outside claims, and finally survival for everyone else. For
     * example, a builder standing in an untrusted claim stops at the other-owner branch and is put
     * into survival before the builder check is ever reached.
     */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        UUID playerId = player.getUUID();
        // Clearing the remembered owner means that once bypass is turned off, the next tick in an
        // allowed claim counts as a fresh entry and forces creative.
        if (FULL_BYPASS_PLAYERS.contains(playerId)) {
            LAST_ALLOWED_CLAIM_OWNER.remove(playerId);
            return;
        }
        // While the claims API or its manager is unavailable, the tick returns early and the
        // player keeps their current mode.
        OpenPACServerAPI api = OpenPACServerAPI.get(player.server);
        if (api == null) {
            return;
        }

        IServerClaimsManagerAPI claimsManager = api.getServerClaimsManager();
        if (claimsManager == null) {
            return;
        }

        // The claim is looked up by dimension id and chunk position; an unclaimed chunk yields
        // null, so a null claimOwner means the player is outside every claim.
        IPlayerChunkClaimAPI claim = claimsManager.get(player.serverLevel().dimension().location(), player.chunkPosition());
        UUID claimOwner = claim != null ? claim.getPlayerId() : null;
        boolean inClaim = claimOwner != null;
        boolean isOwnClaim = claimOwner != null && claimOwner.equals(playerId);
        // Trust is keyed only by owner, so a player trusted by owner A counts as allowed in every
        // chunk that A claims.
        boolean isTrustedClaim = claimOwner != null && isTrustedBy(claimOwner, playerId);
        boolean isAllowedClaim = isOwnClaim || isTrustedClaim;
        boolean isBuilder = BUILDER_PLAYERS.contains(playerId);

        // Spectator mode is never kept: it becomes creative in an allowed claim and survival
        // everywhere else, builders included. Recording the owner here prevents the next tick from
        // treating the same claim as a new entry.
        if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            if (isAllowedClaim) {
                player.setGameMode(GameType.CREATIVE);
                LAST_ALLOWED_CLAIM_OWNER.put(playerId, claimOwner);
            } else {
                player.setGameMode(GameType.SURVIVAL);
                LAST_ALLOWED_CLAIM_OWNER.remove(playerId);
            }
            return;
        }

        // Example: a player walks from their own claim into chunks claimed by owner B, who trusts
        // them; lastOwner is their own UUID, which differs from B, so they are switched to
        // creative even if they had chosen survival. After that, lastOwner is B while they stay in
        // B's chunks.
        if (isAllowedClaim) {
            // Only force creative when entering an allowed claim of a different owner,
            // so a mode change made inside the same claim is kept.
            UUID lastOwner = LAST_ALLOWED_CLAIM_OWNER.get(playerId);
            // The mode check avoids calling setGameMode when the player is already in creative.
            if ((lastOwner == null || !lastOwner.equals(claimOwner))
                    && player.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
                player.setGameMode(GameType.CREATIVE);
            }
            LAST_ALLOWED_CLAIM_OWNER.put(playerId, claimOwner);
            return;
        }

        // Leaving allowed land resets this memory, so re-entering the same owner's claim later
        // forces creative again.
        LAST_ALLOWED_CLAIM_OWNER.remove(playerId);
        // In a claim the player is neither owner of nor trusted in, survival is applied each tick,
        // so a manual mode change there is undone on the next tick.
        if (inClaim) {
            if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
                player.setGameMode(GameType.SURVIVAL);
            }
            return;
        }

        // Outside claims a builder keeps any non-spectator mode, such as creative or adventure,
        // because spectator was already handled above.
        if (isBuilder) {
            return;
        }

        // Any other player in an unclaimed chunk is pushed back to survival every tick.
        if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
            player.setGameMode(GameType.SURVIVAL);
        }
    }

    /**
     * Delivers messages queued by the trust command; remove both fetches and clears the list, so
     * each message is sent once.
     */
    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        List<Component> messages = PENDING_MESSAGES.remove(player.getUUID());
        if (messages != null) {
            for (Component message : messages) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * The same command tree is registered under two literal roots, so cc behaves as a shorter
     * alias of creativeclaim.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        registerRoot(event.getDispatcher(), "creativeclaim");
        registerRoot(event.getDispatcher(), "cc");
    }

    /**
     * The bypass, bypasslist, builder and builderlist subcommands require permission level 2,
     * while trust, untrust, trustlist and trustedby require the source to be a player because they
     * act on the executing player's UUID. Handlers return 1 on success and 0 on failure.
     */
    private static void registerRoot(CommandDispatcher<CommandSourceStack> dispatcher, String root) {
        dispatcher.register(Commands.literal(root)
                .then(Commands.literal("bypass")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestKnownPlayers(ctx.getSource().getServer(), builder))
                                .then(Commands.literal("on").executes(ctx -> {
                                    // The name is resolved against online players and then against
                                    // the server's profile cache; a name found in neither is
                                    // rejected with a failure message and the command returns 0.
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // Adding to a set makes a repeated "on" harmless, and the
                                    // change takes effect on the player's next tick. Passing true
                                    // to sendSuccess lets the feedback reach other operators and
                                    // the log, whereas the list and trust replies pass false.
                                    FULL_BYPASS_PLAYERS.add(profile.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Full bypass enabled for " + profile.getName()), true);
                                    return 1;
                                }))
                                .then(Commands.literal("off").executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // After removal, the player's next tick in an allowed claim
                                    // forces creative, because bypass had cleared the remembered
                                    // owner; outside claims, a player who is not a builder is put
                                    // back into survival.
                                    FULL_BYPASS_PLAYERS.remove(profile.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Full bypass disabled for " + profile.getName()), true);
                                    return 1;
                                }))))
                .then(Commands.literal("bypasslist")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> {
                            // Names are resolved at the moment of listing, so offline players who
                            // are missing from the profile cache are shown by UUID.
                            String message = formatPlayerSet(ctx.getSource().getServer(), FULL_BYPASS_PLAYERS, "Full bypass players");
                            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                            return 1;
                        }))
                .then(Commands.literal("builder")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestKnownPlayers(ctx.getSource().getServer(), builder))
                                .then(Commands.literal("on").executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // Builder status only matters outside claims; inside claims
                                    // these players follow the same rules as everyone else.
                                    BUILDER_PLAYERS.add(profile.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Builder mode enabled for " + profile.getName()), true);
                                    return 1;
                                }))
                                .then(Commands.literal("off").executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // Once removed, a former builder standing outside any claim is
                                    // forced into survival on their next tick.
                                    BUILDER_PLAYERS.remove(profile.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Builder mode disabled for " + profile.getName()), true);
                                    return 1;
                                }))))
                .then(Commands.literal("builderlist")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> {
                            String message = formatPlayerSet(ctx.getSource().getServer(), BUILDER_PLAYERS, "Builder players");
                            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                            return 1;
                        }))
                .then(Commands.literal("trust")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestKnownPlayers(ctx.getSource().getServer(), builder))
                                .executes(ctx -> {
                                    // The requires clause already guarantees a player source; this
                                    // call just fetches it as a ServerPlayer.
                                    ServerPlayer owner = ctx.getSource().getPlayerOrException();
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // Self-trust is refused, since a player's own claims already
                                    // count as allowed.
                                    if (owner.getUUID().equals(profile.getId())) {
                                        ctx.getSource().sendFailure(Component.literal("You cannot trust yourself."));
                                        return 0;
                                    }
                                    // computeIfAbsent creates the owner's set on the first trust;
                                    // trusting the same player again leaves the set unchanged but
                                    // still sends the notice.
                                    TRUSTED_PLAYERS.computeIfAbsent(owner.getUUID(), id -> new HashSet<>()).add(profile.getId());
                                    ctx.getSource().sendSuccess(() -> Component.literal("Trusted " + profile.getName() + " for your claims."), false);
                                    Component trustMessage = Component.literal(owner.getName().getString() + " trusted you for their claims.")
                                            .withStyle(ChatFormatting.GREEN);
                                    // An online target is told immediately; otherwise the notice
                                    // is queued, so repeated trusts while the target is offline
                                    // queue one copy per command.
                                    ServerPlayer onlineTarget = server.getPlayerList().getPlayer(profile.getId());
                                    if (onlineTarget != null) {
                                        onlineTarget.sendSystemMessage(trustMessage);
                                    } else {
                                        PENDING_MESSAGES.computeIfAbsent(profile.getId(), id -> new ArrayList<>()).add(trustMessage);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("untrust")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestKnownPlayers(ctx.getSource().getServer(), builder))
                                .executes(ctx -> {
                                    ServerPlayer owner = ctx.getSource().getPlayerOrException();
                                    MinecraftServer server = ctx.getSource().getServer();
                                    String name = StringArgumentType.getString(ctx, "player");
                                    GameProfile profile = resolveKnownProfile(server, name);
                                    if (profile == null) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown player: " + name));
                                        return 0;
                                    }
                                    // Untrusting a player who was not trusted still reports
                                    // success; dropping an emptied set keeps the rule that a
                                    // missing key means no trust.
                                    Set<UUID> trusted = TRUSTED_PLAYERS.get(owner.getUUID());
                                    if (trusted != null) {
                                        trusted.remove(profile.getId());
                                        if (trusted.isEmpty()) {
                                            TRUSTED_PLAYERS.remove(owner.getUUID());
                                        }
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("Removed trust for " + profile.getName() + "."), false);
                                    return 1;
                                })))
                .then(Commands.literal("trustlist")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(ctx -> {
                            // A player who has never trusted anyone has no entry, which is handled
                            // the same as an empty set.
                            ServerPlayer owner = ctx.getSource().getPlayerOrException();
                            Set<UUID> trusted = TRUSTED_PLAYERS.get(owner.getUUID());
                            if (trusted == null || trusted.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("You currently trust no players."), false);
                                return 1;
                            }
                            String message = formatPlayerSet(ctx.getSource().getServer(), trusted, "Trusted players");
                            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                            return 1;
                        }))
                .then(Commands.literal("trustedby")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(ctx -> {
                            // Finds the owners who trust the executing player by scanning every
                            // owner's set, since the map is indexed only by owner.
                            ServerPlayer target = ctx.getSource().getPlayerOrException();
                            Set<UUID> trustingPlayers = new HashSet<>();
                            for (Map.Entry<UUID, Set<UUID>> entry : TRUSTED_PLAYERS.entrySet()) {
                                if (entry.getValue().contains(target.getUUID())) {
                                    trustingPlayers.add(entry.getKey());
                                }
                            }
                            if (trustingPlayers.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("No players currently trust you."), false);
                                return 1;
                            }
                            String message = formatPlayerSet(ctx.getSource().getServer(), trustingPlayers, "Players who trust you");
                            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                            return 1;
                        }))
        );
    }

    /**
     * Returns false when the owner has no entry, so an owner who trusts nobody never grants access
     * to their claims.
     */
    private static boolean isTrustedBy(UUID ownerId, UUID playerId) {
        Set<UUID> trusted = TRUSTED_PLAYERS.get(ownerId);
        return trusted != null && trusted.contains(playerId);
    }

    /**
     * Names are joined in the set's iteration order, which for a HashSet is unspecified. Example:
     * title "Builder players" with two entries yields "Builder players: Alex, Steve" or the
     * reverse, and an empty or null set yields "Builder players: none".
     */
    private static String formatPlayerSet(MinecraftServer server, Set<UUID> players, String title) {
        if (players == null || players.isEmpty()) {
            return title + ": none";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(title).append(": ");
        boolean first = true;
        for (UUID uuid : players) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(resolveName(server, uuid));
            first = false;
        }
        return builder.toString();
    }

    /**
     * Prefers the live name of an online player, then the cached profile name, and falls back to
     * the UUID string when the player is not in the cache.
     */
    private static String resolveName(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getName().getString();
        }
        return server.getProfileCache().get(uuid).map(GameProfile::getName).orElse(uuid.toString());
    }

    /**
     * Returns null when the name matches neither an online player nor a cached profile, and every
     * command handler treats null as an unknown player.
     */
    private static GameProfile resolveKnownProfile(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online.getGameProfile();
        }
        return server.getProfileCache().get(name).orElse(null);
    }

    /**
     * Offers the union of online players and every player named in the bypass, builder and trust
     * collections. The case-insensitive TreeSet sorts the names and merges entries that differ
     * only in letter case. Matching is a case-insensitive prefix test: typing "st" suggests both
     * "Steve" and "STAN".
     */
    private static CompletableFuture<Suggestions> suggestKnownPlayers(MinecraftServer server, SuggestionsBuilder builder) {
        String remainingLower = builder.getRemaining().toLowerCase(Locale.ROOT);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            names.add(player.getName().getString());
        }
        for (UUID uuid : FULL_BYPASS_PLAYERS) {
            names.add(resolveName(server, uuid));
        }
        for (UUID uuid : BUILDER_PLAYERS) {
            names.add(resolveName(server, uuid));
        }
        for (Set<UUID> trustedSet : TRUSTED_PLAYERS.values()) {
            for (UUID uuid : trustedSet) {
                names.add(resolveName(server, uuid));
            }
        }
        for (String name : names) {
            // Blank names are skipped so that no empty suggestion is offered.
            if (name.isBlank()) {
                continue;
            }
            if (name.toLowerCase(Locale.ROOT).startsWith(remainingLower)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
