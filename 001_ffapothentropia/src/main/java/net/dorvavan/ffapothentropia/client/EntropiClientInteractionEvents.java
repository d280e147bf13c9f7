/*
 * Opens one of four custom screens when the player right-clicks a matching block with the main
 * hand. Clicks made with sneak or left Shift held, while any checked stack is a block item, are
 * left alone so normal placement goes ahead. Block checks run in a fixed order: damper, anchor,
 * core, telescope. The first match opens its screen for the clicked position and cancels the event
 * with a SUCCESS result.
 */
package net.dorvavan.ffapothentropia.client;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.screen.EntropiAnchorRitesScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiCoreScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiDamperDashboardScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiTelescopeScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffapothentropia", value = Dist.CLIENT)
public final class EntropiClientInteractionEvents {
	private EntropiClientInteractionEvents() {
	}

	/**
	 * Needs either m_6047_ or the left Shift key; with neither, it returns false at once.
	 * Otherwise it looks for a block item in the stack for the given hand, then in the m_21206_
	 * and m_21205_ stacks.
	 */
	private static boolean shouldLetPlacementHandle(LocalPlayer player, InteractionHand hand) {
		if (!player.m_6047_() && !ClientTooltipKeys.isLeftShiftDown()) {
			return false;
		}

		return isBlockItem(player.m_21120_(hand))
				|| isBlockItem(player.m_21206_())
				|| isBlockItem(player.m_21205_());
	}

	private static boolean isBlockItem(ItemStack stack) {
		return !stack.m_41619_() && stack.m_41720_() instanceof BlockItem;
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// Handling only the main-hand pass keeps one click from opening a screen twice; levels
		// where m_5776_ is false are skipped.
		if (!event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}

		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) {
			return;
		}

		// Sneaking while holding a block item leaves the click to normal block placement.
		if (shouldLetPlacementHandle(player, event.getHand())) {
			return;
		}

		var pos = event.getPos();
		if (event.getLevel().m_8055_(pos).m_60713_(ModContent.ENTROPI_DAMPER.get())) {
			Minecraft.m_91087_().m_91152_(new EntropiDamperDashboardScreen(pos));
			event.setCancellationResult(InteractionResult.SUCCESS);
			// Cancelling stops the block's default use from also running once the screen is open;
			// blocks that match none of the four are left untouched.
			event.setCanceled(true);
		} else if (event.getLevel().m_8055_(pos).m_60713_(ModContent.ENTROPI_ANCHOR.get())) {
			Minecraft.m_91087_().m_91152_(new EntropiAnchorRitesScreen(pos));
			event.setCancellationResult(InteractionResult.SUCCESS);
			event.setCanceled(true);
		} else if (event.getLevel().m_8055_(pos).m_60713_(ModContent.ENTROPI_CORE.get())) {
			Minecraft.m_91087_().m_91152_(new EntropiCoreScreen(pos));
			event.setCancellationResult(InteractionResult.SUCCESS);
			event.setCanceled(true);
		} else if (event.getLevel().m_8055_(pos).m_60713_(ModContent.ENTROPI_TELESCOPE.get())) {
			Minecraft.m_91087_().m_91152_(new EntropiTelescopeScreen(pos));
			event.setCancellationResult(InteractionResult.SUCCESS);
			event.setCanceled(true);
		}
	}
}
