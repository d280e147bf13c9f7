// Stand-in for Minecraft 1.20.1's Level: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A plain world: chunks hold block states and block entities, the level keeps entities, players
 * and the block-entity tickers, and runs them each tick.
 */
public abstract class Level implements LevelAccessor {
    // OVERWORLD
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    // isClientSide
    public final boolean f_46443_;
    // random
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    // blockEntityTickers: the tickers run each tick
    protected final List<TickingBlockEntity> f_151512_ = new ArrayList<>();
    // pendingBlockEntityTickers: tickers added since the last tick, joined at the next one
    private final List<TickingBlockEntity> f_151503_ = new ArrayList<>();

    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    // dimension
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    // isClientSide
    public boolean m_5776_() {
        return f_46443_;
    }

    // getGameTime
    public long m_46467_() {
        return gameTime;
    }

    // getDayTime
    public long m_46468_() {
        return dayTime;
    }

    // getGameRules
    public GameRules m_46469_() {
        return gameRules;
    }

    // getServer
    public MinecraftServer m_7654_() {
        return null;
    }

    // registryAccess
    public RegistryAccess m_9598_() {
        return RegistryAccess.builtIn();
    }

    // getRecipeManager
    public RecipeManager m_7465_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.m_129894_() : null;
    }

    // damageSources
    public DamageSources m_269111_() {
        return damageSources;
    }

    // ---- build height and chunks ----

    @Override
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    /** The block state a chunk holds where nothing was ever placed: the level's terrain. */
    public BlockState generatedState(int x, int y, int z) {
        return Blocks.f_50016_.m_49966_();
    }

    /** The highest y where the terrain holds a block that is not air. */
    public int generatedTop() {
        return m_141937_() - 1;
    }

    // getChunk(x, z): loads or generates the chunk
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = createChunk(chunkX, chunkZ);
            chunks.put(key, chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    // getChunk(x, z, status, require): null for a chunk that is not loaded when it is not required
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(chunkX, chunkZ));
        if (chunk == null && require) {
            chunk = m_6325_(chunkX, chunkZ);
        }
        return chunk;
    }

    // getChunkAt
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // hasChunk
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    // hasChunkAt
    @Override
    public boolean m_46805_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // isLoaded
    public boolean m_46749_(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && m_46805_(pos);
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    protected LevelChunk createChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** A chunk was just created or reloaded; the server level posts the load event. */
    protected void onChunkLoaded(LevelChunk chunk) {
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return m_46745_(pos).m_8055_(pos);
    }

    // setBlock: flag 64 marks a moved block; the other flags only steer updates and clients
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        LevelChunk chunk = m_46745_(pos);
        BlockState previous = chunk.m_6978_(pos, state, (flags & 64) != 0);
        return previous != null;
    }

    /** Removes the block and, when asked, drops it as an item. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (drop && !f_46443_ && state.m_60734_().properties().dropsLoot()) {
            Block.m_49840_(this, pos, new ItemStack(state.m_60734_()));
        }
        return m_7731_(pos, state.getFluidState().m_76188_(), 3);
    }

    // hasNeighborSignal: a neighbouring block sends redstone power into this position
    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            BlockState state = m_8055_(neighbor);
            if (state.m_60734_().getSignal(state, this, neighbor, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    // sendBlockUpdated: clients share this level in one process, so nothing is sent
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * A player breaks the block: the block hears it first (playerWillDestroy), then it is removed
     * and, unless the player is in creative mode, dropped.
     */
    public boolean destroyBlockByPlayer(BlockPos pos, Player player) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_() || state.m_60734_().destroyTime() < 0.0F && !player.m_7500_()) {
            return false;
        }
        state.m_60734_().m_5707_(this, pos, state, player);
        return destroyBlock(pos, !player.m_7500_());
    }

    // getBlockEntity
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return null;
        }
        return m_46745_(pos).m_7702_(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos) && m_46805_(pos)) {
            m_46745_(pos).removeBlockEntity(pos);
        }
    }

    /** A block entity reported a change; its chunk is now unsaved. */
    public void blockEntityChanged(BlockPos pos) {
        if (m_46805_(pos)) {
            m_46745_(pos).markUnsaved();
        }
    }

    // getHeight
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6325_(x >> 4, z >> 4).topY(type, x & 15, z & 15) + 1;
    }

    // canSeeSky: nothing that blocks motion above the position
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_());
    }

    // getBiome
    public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.direct(Biome.PLAINS);
    }

    // clip: walks the ray block by block and stops at the first block shape it meets
    public BlockHitResult m_45547_(ClipContext context) {
        return context.clipThrough(this);
    }

    // ---- tickers ----

    /** Called by the chunk when a block entity with a ticker joins the level. */
    public void addBlockEntityTicker(TickingBlockEntity ticker) {
        f_151503_.add(ticker);
    }

    /** Runs every block-entity ticker once; removed ones leave the list. */
    public void tickBlockEntities() {
        if (!f_151503_.isEmpty()) {
            f_151512_.addAll(f_151503_);
            f_151503_.clear();
        }
        Iterator<TickingBlockEntity> iterator = f_151512_.iterator();
        while (iterator.hasNext()) {
            TickingBlockEntity ticker = iterator.next();
            if (ticker.m_142220_()) {
                iterator.remove();
            } else if (m_46805_(ticker.getPos())) {
                ticker.tick();
            }
        }
    }

    /** Moves time forward by one tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    // ---- entities ----

    // addFreshEntity
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Entities are dropped from the level once they report themselves removed. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) {
                entities.remove(entity);
            } else {
                entity.tick();
                if (entity.isRemoved()) {
                    entities.remove(entity);
                }
            }
        }
    }

    public List<Entity> allEntities() {
        return entities;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // players
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    // getPlayerByUUID
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // getEntity(id)
    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    // getEntities(except, box, filter)
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.m_20191_().m_82381_(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    // getEntitiesOfClass(type, box, filter)
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // getEntitiesOfClass(type, box)
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    // ---- effects: sounds and particles are not played ----

    // playSound(player, pos, ...)
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // playSound(player, x, y, z, ...)
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // playLocalSound: not played
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    // explode
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction != ExplosionInteraction.NONE);
        if (!f_46443_) {
            explosion.explode();
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        TNT
    }
}
