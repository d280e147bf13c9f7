/*
 * Client screen for an item bus menu that draws a 250-pixel-tall window, the first nine menu
 * slots, and the player inventory taken from the menu's slot positions. Only when the menu is not
 * an output does it add a ghost filter slot at a fixed spot. Clicking that slot passes a one-item
 * copy of the carried stack, or an empty stack on a right-click with nothing carried, to
 * FWNetwork.sendItemBusFilter with the menu's block position. The displayed filter is always read
 * back from the menu's filterStack, so the screen holds no filter state of its own.
 */
package net.dorvavan.frontierworks.client;

import java.util.List;

import net.dorvavan.frontierworks.common.menu.ItemBusMenu;
import net.dorvavan.frontierworks.common.network.FWNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ItemBusScreen extends AbstractContainerScreen<ItemBusMenu> {
    /**
     * Offsets from the window's top-left, used both for drawing and for hit testing in
     * filterSlotBounds, so both stay aligned when these change.
     */
    private static final int FILTER_X = 28;
    private static final int FILTER_Y = 54;

    public ItemBusScreen(ItemBusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These are the width and height later passed to drawWindow.
        this.f_97726_ = 176;
        this.f_97727_ = 250;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        FrontierGuiTheme.drawWindow(graphics, x, y, f_97726_, f_97727_);

        if (acceptsGhostFilter()) {
            FrontierGuiTheme.drawPanel(graphics, x + 10, y + 32, 58, 78);
            FrontierGuiTheme.drawSlot(graphics, x + FILTER_X, y + FILTER_Y);
            ItemStack filter = f_97732_.filterStack();
            if (!filter.m_41619_()) {
                graphics.m_280480_(filter, x + FILTER_X + 1, y + FILTER_Y + 1);
                // A translucent tint (alpha 0x44) is painted over the item, inside the slot frame,
                // to mark it as a ghost rather than a real item.
                graphics.m_280509_(x + FILTER_X + 1, y + FILTER_Y + 1, x + FILTER_X + 17, y + FILTER_Y + 17, 0x4400AEEF);
            }
            FrontierGuiTheme.drawPanel(graphics, x + 82, y + 32, 76, 78);
        } else {
            // Output buses have no filter, so a single panel is drawn instead of the filter panel
            // plus the right-hand one.
            FrontierGuiTheme.drawPanel(graphics, x + 50, y + 32, 76, 78);
        }

        // The first nine menu slots are drawn as the bus's own slots.
        FrontierGuiTheme.drawMenuSlots(graphics, f_97732_, 0, 9, f_97735_, f_97736_);
        FrontierGuiTheme.drawPlayerInventoryFromMenu(graphics, f_97732_, f_97735_, f_97736_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the window; the title is trimmed to 160 pixels.
        graphics.m_280056_(f_96547_, FrontierGuiTheme.fit(f_96547_, f_96539_.getString(), 160), 8, 6, FrontierGuiTheme.TEXT, false);
        graphics.m_280056_(f_96547_, f_97732_.output() ? "Output Bus" : "Input Bus", 18, 122, FrontierGuiTheme.MUTED, false);
        if (acceptsGhostFilter()) {
            graphics.m_280056_(f_96547_, "Target", 18, 42, FrontierGuiTheme.CYAN, false);
            graphics.m_280056_(f_96547_, "Ghost", 20, 82, FrontierGuiTheme.MUTED, false);
        }
        graphics.m_280614_(f_96547_, f_169604_, 18, 142, FrontierGuiTheme.MUTED, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any click inside the filter slot returns true, so the base screen never handles it.
        if (acceptsGhostFilter() && filterSlotBounds().m_110087_((int)mouseX, (int)mouseY)) {
            ItemStack carried = f_97732_.m_142621_();
            // A carried stack takes priority over the button; a left-click with nothing carried
            // changes nothing but is still consumed.
            if (!carried.m_41619_()) acceptGhostFilter(carried);
            else if (button == 1) clearGhostFilter();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the base screen, then its tooltips; the filter tooltip is drawn
        // last so it sits on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        renderFilterTooltip(graphics, mouseX, mouseY);
    }

    private void renderFilterTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!acceptsGhostFilter() || !filterSlotBounds().m_110087_(mouseX, mouseY)) return;
        ItemStack filter = f_97732_.filterStack();
        if (filter.m_41619_()) {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Recipe filter"),
                    Component.m_237113_("Ghost slot. No item is consumed."),
                    Component.m_237113_("Drop/click a JEI item or carried item here."),
                    Component.m_237113_("Right-click to clear.")
            ), mouseX, mouseY);
        } else {
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_("Craft target: " + filter.m_41786_().getString()),
                    Component.m_237113_("Ghost slot. This is not a real item."),
                    Component.m_237113_("The controller will prefer recipes that output this item."),
                    Component.m_237113_("Right-click to clear.")
            ), mouseX, mouseY);
        }
    }

    public boolean acceptsGhostFilter() {
        return !f_97732_.output();
    }

    public Rect2i filterSlotBounds() {
        return new Rect2i(f_97735_ + FILTER_X, f_97736_ + FILTER_Y, 18, 18);
    }

    public void acceptGhostFilter(ItemStack stack) {
        // Null, empty, or output-bus calls do nothing.
        if (stack == null || stack.m_41619_() || !acceptsGhostFilter()) return;
        // The copy with its count set to 1 is sent, so the carried stack itself is not modified.
        ItemStack ghost = stack.m_41777_();
        ghost.m_41764_(1);
        FWNetwork.sendItemBusFilter(f_97732_.blockPos(), ghost);
    }

    private void clearGhostFilter() {
        // Sending the empty stack is how the filter is cleared.
        FWNetwork.sendItemBusFilter(f_97732_.blockPos(), ItemStack.f_41583_);
    }
}
