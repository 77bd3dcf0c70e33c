// Stand-in for Minecraft's ServerPlayer: a logged-in player with a profile, a chunk and a game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final ServerLevel level;
    private final GameProfile profile;
    private ChunkPos chunk = new ChunkPos(0, 0);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this.server = server;
        this.level = level;
        this.profile = profile;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    public ChunkPos chunkPosition() {
        return chunk;
    }

    public void moveTo(ChunkPos chunk) {
        this.chunk = chunk;
    }

    public boolean setGameMode(GameType mode) {
        if (gameMode.gameModeForPlayer == mode) {
            return false;
        }
        gameMode.gameModeForPlayer = mode;
        // Minecraft prints nothing here; this console line is what the tests read.
        System.out.println(profile.getName() + " is now " + mode);
        return true;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[to " + profile.getName() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        // Operators always get level 4 here, not their configured level.
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(profile) ? 4 : 0);
    }
}
