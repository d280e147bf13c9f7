// Stand-in for Minecraft 1.20.1's BlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/** Data and logic at one block position; the level creates, ticks, saves and loads it. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    // level
    protected Level f_58857_;
    // worldPosition
    protected final BlockPos f_58858_;
    private boolean removed;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel
    public Level m_58904_() {
        return f_58857_;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    // getBlockPos
    public BlockPos m_58899_() {
        return f_58858_;
    }

    // getBlockState
    public BlockState m_58900_() {
        return blockState;
    }

    // The level keeps the cached state in step with the block.
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    // getType
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    // load
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) {
            persistentData = tag.m_128469_("ForgeData");
        }
    }

    // saveAdditional
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
    }

    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public final CompoundTag saveWithId() {
        CompoundTag tag = saveWithoutMetadata();
        ResourceLocation id = BuiltInRegistries.f_257049_.m_7981_(type);
        if (id == null) {
            throw new IllegalStateException(getClass() + " is missing a mapping");
        }
        tag.m_128359_("id", id.toString());
        return tag;
    }

    // saveWithFullMetadata
    public final CompoundTag m_187482_() {
        CompoundTag tag = saveWithId();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    // Rebuilds a saved block entity from its tag.
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        // Exceptions from the factory or from load escape from here, where the game catches them,
        // logs them and returns null.
        BlockEntityType<?> type = BuiltInRegistries.f_257049_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) {
            return null;
        }
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) {
            blockEntity.m_142466_(tag);
        }
        return blockEntity;
    }

    // setChanged: marks the chunk for saving and tells comparators
    public void m_6596_() {
        // Only the chunk is marked here; the game also updates neighbouring comparators when the
        // cached state is not air.
        if (f_58857_ != null) {
            f_58857_.blockEntityChanged(f_58858_);
        }
    }

    // getUpdateTag
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    // getUpdatePacket
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public boolean isRemoved() {
        return removed;
    }

    // setRemoved
    public void m_7651_() {
        this.removed = true;
        invalidateCaps();
    }

    public void clearRemoved() {
        this.removed = false;
        reviveCaps();
    }

    // Forge: called when the block entity joins a level
    public void onLoad() {
    }

    // Forge: called when its chunk is unloaded
    public void onChunkUnloaded() {
    }

    // Forge: a data packet from the server arrives on the client
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    // Forge
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // Forge
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }

    // Forge capabilities
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // This is always empty in this stub, where Forge's block entity also returns capabilities
        // attached to it.
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return getCapability(capability, null);
    }

    public void invalidateCaps() {
    }

    public void reviveCaps() {
    }
}
