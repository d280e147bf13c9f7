/*
 * Keeps the FE that the core's pierce spends. Neighbours push energy in through the Forge energy
 * capability, at most MAX_RECEIVE per call, while the storage's own extract rate is zero. As a
 * result, extractForPierce is the only way the amount goes down. Every real change on either path
 * calls sync, so the client copy of "Energy" follows the server. The same int is saved, put into
 * the update tag and read back through setEnergy, which clamps it.
 */
package net.dorvavan.ffapothentropia.common.blockentity;

import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

/**
 * The piercer five blocks above the Entropi Core. Neighbours feed it FE through the energy
 * capability; only the core's pierce draws it out, in one burst.
 */
public class EntropiBeamEmitterBlockEntity extends BlockEntity {
    /** Enough for the largest pierce, 8,000,000 plus 40,000 per reserve percent. */
    public static final int CAPACITY = 16_000_000;
    /**
     * Per-call limit on what a neighbour's receiveEnergy can push. At 2,000,000 per call, an empty
     * buffer fills in eight calls.
     */
    public static final int MAX_RECEIVE = 2_000_000;

    /**
     * One storage for the block entity's whole life. Every capability holder's lambda returns this
     * same object, so a rebuilt holder sees the same contents.
     */
    private final StoredEnergy energy = new StoredEnergy();
    /**
     * Not final because reviveCaps replaces the holder that invalidateCaps has invalidated.
     */
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> energy);

    public EntropiBeamEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ENTROPI_BEAM_EMITTER_BLOCK_ENTITY.get(), pos, state);
    }

    public int energyStored() {
        return energy.getEnergyStored();
    }

    public int energyCapacity() {
        return energy.getMaxEnergyStored();
    }

    /** Takes up to amount at once, past the receive rate; returns what was (or would be) taken. */
    public int extractForPierce(int amount, boolean simulate) {
        // A negative request counts as zero, and the result never exceeds the stored amount. For
        // example, asking 10,000,000 from 6,000,000 stored takes 6,000,000 and leaves 0.
        int extracted = Math.min(energy.getEnergyStored(), Math.max(0, amount));
        // A simulated or empty extraction leaves both the storage and clients untouched.
        if (!simulate && extracted > 0) {
            energy.setEnergy(energy.getEnergyStored() - extracted);
            sync();
        }
        return extracted;
    }

    /**
     * Marks the entity changed, then, only once it has a level, sends a block update with an
     * unchanged state and flags 3 so the update tag reaches clients.
     */
    public void sync() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A saved value outside 0..CAPACITY is clamped on load.
        this.energy.setEnergy(tag.m_128451_("Energy"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The client reads the same "Energy" key, and the data packet below is built from this
        // tag.
        tag.m_128405_("Energy", energy.getEnergyStored());
        return tag;
    }

    @Override
    public Packet m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The same storage is returned for every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) {
            return this.energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the holder tells neighbours that cached it to drop their handle.
        this.energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh holder is needed because an invalidated LazyOptional stays invalid.
        this.energyCapability = LazyOptional.of(() -> energy);
    }

    /** Receive-only for neighbours. */
    private final class StoredEnergy extends EnergyStorage {
        private StoredEnergy() {
            // An extract rate of zero stops neighbours from pulling energy out.
            super(CAPACITY, MAX_RECEIVE, 0);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The base class limits the amount to MAX_RECEIVE and to the free space.
            int received = super.receiveEnergy(maxReceive, simulate);
            if (!simulate && received > 0) {
                sync();
            }
            return received;
        }

        private void setEnergy(int value) {
            // Writes the field directly, bypassing both rates; the clamp keeps it within
            // 0..capacity.
            this.energy = Math.max(0, Math.min(this.capacity, value));
        }
    }
}
