// Stand-in for Open Parties and Claims' server party: its owner and members, kept in memory.
package xaero.pac.common.server.parties.party;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import xaero.pac.common.parties.party.member.PartyMember;
import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

public final class ServerParty implements IServerPartyAPI {
    private final UUID owner;
    private final Map<UUID, PartyMember> members = new LinkedHashMap<>();

    ServerParty(UUID owner) {
        this.owner = owner;
        members.put(owner, new PartyMember(owner));
    }

    @Override
    public PartyMember getMemberInfo(UUID memberId) {
        return members.get(memberId);
    }

    void addMember(UUID memberId) {
        members.put(memberId, new PartyMember(memberId));
    }

    void removeMember(UUID memberId) {
        members.remove(memberId);
    }
}
