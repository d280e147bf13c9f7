/*
 * Simulates a core that the server updates every tenth game tick, holding a charge and a stability
 * value. tickServer reads the surrounding frame from EntropiaData and draws flux through
 * EntropiaData.drawCoreFlux. It then moves charge toward the frame's cap and stability toward a
 * computed target, and records how much was drawn. The values are saved, loaded and mirrored into
 * the client tag, and sync() pushes them out only when an update changed one of them.
 */
package net.dorvavan.ffapothentropia.common.blockentity;

import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiCoreBlockEntity extends BlockEntity {
    /**
     * Upper bound applied when loading Charge; during ticks the limit comes from the frame's
     * chargeCap instead.
     */
    public static final int CHARGE_MAX = 1000;

    private int charge;
    private int stability;
    private int lastFluxDraw;
    private long lastFluxTick;

    public EntropiCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ENTROPI_CORE_BLOCK_ENTITY.get(), pos, state);
    }

    public int charge() {
        return charge;
    }

    public int stability() {
        return stability;
    }

    public int lastFluxDraw() {
        return lastFluxDraw;
    }

    /**
     * Both thresholds must hold: charge 200 with stability 30 is still inactive.
     */
    public boolean active() {
        return charge >= 160 && stability >= 35;
    }

    public static void tickServer(Level level, BlockPos pos, BlockState state, EntropiCoreBlockEntity core) {
        // Nothing runs when m_5776_ is true or when game time is not a multiple of 10, so each
        // pass below is one 10-tick update.
        if (level == null || level.m_5776_() || level.m_46467_() % 10L != 0L) {
            return;
        }

        EntropiaData.CoreFrame frame = EntropiaData.coreFrame(level, pos);
        int oldCharge = core.charge;
        int oldStability = core.stability;
        int oldLastDraw = core.lastFluxDraw;

        if (!frame.valid()) {
            // Without a valid frame the core loses 28 charge and 16 stability per update, floored
            // at 0, and the draw is recorded as 0.
            core.charge = Math.max(0, core.charge - 28);
            core.stability = Math.max(0, core.stability - 16);
            core.recordFluxDraw(0, level.m_46467_());
        } else {
            int reserve = frame.reservePercent();
            int chargeCap = frame.chargeCap();
            int assemblyCount = frame.bigEmitterCount();
            boolean fullBigEmitterSet = assemblyCount >= EntropiaData.CORE_STABILIZER_OFFSETS.length;
            // Demand grows with reserve and with charge above 200, capped at chargeCap. Reserve
            // 10, charge 400 and cap 600 give 36000 + 40000 + 200*540 = 184000, so at least 92000
            // must be extracted to count as fed.
            int maintenanceWanted = 36000 + reserve * 4000 + Math.max(0, Math.min(core.charge, chargeCap) - 200) * 540;
            int extracted = EntropiaData.drawCoreFlux(level, pos, maintenanceWanted);
            core.recordFluxDraw(extracted, level.m_46467_());
            boolean fed = extracted >= maintenanceWanted / 2;
            if (!fed && fullBigEmitterSet && frame.energyStored() > 0) {
                // With the full emitter set, any stored energy counts as feeding the core.
                fed = true;
            }
            boolean holdCompleteBigCore = fullBigEmitterSet && extracted <= 0 && frame.energyCapacity() > 0;

            // The first matching branch wins. Charge above the cap falls by 4 but not below the
            // cap, fed adds 10 and a partial draw adds 5. A complete big core with nothing drawn
            // holds still, and any other case loses 6.
            if (core.charge > chargeCap) {
                core.charge = Math.max(chargeCap, core.charge - 4);
            } else if (fed) {
                core.charge = Math.min(chargeCap, core.charge + 10);
            } else if (extracted > 0) {
                core.charge = Math.min(chargeCap, core.charge + 5);
            } else if (holdCompleteBigCore) {
                core.charge = Math.min(chargeCap, core.charge);
            } else {
                core.charge = Math.max(0, core.charge - 6);
            }

            // Stability closes a third of the gap per update, at least 1. Reserve 10, charge 400,
            // fed and a full set give a target of 18 + 5 + 20 + 10 + 8 = 61, so stability 40 rises
            // by 7 to 47.
            int targetStability = Math.max(0, Math.min(100, 18 + reserve / 2 + core.charge / 20 + (fed ? 10 : 0) + (fullBigEmitterSet ? 8 : 0)));
            if (core.stability < targetStability) {
                core.stability = Math.min(100, core.stability + Math.max(1, (targetStability - core.stability) / 3));
            } else if (core.stability > targetStability) {
                core.stability = Math.max(0, core.stability - Math.max(1, (core.stability - targetStability) / 3));
            }
        }

        // Comparing against the snapshot means an update that changed nothing sends no block
        // update.
        if (core.charge != oldCharge || core.stability != oldStability || core.lastFluxDraw != oldLastDraw) {
            core.sync();
        }
    }

    private void recordFluxDraw(int amount, long gameTime) {
        this.lastFluxDraw = Math.max(0, amount);
        this.lastFluxTick = Math.max(0L, gameTime);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loaded values are clamped, so charge ends up in 0..1000 and stability in 0..100 whatever
        // the tag holds.
        this.charge = Math.max(0, Math.min(CHARGE_MAX, tag.m_128451_("Charge")));
        this.stability = Math.max(0, Math.min(100, tag.m_128451_("Stability")));
        this.lastFluxDraw = Math.max(0, tag.m_128451_("LastFluxDraw"));
        this.lastFluxTick = Math.max(0L, tag.m_128454_("LastFluxTick"));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Charge", charge);
        tag.m_128405_("Stability", stability);
        tag.m_128405_("LastFluxDraw", lastFluxDraw);
        tag.m_128356_("LastFluxTick", lastFluxTick);
    }

    /**
     * Carries the same four values as the save tag, so the client copy matches the server.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128405_("Charge", this.charge);
        tag.m_128405_("Stability", this.stability);
        tag.m_128405_("LastFluxDraw", this.lastFluxDraw);
        tag.m_128356_("LastFluxTick", this.lastFluxTick);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity changed and reports a block update with the unchanged state and flag 3. The
     * level check lets it be called before the entity has a level.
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
