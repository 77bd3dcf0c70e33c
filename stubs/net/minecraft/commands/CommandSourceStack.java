// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console with none), at which permission level, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Player getEntity() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** A player's feedback that is broadcast goes to the console and to the other operators online too. */
    public void sendSuccess(Supplier<Component> feedback, boolean broadcastToAdmins) {
        Component message = feedback.get();
        tell(message);
        // Only a player's feedback is broadcast here, whereas Minecraft also passes console
        // feedback on to online operators.
        if (player != null && broadcastToAdmins) {
            Component notice = Component.literal("[" + player.getName().getString() + ": " + message.getString() + "]");
            System.out.println(notice.getString());
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && server.getPlayerList().isOp(other.getGameProfile())) {
                    other.sendSystemMessage(notice);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (player == null) {
            System.out.println(message.getString());
        } else {
            player.sendSystemMessage(message);
        }
    }
}
