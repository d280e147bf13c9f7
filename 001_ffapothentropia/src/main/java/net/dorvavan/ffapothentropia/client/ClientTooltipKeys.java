/*
 * Reports whether the left Shift key, GLFW code 340, is held, by asking InputConstants with a
 * handle taken from the client; it answers false when the client or that object is null.
 */
package net.dorvavan.ffapothentropia.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;

public final class ClientTooltipKeys {
	private static final int GLFW_KEY_LEFT_SHIFT = 340;

	private ClientTooltipKeys() {
	}

	public static boolean isLeftShiftDown() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft == null || minecraft.m_91268_() == null) {
			return false;
		}

		return InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW_KEY_LEFT_SHIFT);
	}
}
