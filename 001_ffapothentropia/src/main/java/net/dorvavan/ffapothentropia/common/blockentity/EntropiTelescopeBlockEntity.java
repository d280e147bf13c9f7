/*
 * Holds two adjustable offsets, each kept within -5..5, plus a record of the last ring flux draw
 * and its game time. adjust and setOffsets change the offsets. canDrawRingFlux and
 * recordRingFluxDraw together limit draws to one per 10 ticks. Each mutator syncs to clients, and
 * the tag methods save, load and mirror all four values.
 */
package net.dorvavan.ffapothentropia.common.blockentity;

import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiTelescopeBlockEntity extends BlockEntity {
    public static final int MIN_OFFSET = -5;
    public static final int MAX_OFFSET = 5;

    /**
     * Selectors for adjust; any other value leaves both offsets unchanged but still syncs.
     */
    public static final int TARGET_QUANTA = 0;
    public static final int TARGET_ARCANA = 1;

    private int quantaOffset;
    private int arcanaOffset;
    private int lastRingFluxDraw;
    private long lastRingFluxTick;

    public EntropiTelescopeBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ENTROPI_TELESCOPE_BLOCK_ENTITY.get(), pos, state);
    }

    public int quantaOffset() {
        return quantaOffset;
    }

    public int arcanaOffset() {
        return arcanaOffset;
    }

    public int lastRingFluxDraw() {
        return lastRingFluxDraw;
    }

    /**
     * With lastRingFluxTick at 100, the next draw is allowed from game time 110. A fresh entity
     * with tick 0 allows draws from time 10.
     */
    public boolean canDrawRingFlux(long gameTime) {
        // Ring flux may be drawn at most once every 10 ticks.
        return gameTime >= this.lastRingFluxTick + 10L;
    }

    /**
     * Restarts the 10-tick window checked by canDrawRingFlux; negative inputs are stored as 0.
     */
    public void recordRingFluxDraw(int amount, long gameTime) {
        this.lastRingFluxDraw = Math.max(0, amount);
        this.lastRingFluxTick = Math.max(0L, gameTime);
        sync();
    }

    public void adjust(int target, int amount) {
        if (target == TARGET_QUANTA) {
            // Clamping after adding saturates: offset 4 adjusted by +3 becomes 5, not 7.
            this.quantaOffset = clamp(this.quantaOffset + amount);
        } else if (target == TARGET_ARCANA) {
            this.arcanaOffset = clamp(this.arcanaOffset + amount);
        }
        sync();
    }

    public void setOffsets(int quantaOffset, int arcanaOffset) {
        this.quantaOffset = clamp(quantaOffset);
        this.arcanaOffset = clamp(arcanaOffset);
        sync();
    }

    private static int clamp(int value) {
        return Math.max(MIN_OFFSET, Math.min(MAX_OFFSET, value));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Offsets are clamped again on load, so out-of-range tag values cannot escape -5..5.
        this.quantaOffset = clamp(tag.m_128451_("QuantaOffset"));
        this.arcanaOffset = clamp(tag.m_128451_("ArcanaOffset"));
        this.lastRingFluxDraw = Math.max(0, tag.m_128451_("LastRingFluxDraw"));
        this.lastRingFluxTick = Math.max(0L, tag.m_128454_("LastRingFluxTick"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("QuantaOffset", this.quantaOffset);
        tag.m_128405_("ArcanaOffset", this.arcanaOffset);
        tag.m_128405_("LastRingFluxDraw", this.lastRingFluxDraw);
        tag.m_128356_("LastRingFluxTick", this.lastRingFluxTick);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128405_("QuantaOffset", this.quantaOffset);
        tag.m_128405_("ArcanaOffset", this.arcanaOffset);
        tag.m_128405_("LastRingFluxDraw", this.lastRingFluxDraw);
        tag.m_128356_("LastRingFluxTick", this.lastRingFluxTick);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity changed and issues a block update with the unchanged state, skipped while
     * the entity has no level.
     */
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
}
