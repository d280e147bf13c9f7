// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.network.NetworkHooks;

/**
 * A screen over a menu. Its window is imageWidth x imageHeight, centred by init; render draws the
 * background, the widgets, the slots' items and the labels, and remembers the hovered slot.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    // menu
    protected final T f_97732_;
    // playerInventoryTitle
    protected final Component f_169604_;
    // imageWidth
    protected int f_97726_ = 176;
    // imageHeight
    protected int f_97727_ = 166;
    // leftPos
    protected int f_97735_;
    // topPos
    protected int f_97736_;
    // titleLabelX
    protected int f_97728_ = 8;
    // titleLabelY
    protected int f_97729_ = 6;
    // inventoryLabelX
    protected int f_97730_ = 8;
    // inventoryLabelY
    protected int f_97731_;
    // hoveredSlot
    protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public T m_6262_() {
        return f_97732_;
    }

    // removed: closing the screen closes the server's side of the menu (Forge's NetworkHooks link)
    @Override
    public void m_7861_() {
        super.m_7861_();
        NetworkHooks.clientClosed(f_97732_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_((float) f_97735_, (float) f_97736_, 0.0F);
        f_97734_ = null;
        // Minecraft skips inactive slots, highlights the hovered slot and draws the carried item
        // after the labels; this stub draws every slot's item, only records the hovered slot, and
        // draws no highlight or carried item.
        for (Slot slot : f_97732_.f_38839_) {
            graphics.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            if (m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                f_97734_ = slot;
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    // renderBg
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    // renderLabels
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF404040, false);
    }

    // renderTooltip
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (f_97734_ != null && !f_97734_.m_7993_().m_41619_() && f_97732_.m_142621_().m_41619_()) {
            graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    // hasClickedOutside
    protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button) {
        return mouseX < left || mouseY < top || mouseX >= left + f_97726_ || mouseY >= top + f_97727_;
    }

    // isHovering
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double localX = mouseX - f_97735_;
        double localY = mouseY - f_97736_;
        return localX >= x - 1 && localX < x + width + 1 && localY >= y - 1 && localY < y + height + 1;
    }
}
