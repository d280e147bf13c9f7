// Stand-in for Open Parties and Claims' OpenPACServerAPI: only the members this project calls; claims and
// parties are kept in memory, one set per server.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.parties.party.PartyManager;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();

    private final ServerClaimsManager claimsManager = new ServerClaimsManager();
    private final PartyManager partyManager = new PartyManager();

    private OpenPACServerAPI() {
    }

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, key -> new OpenPACServerAPI());
    }

    public ServerClaimsManager getServerClaimsManager() {
        return claimsManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }
}
