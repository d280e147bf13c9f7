// Stand-in for Minecraft 1.20.1's LevelChunk: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.GameData;

/**
 * A loaded chunk of a level. Blocks never set here come from the level's terrain; set blocks are
 * kept per position, block entities per position, each with its ticker in the level.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<Integer, BlockState> placed = new HashMap<>();
    private final int[] topPlaced = new int[256];
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BoundTicker> tickers = new HashMap<>();
    private boolean unsaved;
    private boolean loaded = true;

    public LevelChunk(Level level, ChunkPos chunkPos) {
        super(chunkPos);
        this.level = level;
        Arrays.fill(topPlaced, Integer.MIN_VALUE);
    }

    public Level getLevel() {
        return level;
    }

    private int index(int x, int y, int z) {
        return (y - level.m_141937_()) << 8 | (z & 15) << 4 | (x & 15);
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }

    @Override
    public int m_151558_() {
        return level.m_151558_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (y < m_141937_() || y >= m_151558_()) {
            // Outside the height range this stub gives the level's generated terrain, while the
            // real chunk gives air there.
            return level.generatedState(x, y, z);
        }
        BlockState state = placed.get(index(x, y, z));
        return state != null ? state : level.generatedState(x, y, z);
    }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (y < m_141937_() || y >= m_151558_()) {
            return null;
        }
        BlockState previous = m_8055_(pos);
        if (previous == state) {
            return null;
        }
        BlockPos at = pos.m_7949_();
        placed.put(index(x, y, z), state);
        int column = (z & 15) << 4 | (x & 15);
        topPlaced[column] = Math.max(topPlaced[column], y);
        unsaved = true;

        boolean sameBlock = previous.m_60734_() == state.m_60734_();
        if (!level.f_46443_) {
            previous.m_60734_().m_6810_(previous, level, at, state, isMoving);
        } else if (!sameBlock && previous.hasBlockEntity()) {
            removeBlockEntity(at);
        }
        // Unlike the real chunk, which returns null here when the block at the position differs,
        // this compares the whole state and returns the previous state.
        if (m_8055_(at) != state) {
            // The removal hook already changed this position again.
            return previous;
        }
        if (!level.f_46443_) {
            state.m_60734_().onPlace(state, level, at, previous, isMoving);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(at);
            if (blockEntity == null || !blockEntity.m_58903_().isValid(state)) {
                blockEntity = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (blockEntity != null) {
                    addAndRegisterBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
                updateTicker(blockEntity);
            }
        }
        return previous;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        // This creates a missing block entity on any lookup, while the real getBlockEntity(pos)
        // only checks and creates one only when asked for immediate creation.
        if (blockEntity == null && loaded) {
            BlockState state = m_8055_(pos);
            if (state.hasBlockEntity()) {
                blockEntity = ((EntityBlock) state.m_60734_()).m_142194_(pos.m_7949_(), state);
                if (blockEntity != null) {
                    addAndRegisterBlockEntity(blockEntity);
                }
            }
        }
        return blockEntity;
    }

    // getBlockEntities
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    /** Puts the block entity in this chunk, replacing any other at its position, and starts its ticker. */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
        }
        unsaved = true;
        if (loaded) {
            updateTicker(blockEntity);
            blockEntity.onLoad();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        BoundTicker ticker = tickers.remove(pos);
        if (ticker != null) {
            ticker.dead = true;
        }
        if (blockEntity != null) {
            blockEntity.m_7651_();
            unsaved = true;
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateTicker(T blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        BoundTicker old = tickers.remove(pos);
        if (old != null) {
            old.dead = true;
        }
        BlockState state = blockEntity.m_58900_();
        if (!(state.m_60734_() instanceof EntityBlock entityBlock)) {
            return;
        }
        BlockEntityTicker<T> ticker = entityBlock.m_142354_(level, state,
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) {
            BoundTicker bound = new BoundTicker(blockEntity, (BlockEntityTicker<BlockEntity>) ticker);
            tickers.put(pos, bound);
            level.addBlockEntityTicker(bound);
        }
    }

    @Override
    public int topY(Heightmap.Types type, int localX, int localZ) {
        int x = chunkPos.m_45604_() + (localX & 15);
        int z = chunkPos.m_45605_() + (localZ & 15);
        int top = Math.max(topPlaced[(localZ & 15) << 4 | (localX & 15)], level.generatedTop());
        top = Math.min(top, m_151558_() - 1);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = top; y >= m_141937_(); y--) {
            if (type.counts(m_8055_(pos.m_122178_(x, y, z)))) {
                return y;
            }
        }
        return m_141937_() - 1;
    }

    public void markUnsaved() {
        unsaved = true;
    }

    /** Saves the set blocks and every block entity (through their save methods). */
    public CompoundTag save() {
        // This tag layout, with a position list, a state id list and a palette, is not the vanilla
        // chunk format.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("xPos", chunkPos.f_45578_);
        tag.m_128405_("zPos", chunkPos.f_45579_);
        List<Integer> keys = new ArrayList<>(placed.keySet());
        int[] indices = new int[keys.size()];
        int[] stateIds = new int[keys.size()];
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            BlockState state = placed.get(keys.get(i));
            int id = palette.indexOf(state);
            if (id < 0) {
                id = palette.size();
                palette.add(state);
            }
            indices[i] = keys.get(i);
            stateIds[i] = id;
        }
        tag.m_128385_("Positions", indices);
        tag.m_128385_("States", stateIds);
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) {
            paletteTag.add(writeState(state));
        }
        tag.m_128365_("Palette", paletteTag);
        ListTag entities = new ListTag();
        for (BlockEntity blockEntity : blockEntities.values()) {
            entities.add(blockEntity.m_187482_());
        }
        tag.m_128365_("block_entities", entities);
        unsaved = false;
        return tag;
    }

    /** Restores what {@link #save()} wrote: the set blocks, then the block entities through their load methods. */
    public void restore(CompoundTag tag) {
        ListTag paletteTag = tag.m_128437_("Palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(readState(paletteTag.m_128728_(i)));
        }
        int[] indices = tag.m_128465_("Positions");
        int[] stateIds = tag.m_128465_("States");
        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            placed.put(index, palette.get(stateIds[i]));
            int column = index & 255;
            topPlaced[column] = Math.max(topPlaced[column], (index >> 8) + m_141937_());
        }
        ListTag entities = tag.m_128437_("block_entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entityTag = entities.m_128728_(i);
            BlockPos pos = new BlockPos(entityTag.m_128451_("x"), entityTag.m_128451_("y"), entityTag.m_128451_("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, m_8055_(pos), entityTag);
            if (blockEntity != null) {
                addAndRegisterBlockEntity(blockEntity);
            }
        }
        unsaved = false;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        CompoundTag properties = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.values().entrySet()) {
            properties.m_128359_(entry.getKey().m_61708_(), String.valueOf(entry.getValue()));
        }
        tag.m_128365_("Properties", properties);
        return tag;
    }

    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = new ResourceLocation(tag.m_128461_("Name"));
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        if (block == null) {
            // A saved id no block has: the mods may remap it (Forge's MissingMappingsEvent).
            block = (Block) GameData.fireMissingMappings(BuiltInRegistries.f_256975_.key(), List.of(id)).get(id);
        }
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : state.m_61147_()) {
            if (properties.m_128441_(property.m_61708_())) {
                state = withValue(state, property, properties.m_128461_(property.m_61708_()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        for (T value : property.possibleValues()) {
            if (String.valueOf(value).equals(text)) {
                return state.m_61124_(property, value);
            }
        }
        return state;
    }

    /** The chunk leaves the level: block entities hear about it and their tickers stop. */
    public void unload() {
        for (BlockEntity blockEntity : blockEntities.values()) {
            blockEntity.onChunkUnloaded();
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            blockEntity.m_7651_();
        }
        for (BoundTicker ticker : tickers.values()) {
            ticker.dead = true;
        }
        tickers.clear();
        loaded = false;
    }

    private final class BoundTicker implements TickingBlockEntity {
        private final BlockEntity blockEntity;
        private final BlockEntityTicker<BlockEntity> ticker;
        private boolean dead;

        private BoundTicker(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = m_8055_(pos);
            if (blockEntity.m_58903_().isValid(state)) {
                ticker.tick(level, pos, blockEntity.m_58900_(), blockEntity);
            }
        }

        @Override
        public boolean m_142220_() {
            return dead || blockEntity.isRemoved();
        }

        @Override
        public BlockPos getPos() {
            return blockEntity.m_58899_();
        }
    }
}
