/*
 * Draws a few faint, jittering copies of item icons over open container screens while the player
 * carries a stack tagged as void slag. A tick counter, advanced at the end of each client tick,
 * gives an 8-tick phase that reseeds a per-slot hash; the hash picks at most three slots and their
 * pixel offsets. The screen's origin is read by reflection and falls back to 0.
 */
package net.dorvavan.ffapothentropia.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffapothentropia", value = Dist.CLIENT)
public final class ClientVoidSlagEchoEvents {
	/**
	 * Grows by one per client tick and is never reset; dividing it by 8 gives the phase that
	 * changes which echoes appear.
	 */
	private static int clientTicks;

	private ClientVoidSlagEchoEvents() {
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			clientTicks++;
		}
	}

	@SubscribeEvent
	public static void onScreenRender(ScreenEvent.Render.Post event) {
		var minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		if (player == null || !hasEquippedVoidSlag(player)) {
			return;
		}

		if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
			return;
		}

		var leftPos = readScreenInt(screen, "leftPos", "f_97735_").orElse(0);
		var topPos = readScreenInt(screen, "topPos", "f_97736_").orElse(0);
		int rendered = 0;
		int phase = clientTicks / 8;
		RenderSystem.enableBlend();
		// The tint applies to everything drawn until it is reset after the loop.
		RenderSystem.setShaderColor(1.0F, 0.34F, 0.08F, 0.28F);

		for (Slot slot : screen.m_6262_().f_38839_) {
			ItemStack stack = slot.m_7993_();
			if (stack.m_41619_()) {
				continue;
			}

			int hash = slot.f_40219_ * 31 + phase * 17 + stack.m_41720_().hashCode();
			// Keeps only slots whose hash is 0 or 1 mod 19, about two in nineteen; for example,
			// hash 38 gives 0 and passes.
			if (Math.floorMod(hash, 19) > 1) {
				continue;
			}

			// Offsets range from -2 to 2 pixels; for hash 38, dx is 38 mod 5 minus 2 = 1, and dy
			// is (38/5 = 7) mod 5 minus 2 = 0.
			int dx = Math.floorMod(hash, 5) - 2;
			int dy = Math.floorMod(hash / 5, 5) - 2;
			int x = leftPos + slot.f_40220_ + dx;
			int y = topPos + slot.f_40221_ + dy;
			event.getGuiGraphics().m_280480_(stack, x, y);
			event.getGuiGraphics().m_280509_(x, y, x + 16, y + 16, 0x330A0014);
			rendered++;
			if (rendered >= 3) {
				break;
			}
		}

		// Restores plain white so the tint does not carry into later rendering.
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	/**
	 * Checks the m_21205_ and m_21206_ stacks first, then each stack in m_150109_().f_35975_.
	 */
	private static boolean hasEquippedVoidSlag(LocalPlayer player) {
		if (isVoidSlag(player.m_21205_()) || isVoidSlag(player.m_21206_())) {
			return true;
		}

		for (ItemStack stack : player.m_150109_().f_35975_) {
			if (isVoidSlag(stack)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isVoidSlag(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && "void_slag".equals(tag.m_128461_("ff_entropic_flaw"));
	}

	/**
	 * Walks from the screen's own class up through its superclasses, trying both names in each,
	 * and returns the first int it reads; it is empty only when no class in the chain declares
	 * either name.
	 */
	private static OptionalInt readScreenInt(Screen screen, String deobfName, String runtimeName) {
		for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
			for (String name : new String[]{deobfName, runtimeName}) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return OptionalInt.of(field.getInt(screen));
				} catch (ReflectiveOperationException ignored) {
				}
			}
		}

		return OptionalInt.empty();
	}
}
