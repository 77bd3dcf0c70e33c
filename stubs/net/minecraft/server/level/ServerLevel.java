// Stand-in for Minecraft's ServerLevel: a dimension on the server side.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;

public record ServerLevel(ResourceKey dimension) {
    public boolean isClientSide() {
        return false;
    }
}
