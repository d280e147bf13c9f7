// Stand-in for Open Parties and Claims' server claims manager: chunk claims per dimension, kept in memory.
package xaero.pac.common.server.claims;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public final class ServerClaimsManager {
    private final Map<String, Claim> claims = new HashMap<>();

    public record Claim(UUID playerId) implements IPlayerChunkClaimAPI {
        @Override
        public UUID getPlayerId() {
            return playerId;
        }
    }

    private static String key(ResourceLocation dimension, int chunkX, int chunkZ) {
        return dimension + "/" + chunkX + "/" + chunkZ;
    }

    /** The claim on that chunk, or null when it is not claimed. */
    public IPlayerChunkClaimAPI get(ResourceLocation dimension, ChunkPos chunkPos) {
        return claims.get(key(dimension, chunkPos.f_45578_, chunkPos.f_45579_));
    }

    /** Claims a chunk for a player (replacing any earlier owner). */
    public void claim(ResourceLocation dimension, UUID playerId, int chunkX, int chunkZ) {
        claims.put(key(dimension, chunkX, chunkZ), new Claim(playerId));
    }

}
