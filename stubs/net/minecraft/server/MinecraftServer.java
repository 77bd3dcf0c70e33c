// Stand-in for Minecraft's dedicated server: a console that loads the mod, logs players in and out, runs commands and ticks the players.
package net.minecraft.server;

import com.caldalix.creativeclaim.CreativeClaimMod;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import xaero.pac.common.server.api.OpenPACServerAPI;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack(this, null, 4);
    private final ServerLevel overworld = new ServerLevel(new ResourceKey(new ResourceLocation("minecraft:overworld")));

    public MinecraftServer() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws IOException {
        new CreativeClaimMod();
        MinecraftServer server = new MinecraftServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handleConsoleLine(line);
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** Runs one console line (words split by single spaces), then one tick of every online player. */
    public void handleConsoleLine(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                // Leaving only drops the player from the list; no logged-out event is posted, as
                // NeoForge would.
                case "leave" -> playerList.getPlayers().remove(player(words[1]));
                case "op" -> playerList.op(profile(words[1]));
                case "move" -> player(words[1]).moveTo(new ChunkPos(Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                case "claim" -> OpenPACServerAPI.get(this).getServerClaimsManager().claim(overworld.dimension().location(),
                        profile(words[1]).getId(), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                case "unclaim" -> OpenPACServerAPI.get(this).getServerClaimsManager().unclaim(overworld.dimension().location(),
                        Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "gamemode" -> player(words[1]).setGameMode(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
                case "as" -> perform(player(words[1]).createCommandSourceStack(), line.split(" ", 3)[2]);
                case "tab" -> {
                    boolean asPlayer = words.length > 2 && words[1].equals("as");
                    CommandSourceStack source = asPlayer ? player(words[2]).createCommandSourceStack() : console;
                    String partial = line.split(" ", asPlayer ? 4 : 2)[asPlayer ? 3 : 1];
                    System.out.println(String.join(" ", dispatcher.getCompletionSuggestions(partial, source).join().list()));
                }
                default -> perform(console, line);
            }
        } catch (RuntimeException e) {
            System.out.println("Bad console line: " + line + " (" + e.getMessage() + ")");
        }
        // Players tick once after each console line rather than on Minecraft's steady timer;
        // iterating a copy keeps a handler that changes the list from breaking the loop.
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    private void join(String name) {
        if (playerList.getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // A returning name reuses its cached id; a new name gets a random id, where Minecraft
        // takes it from the account.
        GameProfile profile = profileCache.get(name).orElseGet(() -> new GameProfile(UUID.randomUUID(), name));
        profileCache.add(profile);
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        playerList.getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void perform(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private GameProfile profile(String name) {
        return profileCache.get(name).orElseThrow(() -> new IllegalArgumentException("unknown player " + name));
    }
}
