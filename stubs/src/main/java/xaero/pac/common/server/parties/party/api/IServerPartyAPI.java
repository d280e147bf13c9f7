// Stand-in for Open Parties and Claims' IServerPartyAPI: only the members this project calls.
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;

import xaero.pac.common.parties.party.member.PartyMember;

public interface IServerPartyAPI {
    // The member with that id, or null when the player is not in this party.
    PartyMember getMemberInfo(UUID memberId);
}
