/*
 * Models an energy-storing emitter that merges with eight neighbours into one larger store once a
 * 3x3 plane of emitters faces a core. On server ticks, an unformed emitter checks whether it is
 * the center of a full plane in the orientation set by a core seven blocks away. If so,
 * formAssembly removes the outer eight, pools their energy into the center and scales its storage
 * ninefold. A formed emitter keeps its block state's FORMED flag and its own formed field in step.
 * Energy is exposed through the Forge energy capability, and real transfers sync the entity.
 */
package net.dorvavan.ffapothentropia.common.blockentity;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.block.EntropiRingEmitterBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

public class EntropiRingEmitterBlockEntity extends BlockEntity {
    /**
     * Per-block storage and transfer limits; StoredEnergy multiplies both by emitterBlockCount.
     */
    public static final int CAPACITY = 64_000_000;
    public static final int MAX_TRANSFER = 2_000_000;
    /**
     * PLANE_X is a 3x3 at constant x, varying y and z. PLANE_Z is a 3x3 at constant z, varying x
     * and y. PLANE_NONE means no orientation is known.
     */
    public static final int PLANE_NONE = -1;
    public static final int PLANE_X = 0;
    public static final int PLANE_Z = 1;
    public static final int ASSEMBLY_SIZE = 9;

    private final StoredEnergy energy = new StoredEnergy();
    /**
     * Recreated in reviveCaps because an invalidated LazyOptional cannot be handed out again.
     */
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energy);
    private boolean formed;
    private int formedPlane = PLANE_NONE;
    /**
     * Starts at 1 for a lone emitter and becomes ASSEMBLY_SIZE once formed; it is the storage
     * multiplier.
     */
    private int emitterBlockCount = 1;

    public EntropiRingEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ENTROPI_RING_EMITTER_BLOCK_ENTITY.get(), pos, state);
    }

    public int energyStored() {
        return energy.getEnergyStored();
    }

    public int energyCapacity() {
        return energy.getMaxEnergyStored();
    }

    public int extractForField(int amount, boolean simulate) {
        // Negative requests are treated as 0. The result is what the store actually gave up, and a
        // real extraction syncs the entity.
        return energy.extractEnergy(Math.max(0, amount), simulate);
    }

    public boolean formed() {
        return formed;
    }

    public int formedPlane() {
        return formedPlane;
    }

    public int emitterBlockCount() {
        return emitterBlockCount;
    }

    public static void tickServer(Level level, BlockPos pos, BlockState state, EntropiRingEmitterBlockEntity emitter) {
        if (level == null || level.m_5776_()) {
            return;
        }

        // The block state already says formed: adopt the assembly on the block entity side.
        if (state.m_61138_(EntropiRingEmitterBlock.FORMED)
                && state.m_61143_(EntropiRingEmitterBlock.FORMED)
                && !emitter.formed) {
            // The count is raised to at least 9 so capacity matches a full assembly, and the tick
            // ends after syncing.
            emitter.formed = true;
            emitter.formedPlane = emitter.formedPlane == PLANE_NONE ? inferPlaneFromNearbyCore(level, pos) : emitter.formedPlane;
            emitter.emitterBlockCount = Math.max(emitter.emitterBlockCount, ASSEMBLY_SIZE);
            emitter.energy.setAssemblySize(emitter.emitterBlockCount);
            emitter.sync();
            return;
        }

        // Past the adoption step, the entity's formed field decides, and it is written into the
        // block state when the two differ.
        emitter.applyAssemblyStateToBlock();

        if (emitter.formed) {
            // A formed emitter never re-checks its plane blocks. It only fills in a missing plane
            // and re-applies the ninefold limits before returning.
            if (emitter.formedPlane == PLANE_NONE) {
                emitter.formedPlane = inferPlaneFromNearbyCore(level, pos);
                emitter.sync();
            }
            emitter.emitterBlockCount = Math.max(emitter.emitterBlockCount, ASSEMBLY_SIZE);
            emitter.energy.setAssemblySize(emitter.emitterBlockCount);
            return;
        }

        // Only an unformed emitter reaches this point, and only one that is itself the center of a
        // full plane performs the merge.
        int plane = detectCompletedPlane(level, pos);
        if (plane != PLANE_NONE) {
            formAssembly(level, pos, emitter, plane);
        }
    }

    private void applyAssemblyStateToBlock() {
        BlockState state = m_58900_();
        if (state.m_61138_(EntropiRingEmitterBlock.FORMED)
                && state.m_61143_(EntropiRingEmitterBlock.FORMED) != formed
                && f_58857_ != null) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(EntropiRingEmitterBlock.FORMED, formed), 3);
        }
    }

    /**
     * Looks for the core block exactly seven blocks away. The first pair of offsets gives PLANE_X
     * and the second pair gives PLANE_Z, so the first pair wins if cores sit in both directions.
     */
    private static int inferPlaneFromNearbyCore(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return PLANE_NONE;
        }
        if (level.m_8055_(pos.m_122030_(7)).m_60713_(ModContent.ENTROPI_CORE.get())
                || level.m_8055_(pos.m_122025_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return PLANE_X;
        }
        if (level.m_8055_(pos.m_122020_(7)).m_60713_(ModContent.ENTROPI_CORE.get())
                || level.m_8055_(pos.m_122013_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return PLANE_Z;
        }
        return PLANE_NONE;
    }

    /**
     * Returns PLANE_NONE unless center is an emitter, a core fixes an orientation, and all nine
     * positions of that orientation hold emitters. A full 3x3 in the other orientation is ignored.
     */
    public static int detectCompletedPlane(Level level, BlockPos center) {
        if (level == null || center == null || !level.m_8055_(center).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
            return PLANE_NONE;
        }
        // Only the plane matching the direction of a nearby core is checked.
        int inferred = inferPlaneFromNearbyCore(level, center);
        if (inferred == PLANE_X && isFullPlaneX(level, center)) {
            return PLANE_X;
        }
        if (inferred == PLANE_Z && isFullPlaneZ(level, center)) {
            return PLANE_Z;
        }
        return PLANE_NONE;
    }

    private static boolean isFullPlaneX(Level level, BlockPos center) {
        // One mutable position is reused for the nine lookups, and the first non-emitter ends the
        // check.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = -1; dy <= 1; dy++) {
            for (int dz = -1; dz <= 1; dz++) {
                pos.m_122178_(center.m_123341_(), center.m_123342_() + dy, center.m_123343_() + dz);
                if (!level.m_8055_(pos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isFullPlaneZ(Level level, BlockPos center) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_());
                if (!level.m_8055_(pos).m_60713_(ModContent.ENTROPI_RING_EMITTER.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void formAssembly(Level level, BlockPos centerPos, EntropiRingEmitterBlockEntity centerEmitter, int plane) {
        // Collapse the 3x3 plane into the center emitter, pooling the energy of all nine members.
        int stored = 0;
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                BlockPos memberPos = plane == PLANE_X ? centerPos.m_7918_(0, a, b) : centerPos.m_7918_(a, b, 0);
                if (level.m_7702_(memberPos) instanceof EntropiRingEmitterBlockEntity member) {
                    stored += member.energyStored();
                }
            }
        }

        // Remove the outer eight members, leaving only the center emitter.
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                BlockPos memberPos = plane == PLANE_X ? centerPos.m_7918_(0, a, b) : centerPos.m_7918_(a, b, 0);
                if (memberPos.equals(centerPos)) {
                    continue;
                }
                // Removing the outer members discards their entities, so their energy survives
                // only through the sum taken above.
                level.m_7731_(memberPos, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        BlockState state = centerEmitter.m_58900_();
        if (state.m_61138_(EntropiRingEmitterBlock.FORMED) && !state.m_61143_(EntropiRingEmitterBlock.FORMED)) {
            level.m_7731_(centerPos, state.m_61124_(EntropiRingEmitterBlock.FORMED, true), 3);
        }

        // Prefer the block entity currently at the center position, if any.
        EntropiRingEmitterBlockEntity target = centerEmitter;
        if (level.m_7702_(centerPos) instanceof EntropiRingEmitterBlockEntity existing) {
            target = existing;
        }
        target.formed = true;
        target.formedPlane = plane;
        // Size is set before energy so the pooled sum is clamped against the ninefold capacity
        // rather than the single-block one.
        target.emitterBlockCount = ASSEMBLY_SIZE;
        target.energy.setAssemblySize(ASSEMBLY_SIZE);
        target.energy.setEnergy(stored);
        target.sync();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.formed = tag.m_128471_("Formed");
        this.formedPlane = tag.m_128441_("FormedPlane") ? tag.m_128451_("FormedPlane") : PLANE_NONE;
        // A missing count defaults to 9 for a formed emitter and 1 otherwise, and never drops
        // below 1.
        this.emitterBlockCount = Math.max(1, tag.m_128441_("EmitterBlockCount")
                ? tag.m_128451_("EmitterBlockCount")
                : (formed ? ASSEMBLY_SIZE : 1));
        // Resizing first matters because setEnergy clamps to the current capacity. A formed
        // emitter's 300,000,000 loaded against single-block capacity would be cut to 64,000,000.
        this.energy.setAssemblySize(emitterBlockCount);
        this.energy.setEnergy(tag.m_128451_("Energy"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128379_("Formed", formed);
        tag.m_128405_("FormedPlane", formedPlane);
        tag.m_128405_("EmitterBlockCount", emitterBlockCount);
    }

    /**
     * Carries the same fields as the save tag so clients see energy and formed state.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128379_("Formed", formed);
        tag.m_128405_("FormedPlane", formedPlane);
        tag.m_128405_("EmitterBlockCount", emitterBlockCount);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Only the energy capability is served here, on every side; other capabilities go to the
        // parent.
        if (cap == ForgeCapabilities.ENERGY) {
            return this.energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        this.energyCapability = LazyOptional.of(() -> energy);
    }

    public void sync() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    private final class StoredEnergy extends EnergyStorage {
        private StoredEnergy() {
            super(CAPACITY, MAX_TRANSFER, MAX_TRANSFER);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            // Only real, non-zero transfers sync, so simulated calls cause no block updates.
            if (!simulate && received > 0) {
                sync();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            int extracted = super.extractEnergy(maxExtract, simulate);
            if (!simulate && extracted > 0) {
                sync();
            }
            return extracted;
        }

        private void setAssemblySize(int blockCount) {
            int blocks = Math.max(1, blockCount);
            // An assembly of 9 gives 576,000,000 capacity and 18,000,000 transfer each way. Stored
            // energy is then clamped into the new capacity.
            this.capacity = CAPACITY * blocks;
            this.maxReceive = MAX_TRANSFER * blocks;
            this.maxExtract = MAX_TRANSFER * blocks;
            this.energy = Math.max(0, Math.min(this.capacity, this.energy));
        }

        private void setEnergy(int value) {
            // Values are clamped to 0..capacity, so the size must be set before the energy.
            this.energy = Math.max(0, Math.min(this.capacity, value));
        }
    }
}
