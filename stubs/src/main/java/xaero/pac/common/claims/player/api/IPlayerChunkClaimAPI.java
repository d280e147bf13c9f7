// Stand-in for Open Parties and Claims' IPlayerChunkClaimAPI: only the members this project calls.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

public interface IPlayerChunkClaimAPI {
    // The owner of the claimed chunk.
    UUID getPlayerId();
}
