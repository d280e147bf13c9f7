// Stand-in for Open Parties and Claims' server party manager: parties kept in memory; a player is in at most one.
package xaero.pac.common.server.parties.party;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

public final class PartyManager {
    private final Map<UUID, ServerParty> partyByMember = new HashMap<>();

    /** The party the player belongs to, or null. */
    public IServerPartyAPI getPartyByMember(UUID memberId) {
        return partyByMember.get(memberId);
    }

    /** Creates a party owned by the player (who leaves any earlier party). */
    public ServerParty createParty(UUID owner) {
        leaveParty(owner);
        ServerParty party = new ServerParty(owner);
        partyByMember.put(owner, party);
        return party;
    }

    /** Puts the player into the party (leaving any earlier one). */
    public void joinParty(ServerParty party, UUID memberId) {
        leaveParty(memberId);
        party.addMember(memberId);
        partyByMember.put(memberId, party);
    }

    public void leaveParty(UUID memberId) {
        ServerParty party = partyByMember.remove(memberId);
        if (party != null) {
            party.removeMember(memberId);
        }
    }
}
