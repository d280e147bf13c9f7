// Stand-in for Minecraft 1.20.1's ServerLevel: only the members this project calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * The server's level. Its terrain is flat (bedrock at the bottom, stone, dirt, grass up to y 63);
 * chunks load around players and when touched, and each load posts ChunkEvent.Load. It keeps the
 * level's saved data, and saves and reloads chunks with their block entities.
 */
public class ServerLevel extends Level {
    public static final int SURFACE_Y = 63;
    private static final int PLAYER_CHUNK_RADIUS = 2;

    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final Map<Long, CompoundTag> savedChunks = new HashMap<>();
    private final BlockPos sharedSpawn = new BlockPos(0, SURFACE_Y + 1, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
    }

    // getServer
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    // getSeed
    public long m_7328_() {
        return seed;
    }

    // getDataStorage
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    // structureManager
    public StructureManager m_215010_() {
        return structureManager;
    }

    // getSharedSpawnPos
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    // setChunkForced: a forced chunk stays loaded; returns whether the set changed
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) {
            m_6325_(chunkX, chunkZ);
        }
        return changed;
    }

    // getForcedChunks
    public Set<Long> m_8902_() {
        return forcedChunks;
    }

    // players
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    // addNewPlayer: a player enters this level
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** A player leaves this level (to another level, or the game). */
    public void removePlayer(ServerPlayer player) {
        removeEntity(player);
    }

    // sendParticles: nothing is drawn; returns how many players would have seen them
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    // ---- terrain and chunks ----

    @Override
    public BlockState generatedState(int x, int y, int z) {
        if (y == m_141937_()) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y < m_141937_() || y > SURFACE_Y) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y < SURFACE_Y - 4) {
            return Blocks.f_50069_.m_49966_();
        }
        return y < SURFACE_Y ? Blocks.DIRT.m_49966_() : Blocks.GRASS_BLOCK.m_49966_();
    }

    @Override
    public int generatedTop() {
        return SURFACE_Y;
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        CompoundTag saved = savedChunks.remove(chunk.m_7697_().m_45588_());
        if (saved != null) {
            chunk.restore(saved);
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, saved == null));
    }

    /** Saves the chunk with its block entities and drops it; the next access reloads it from that save. */
    public boolean unloadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        if (forcedChunks.contains(key)) {
            return false;
        }
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            return false;
        }
        savedChunks.put(key, chunk.save());
        chunk.unload();
        chunks.remove(key);
        return true;
    }

    /** Writes every loaded chunk (block entities through their save methods) and the saved data. */
    public void save() {
        for (LevelChunk chunk : chunks.values()) {
            savedChunks.put(chunk.m_7697_().m_45588_(), chunk.save());
        }
        dataStorage.save();
    }

    /** Loads the chunks around each player, as a player's view would. */
    private void loadChunksAroundPlayers() {
        for (ServerPlayer player : m_6907_()) {
            int centerX = ((int) Math.floor(player.m_20185_())) >> 4;
            int centerZ = ((int) Math.floor(player.m_20189_())) >> 4;
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                    m_6325_(centerX + dx, centerZ + dz);
                }
            }
        }
    }

    /** One server tick of this level: time, chunks around players, entities, then block-entity tickers. */
    public void tick() {
        tickTime();
        loadChunksAroundPlayers();
        tickEntities();
        tickBlockEntities();
    }
}
