/*
 * Screen for a StorageMatrixAssemblerMenu that draws a vertical energy bar, a row of three slots,
 * a horizontal progress bar with one slot to its right, and then the player inventory. Energy and
 * progress come from the menu on every frame, and each bar's maximum is raised to at least 1. The
 * label pass adds the fitted title, a compact energy readout and the inventory caption.
 */
package net.dorvavan.frontierworks.client;

import net.dorvavan.frontierworks.common.menu.StorageMatrixAssemblerMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class StorageMatrixAssemblerScreen extends AbstractContainerScreen<StorageMatrixAssemblerMenu>
{
    public StorageMatrixAssemblerScreen(StorageMatrixAssemblerMenu menu, Inventory inventory, Component title)
    {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 190;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
        int x = this.f_97735_;
        int y = this.f_97736_;
        FrontierGuiTheme.drawWindow(graphics, x, y, this.f_97726_, this.f_97727_);

        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 18, 20, 66);
        // Math.max keeps the bar's maximum at 1 or more, so a maxEnergy of 0 reaches the bar as 1.
        FrontierGuiTheme.drawVerticalBar(graphics, x + 12, y + 22, 12, 58,
                this.f_97732_.energy(), Math.max(1, this.f_97732_.maxEnergy()), 0xFF6FB5FF);

        FrontierGuiTheme.drawPanel(graphics, x + 36, y + 18, 122, 50);
        FrontierGuiTheme.drawSlot(graphics, x + 44, y + 29);
        FrontierGuiTheme.drawSlot(graphics, x + 62, y + 29);
        FrontierGuiTheme.drawSlot(graphics, x + 80, y + 29);
        // The progress bar uses the same clamp, so a maxProgress of 0 is passed as 1.
        FrontierGuiTheme.drawHorizontalBar(graphics, x + 103, y + 36, 24, 8,
                this.f_97732_.progress(), Math.max(1, this.f_97732_.maxProgress()), 0xFF63D893);
        FrontierGuiTheme.drawSlot(graphics, x + 134, y + 35);

        // This thin panel sits under the energy readout, which the label pass draws at the same
        // height of 84.
        FrontierGuiTheme.drawPanel(graphics, x + 8, y + 84, 160, 12);
        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, this.f_97732_, this.f_97735_, this.f_97736_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
    {
        graphics.m_280056_(this.f_96547_, FrontierGuiTheme.fit(this.f_96547_, this.f_96539_.getString(), 160), 8, 6, 0xFFE7EEF5, false);
        // compactEnergy receives the unclamped maxEnergy, unlike the bar above.
        FrontierGuiTheme.drawLabelValue(graphics, this.f_96547_, "Energy",
                FrontierGuiTheme.compactEnergy(this.f_97732_.energy(), this.f_97732_.maxEnergy()), 12, 84, 152, 0xFF6FB5FF);
        graphics.m_280614_(this.f_96547_, this.f_169604_, 8, 92, 0xFFAAB8C7, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // The call order matches SimplePortScreen but with no extra tooltip step.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
