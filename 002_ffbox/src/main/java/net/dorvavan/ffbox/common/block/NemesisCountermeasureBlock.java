/*
 * Serves as the shared block for both countermeasure kinds, jammer and decoy, chosen by the
 * NemesisCountermeasureMode passed in at construction. Each placed block gets a
 * NemesisCountermeasureBlockEntity, whose static tick is wired in through m_142354_. Main-hand
 * clicks go into that entity through m_6227_: they arm burnout, toggle enabled, or report stored
 * energy. The static event handler lets the jammer's sneak-click with the burnout item reach
 * m_6227_. Tooltip text is picked by mode.
 */
package net.dorvavan.ffbox.common.block;

import java.util.List;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.blockentity.NemesisCountermeasureBlockEntity;
import net.dorvavan.ffbox.common.nemesis.NemesisCountermeasureMode;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitManager;
import net.dorvavan.ffbox.common.nemesis.NemesisSectorHeatManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "ffbox")
public final class NemesisCountermeasureBlock extends BaseEntityBlock {
    /**
     * Only the block entity's tick writes this, when its "active and enabled" result differs from
     * the current value; the block itself only declares it and starts it false.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    private final NemesisCountermeasureMode mode;

    public NemesisCountermeasureBlock(NemesisCountermeasureMode mode, BlockBehaviour.Properties properties) {
        super(properties);
        this.mode = mode;
        // Fresh blocks start unlit, and stay so until a paid tick of the block entity sets
        // activeVisualTicks.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
    }

    public NemesisCountermeasureMode mode() {
        return mode;
    }

    /**
     * Forge skips a block's use when the player sneaks with an item in hand, so the burnout click
     * below would never arrive; this lets a jammer's sneak-click with a redstone block reach
     * m_6227_.
     */
    @SubscribeEvent
    public static void allowBurnoutClick(PlayerInteractEvent.RightClickBlock event) {
        // The check is tied to the NEMESIS_SIGNAL_JAMMER block, so the same click on a decoy keeps
        // its default handling.
        if (event.getEntity().m_6144_() && event.getItemStack().m_150930_(Items.f_42153_)
                && event.getLevel().m_8055_(event.getPos()).m_60713_(FFContent.NEMESIS_SIGNAL_JAMMER.get())) {
            event.setUseBlock(Event.Result.ALLOW);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls return PASS, so each click is handled once, through the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        // Without a matching block entity there is nothing to act on, and PASS lets other handling
        // run.
        if (!(blockEntity instanceof NemesisCountermeasureBlockEntity countermeasure)) {
            return InteractionResult.PASS;
        }

        // When level.f_46443_ is set, this answers SUCCESS and changes nothing; energy, timers and
        // chat messages are handled only on the other side.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // This test comes before the plain sneak toggle, so a sneaking jammer click with the
        // burnout item never toggles enabled. The same click on a decoy fails the mode test and
        // falls through to the toggle.
        if (player.m_6144_()
                && mode == NemesisCountermeasureMode.JAMMER
                && player.m_21120_(hand).m_150930_(Items.f_42153_)) {
            if (countermeasure.activateBurnout()) {
                player.m_5661_(Component.m_237113_("Nemesis jammer BURNOUT engaged."), true);
                // Burnout is armed either way; sector heat is marked only for a ServerPlayer whom
                // NemesisOrbitManager reports as an acquired or locked target.
                if (player instanceof ServerPlayer serverPlayer && NemesisOrbitManager.INSTANCE.isAcquiredOrLockedTarget(serverPlayer)) {
                    NemesisSectorHeatManager.INSTANCE.markJammerBurnout(serverPlayer);
                }
            } else {
                // activateBurnout refuses when the block is disabled, cooling down, or holds less
                // than 10,000,000 FE.
                player.m_5661_(Component.m_237113_("Jammer burnout unavailable: insufficient FE or disabled."), true);
            }
        } else if (player.m_6144_()) {
            // Disabling also zeroes activeVisualTicks inside setEnabled, so the next tick turns
            // LIT off.
            countermeasure.setEnabled(!countermeasure.isEnabled());
            player.m_5661_(Component.m_237113_(countermeasure.displayName() + (countermeasure.isEnabled() ? " enabled." : " disabled.")), true);
        } else {
            // Example of the readout: "Nemesis signal jammer: 12000000 / 50000000 FE", with " |
            // cooling down" appended while a decoy cooldown runs.
            player.m_5661_(Component.m_237113_(countermeasure.displayName()
                    + ": " + countermeasure.getEnergyStored() + " / " + countermeasure.getMaxEnergyStored() + " FE"
                    + (countermeasure.isCoolingDown() ? " | cooling down" : "")), true);
        }
        // All three branches return CONSUME, even when burnout was refused.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        if (mode == NemesisCountermeasureMode.JAMMER) {
            // These figures are literal text that matches JAMMER_COST_PER_TICK, JAMMER_RANGE and
            // JAMMER_BURNOUT_COST_PER_TICK; changing the constants does not update them.
            tooltip.add(Component.m_237113_("Burns 240,000 FE/t while disrupting Nemesis within 224 blocks."));
            tooltip.add(Component.m_237113_("Shift-right-click with a redstone block for 500,000 FE/t burnout mode."));
            tooltip.add(Component.m_237113_("Shift-right-click empty-handed to enable or disable."));
        } else {
            // Matches DECOY_COST_PER_TICK; the "large energy burst" is DECOY_LOCK_BURST_COST,
            // taken in burnOutDecoy.
            tooltip.add(Component.m_237113_("Burns 40,000 FE/t to create a false orbital signature."));
            tooltip.add(Component.m_237113_("A successful false lock consumes a large energy burst."));
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT must be registered here, both for the default state set in the constructor and for
        // the block entity tick's m_61138_ check to pass.
        builder.m_61104_(LIT);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NemesisCountermeasureBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Both modes share one block entity type, so this single ticker serves jammers and decoys
        // alike.
        return m_152132_(type, FFContent.NEMESIS_COUNTERMEASURE_BE.get(),
                (lvl, blockPos, blockState, entity) -> NemesisCountermeasureBlockEntity.tick(lvl, blockPos, blockState, entity));
    }
}
