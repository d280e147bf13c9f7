/*
 * Client screen for the coil winder menu. The background pass draws an energy column, a recipe
 * panel with four menu slots around a progress bar, a fluid strip and the player inventory. The
 * label pass writes the title, captions, the fluid total and a state line. Every number comes from
 * accessors on the menu and is read again each frame. The render override adds a hover tooltip
 * over the inherited drawing and picks its text by which of three rectangles holds the mouse.
 */
package net.dorvavan.frontierworks.client;

import java.util.List;

import net.dorvavan.frontierworks.common.menu.CoilWinderMenu;
import net.dorvavan.frontierworks.common.util.FrontierStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CoilWinderScreen extends AbstractContainerScreen<CoilWinderMenu> {
    public CoilWinderScreen(CoilWinderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The same two fields feed drawWindow below as the window extent, 176 by 218, so every
        // panel offset must stay inside it.
        this.f_97726_ = 176;
        this.f_97727_ = 218;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        FrontierGuiTheme.drawWindow(graphics, x, y, f_97726_, f_97727_);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 20, 20, 76);
        // The maximum is floored at 1, so a menu reporting 0 max energy never hands the bar a zero
        // maximum.
        FrontierGuiTheme.drawVerticalBar(graphics, x + 12, y + 26, 12, 62, f_97732_.energy(), Math.max(1, f_97732_.maxEnergy()), 0xFF6FB5FF);

        FrontierGuiTheme.drawPanel(graphics, x + 36, y + 20, 122, 64);
        // Recipe input and output slots.
        FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 0, f_97735_, f_97736_);
        FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 1, f_97735_, f_97736_);
        FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 2, f_97735_, f_97736_);
        // This 24 by 8 bar at 102,45 sits inside the tooltip rectangle at 102,42 of 28 by 14.
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 102, y + 45, 24, 8, f_97732_.progress(), Math.max(1, f_97732_.maxProgress()), 0xFFE49B47);
        FrontierGuiTheme.drawMenuSlot(graphics, f_97732_, 3, f_97735_, f_97736_);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 88, 160, 14);
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 72, y + 92, 88, 6, f_97732_.fluidAmount(), Math.max(1, f_97732_.fluidCapacity()), 0xFF7DE0F4);

        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, f_97732_, f_97735_, f_97736_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The coordinates here are offsets from the window corner and match the x+ and y+ offsets
        // of the background pass; the title is trimmed to 160 pixels.
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 160), 8, 6, 0xFFE7EEF5, false);
        graphics.m_280056_(f_96547_, "Input", 44, 28, 0xFFAAB8C7, false);
        graphics.m_280056_(f_96547_, "Output", 130, 34, 0xFFAAB8C7, false);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "Fluid", FrontierGuiTheme.compactInt(f_97732_.fluidAmount()) + " / " + FrontierGuiTheme.compactInt(f_97732_.fluidCapacity()) + " mB", 14, 92, 148, 0xFF7DE0F4);
        FrontierGuiTheme.drawLabelValue(graphics, f_96547_, "State", FrontierStatus.text(f_97732_.status()).getString(), 14, 104, 148, statusColor());
        graphics.m_280614_(f_96547_, f_169604_, 8, 114, 0xFFAAB8C7, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        // Drawn last, so the machine tooltip lands on top of everything drawn before it.
        renderMachineTooltip(graphics, mouseX, mouseY);
    }

    private void renderMachineTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // The first two rectangles repeat the energy panel (8,20, 20 by 76) and the fluid panel
        // (8,88, 160 by 14). The first match wins, and outside all three rectangles nothing is
        // drawn.
        if (m_6774_(8, 20, 20, 76, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(Component.m_237113_("Energy: " + f_97732_.energy() + " / " + f_97732_.maxEnergy() + " FE")), mouseX, mouseY);
        } else if (m_6774_(8, 88, 160, 14, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Fluid: " + f_97732_.fluidName()),
                    Component.m_237113_("Amount: " + f_97732_.fluidAmount() + " / " + f_97732_.fluidCapacity() + " mB"),
                    Component.m_237113_("Radiant Coil uses 5 mB ender fluid.")
            ), mouseX, mouseY);
        } else if (m_6774_(102, 42, 28, 14, mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Active: " + f_97732_.activeRecipeId()),
                    Component.m_237113_("Progress: " + f_97732_.progress() + " / " + f_97732_.maxProgress())
            ), mouseX, mouseY);
        }
    }

    /**
     * Status 0 is grey, and 1 and 11 are green. Codes 3 and 27 and every other code are amber, so
     * status 11 gives 0xFF63D893.
     */
    private int statusColor() {
        return switch (f_97732_.status()) {
            case 0 -> 0xFFAAB8C7;
            case 1, 11 -> 0xFF63D893;
            case 3, 27 -> 0xFFF0C675;
            default -> 0xFFF0C675;
        };
    }
}
