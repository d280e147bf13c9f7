// Stand-in for Open Parties and Claims' party member info.
package xaero.pac.common.parties.party.member;

import java.util.UUID;

public record PartyMember(UUID uuid) {
}
