/*
 * Holds the energy and timers of one countermeasure, reading jammer or decoy mode from the block
 * state each time. peekStrength reports how strongly the block would act on a target point, and
 * consumeForTick pays that tick's FE. activateBurnout and burnOutDecoy start the burnout and
 * cooldown timers, and the static tick counts these down and keeps the block's LIT state in step.
 * Energy enters only through a receive-only capability and is spent straight from the inner store.
 * Enabled state, energy and timers persist in NBT. On load the position is registered with
 * NemesisCountermeasureRegistry, and it is unregistered on removal.
 */
package net.dorvavan.ffbox.common.blockentity;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.block.NemesisCountermeasureBlock;
import net.dorvavan.ffbox.common.nemesis.NemesisCountermeasureMode;
import net.dorvavan.ffbox.common.nemesis.NemesisCountermeasureRegistry;
import net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NemesisCountermeasureBlockEntity extends BlockEntity {
    public static final int JAMMER_CAPACITY = 50_000_000;
    public static final int JAMMER_COST_PER_TICK = 240_000;
    public static final int JAMMER_BURNOUT_COST_PER_TICK = 500_000;
    /**
     * Burnout length in ticks; at 500,000 FE per tick a full run would need 80,000,000 FE, more
     * than JAMMER_CAPACITY holds.
     */
    public static final int JAMMER_BURNOUT_TICKS = 160;
    /**
     * Distance limit used by peekStrength; outside it the jammer's strength is zero.
     */
    public static final double JAMMER_RANGE = 224.0;

    public static final int DECOY_CAPACITY = 40_000_000;
    public static final int DECOY_COST_PER_TICK = 40_000;
    public static final int DECOY_LOCK_BURST_COST = 12_000_000;
    public static final double DECOY_RANGE = 320.0;
    /**
     * 2,400 ticks of cooldown, during which peekStrength returns 0 and consumeForTick refuses.
     */
    public static final int DECOY_COOLDOWN_TICKS = 20 * 120;

    /**
     * Internal store; the capability view can fill it but never drain it, so only this class
     * spends energy.
     */
    private final StoredEnergy energy;
    private LazyOptional<IEnergyStorage> energyCapability;

    private boolean enabled = true;
    /**
     * Set to 4 by each paid tick and 8 by burnout, so LIT stays on for a few ticks after payments
     * stop.
     */
    private int activeVisualTicks;
    private int cooldownTicks;
    private int burnoutTicks;

    public NemesisCountermeasureBlockEntity(BlockPos pos, BlockState state) {
        super(FFContent.NEMESIS_COUNTERMEASURE_BE.get(), pos, state);
        // Capacity is fixed once, from the state given here; setStoredEnergy later clamps loaded
        // values to it.
        int capacity = modeFromState(state) == NemesisCountermeasureMode.JAMMER ? JAMMER_CAPACITY : DECOY_CAPACITY;
        // 1,000,000 is the per-call receive limit for anything filling the block.
        this.energy = new StoredEnergy(capacity, 1_000_000);
        this.energyCapability = createEnergyCapability();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, NemesisCountermeasureBlockEntity blockEntity) {
        if (level.f_46443_) {
            return;
        }

        // Each timer falls by one per tick, and m_6596_ is called whenever the remainder lands on
        // a multiple of 20, for example at 140, 120, and so on down to 0 for a 160-tick burnout.
        if (blockEntity.cooldownTicks > 0) {
            blockEntity.cooldownTicks--;
            if (blockEntity.cooldownTicks % 20 == 0) {
                blockEntity.m_6596_();
            }
        }
        if (blockEntity.activeVisualTicks > 0) {
            blockEntity.activeVisualTicks--;
        }
        if (blockEntity.burnoutTicks > 0) {
            blockEntity.burnoutTicks--;
            if (blockEntity.burnoutTicks % 20 == 0) {
                blockEntity.m_6596_();
            }
        }

        // A disabled block stays unlit even while activeVisualTicks is still running down.
        boolean lit = blockEntity.activeVisualTicks > 0 && blockEntity.enabled;
        // The m_61138_ guard skips states without LIT, and m_7731_ runs only when the value
        // actually changes.
        if (state.m_61138_(NemesisCountermeasureBlock.LIT) && state.m_61143_(NemesisCountermeasureBlock.LIT) != lit) {
            level.m_7731_(pos, state.m_61124_(NemesisCountermeasureBlock.LIT, lit), 3);
        }
    }

    public NemesisCountermeasureMode mode() {
        return modeFromState(m_58900_());
    }

    public String displayName() {
        return mode() == NemesisCountermeasureMode.JAMMER ? "Nemesis signal jammer" : "Nemesis signature decoy";
    }

    public float peekStrength(Vec3 target) {
        // Order of refusals: disabled, cooling down, null target, not enough energy for the base
        // cost, then out of range. Any of these gives 0.
        if (!enabled || cooldownTicks > 0 || target == null) {
            return 0.0F;
        }
        int cost = mode() == NemesisCountermeasureMode.JAMMER ? JAMMER_COST_PER_TICK : DECOY_COST_PER_TICK;
        // Only the base per-tick cost is checked here, even while burnout is running.
        if (energy.getEnergyStored() < cost) {
            return 0.0F;
        }
        double range = mode() == NemesisCountermeasureMode.JAMMER ? JAMMER_RANGE : DECOY_RANGE;
        double distance = Vec3.m_82512_(f_58858_).m_82554_(target);
        if (distance > range) {
            return 0.0F;
        }
        // normalized falls from 1 at the block to 0 at the range edge; eased is the smoothstep
        // n²(3 − 2n). Example: a jammer target 112 blocks away gives n = 0.5 and eased = 0.5, so
        // strength is 0.48 + 0.5 × 0.52 = 0.74.
        double normalized = 1.0 - distance / range;
        double eased = normalized * normalized * (3.0 - 2.0 * normalized);
        // Burnout gives full strength anywhere inside the range, skipping the falloff.
        if (mode() == NemesisCountermeasureMode.JAMMER && burnoutTicks > 0) {
            return 1.0F;
        }
        // Floor strength at the range edge: 0.48 for a jammer, 0.35 for a decoy, rising to 1.0 at
        // distance 0.
        double minimum = mode() == NemesisCountermeasureMode.JAMMER ? 0.48 : 0.35;
        return (float) Math.min(1.0, minimum + eased * (1.0 - minimum));
    }

    public boolean consumeForTick() {
        int cost = mode() == NemesisCountermeasureMode.JAMMER
                ? (burnoutTicks > 0 ? JAMMER_BURNOUT_COST_PER_TICK : JAMMER_COST_PER_TICK)
                : DECOY_COST_PER_TICK;
        // The simulated extract checks the cost first, so a failed tick takes no energy at all.
        if (!enabled || cooldownTicks > 0 || energy.extractEnergy(cost, true) < cost) {
            // A jammer that cannot pay loses any remaining burnout at once, so a drained store
            // ends burnout early.
            if (mode() == NemesisCountermeasureMode.JAMMER) {
                burnoutTicks = 0;
            }
            return false;
        }
        energy.extractEnergy(cost, false);
        // This refreshes the lit window only on ticks that were actually paid.
        activeVisualTicks = 4;
        if (f_58857_ instanceof ServerLevel serverLevel && mode() == NemesisCountermeasureMode.JAMMER) {
            // Each paid jammer tick adds heat at its position: 0.22 during burnout and 0.055
            // otherwise. Decoys add none.
            NemesisSectorHeatManager.INSTANCE.addJammerHeat(serverLevel, f_58858_, burnoutTicks > 0 ? 0.22F : 0.055F);
        }
        m_6596_();
        return true;
    }

    public boolean activateBurnout() {
        if (mode() != NemesisCountermeasureMode.JAMMER || !enabled || cooldownTicks > 0) {
            return false;
        }
        // Arming needs 10,000,000 FE stored, which is 20 ticks of burnout cost; consumeForTick
        // then decides tick by tick whether burnout continues.
        if (energy.getEnergyStored() < 10_000_000) {
            return false;
        }
        // Math.max means a repeat click refreshes the timer to 160 but never shortens a longer
        // remainder.
        burnoutTicks = Math.max(burnoutTicks, JAMMER_BURNOUT_TICKS);
        activeVisualTicks = 8;
        m_6596_();
        return true;
    }

    public boolean isBurnoutActive() {
        return burnoutTicks > 0;
    }

    public void burnOutDecoy() {
        if (mode() != NemesisCountermeasureMode.DECOY) {
            return;
        }
        // The burst is capped at what is stored. For example, with 5,000,000 FE held, all
        // 5,000,000 is taken and the store ends at 0.
        energy.extractEnergy(Math.min(DECOY_LOCK_BURST_COST, energy.getEnergyStored()), false);
        // The cooldown starts even if the burst drained less than DECOY_LOCK_BURST_COST.
        cooldownTicks = DECOY_COOLDOWN_TICKS;
        activeVisualTicks = 0;
        m_6596_();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            activeVisualTicks = 0;
        }
        m_6596_();
    }

    public boolean isCoolingDown() {
        return cooldownTicks > 0;
    }

    public int getEnergyStored() {
        return energy.getEnergyStored();
    }

    public int getMaxEnergyStored() {
        return energy.getMaxEnergyStored();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration happens only for a ServerLevel, matching the unregister in m_7651_.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            NemesisCountermeasureRegistry.register(serverLevel, f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            NemesisCountermeasureRegistry.unregister(serverLevel, f_58858_);
        }
        // The capability is invalidated on removal so holders of the LazyOptional stop using it.
        energyCapability.invalidate();
        super.m_7651_();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // An invalidated LazyOptional cannot be reused, so reviving builds a fresh view over the
        // same store.
        energyCapability = createEnergyCapability();
    }

    @Override
    public void invalidateCaps() {
        energyCapability.invalidate();
        super.invalidateCaps();
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These four keys are read back in m_142466_; the mode is not saved, since it comes from
        // the block state.
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("Cooldown", cooldownTicks);
        tag.m_128405_("Burnout", burnoutTicks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // setStoredEnergy clamps to [0, capacity], so a saved value above this block's capacity
        // loads as full.
        energy.setStoredEnergy(tag.m_128451_("Energy"));
        // A missing "Enabled" key loads as true, matching the field's default for new blocks.
        enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        // Negative saved timers load as 0, that is, inactive.
        cooldownTicks = Math.max(0, tag.m_128451_("Cooldown"));
        burnoutTicks = Math.max(0, tag.m_128451_("Burnout"));
    }

    private static NemesisCountermeasureMode modeFromState(BlockState state) {
        // Any state other than the decoy block counts as a jammer.
        return state.m_60713_(FFContent.NEMESIS_SIGNAL_DECOY.get())
                ? NemesisCountermeasureMode.DECOY
                : NemesisCountermeasureMode.JAMMER;
    }

    private LazyOptional<IEnergyStorage> createEnergyCapability() {
        return LazyOptional.of(() -> new ReceiveOnlyEnergyView(energy));
    }

    /**
     * Exposed through ForgeCapabilities.ENERGY, this view lets outside machines fill the store.
     * Extraction always returns 0 and canExtract is false, so energy leaves only through this
     * class's own calls on StoredEnergy.
     */
    private static final class ReceiveOnlyEnergyView implements IEnergyStorage {
        private final StoredEnergy storage;

        private ReceiveOnlyEnergyView(StoredEnergy storage) {
            this.storage = storage;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return storage.receiveEnergy(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return storage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return storage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    private static final class StoredEnergy extends EnergyStorage {
        private StoredEnergy(int capacity, int maxReceive) {
            // The extract limit is Integer.MAX_VALUE, so internal draws of 500,000 per tick or the
            // 12,000,000 burst are never cut by a per-call cap.
            super(capacity, maxReceive, Integer.MAX_VALUE);
        }

        private void setStoredEnergy(int value) {
            // Writes EnergyStorage's protected fields directly, clamped to 0 at the low end and to
            // capacity at the high end.
            this.energy = Math.max(0, Math.min(capacity, value));
        }
    }
}
