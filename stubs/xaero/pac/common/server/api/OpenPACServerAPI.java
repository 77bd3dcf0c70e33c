// Stand-in for the claims mod's server API: one claims manager per server.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();
    /**
     * Starts empty each run, while the mod loads saved claims.
     */
    private final IServerClaimsManagerAPI claimsManager = new IServerClaimsManagerAPI();

    public static OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, key -> new OpenPACServerAPI());
    }

    public IServerClaimsManagerAPI getServerClaimsManager() {
        return claimsManager;
    }
}
