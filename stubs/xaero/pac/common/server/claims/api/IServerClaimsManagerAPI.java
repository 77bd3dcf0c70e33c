// Stand-in for the claims mod's server claims manager: the owner of each claimed chunk of each dimension.
package xaero.pac.common.server.claims.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public class IServerClaimsManagerAPI {
    private final Map<List<Object>, IPlayerChunkClaimAPI> claims = new HashMap<>();

    public IPlayerChunkClaimAPI get(ResourceLocation dimension, ChunkPos chunk) {
        return claims.get(List.of(dimension, chunk));
    }

    public void claim(ResourceLocation dimension, UUID owner, int x, int z) {
        // Each claim here knows only its owner, unlike the mod's, which also record forceloading.
        claims.put(List.of(dimension, new ChunkPos(x, z)), () -> owner);
    }

    public void unclaim(ResourceLocation dimension, int x, int z) {
        claims.remove(List.of(dimension, new ChunkPos(x, z)));
    }
}
