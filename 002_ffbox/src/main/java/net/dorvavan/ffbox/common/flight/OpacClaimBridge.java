/*
 * Reports whether a server player stands in a claimed chunk owned by themselves or by a member of
 * their party, using the Open Parties and Claims server API.
 */
package net.dorvavan.ffbox.common.flight;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

final class OpacClaimBridge {

    private OpacClaimBridge() {
    }

    static boolean isInOwnOrPartyClaim(ServerPlayer sp) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) {
            return false;
        }
        OpenPACServerAPI api = OpenPACServerAPI.get(server);
        IPlayerChunkClaimAPI claim = api.getServerClaimsManager()
                .get(sp.m_9236_().m_46472_().m_135782_(), sp.m_146902_());
        // A missing server, an unclaimed chunk or a claim with no owner all count as outside.
        if (claim == null) {
            return false;
        }
        UUID owner = claim.getPlayerId();
        if (owner == null) {
            return false;
        }
        if (owner.equals(sp.m_20148_())) {
            return true;
        }
        // Someone else's claim counts only if the player is in a party whose member info lists
        // that owner.
        IServerPartyAPI party = api.getPartyManager().getPartyByMember(sp.m_20148_());
        return party != null && party.getMemberInfo(owner) != null;
    }
}
