// Stand-in for Apotheosis' ApothEnchantScreen: the enchanting table screen 001 draws its side panel on (matched
// by class name). Drawing is a no-op like every screen in this host.
package dev.shadowsoffire.apotheosis.ench.table;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ApothEnchantScreen extends AbstractContainerScreen<ApothEnchantmentMenu> {
    public ApothEnchantScreen(ApothEnchantmentMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { // renderBg
    }
}
