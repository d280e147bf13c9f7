// Stand-in for Minecraft 1.20.1's Slot: only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    // container
    public final Container f_40218_;
    // index: position in the menu's slot list
    public int f_40219_;
    // x
    public final int f_40220_;
    // y
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    // getItem
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    // hasItem
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    // mayPlace
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    // set
    public void set(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    // setByPlayer
    public void m_269060_(ItemStack stack) {
        set(stack);
    }

    // setChanged
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    public int getMaxStackSize() {
        return f_40218_.maxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.m_41741_());
    }

    // takes up to amount items out of the slot
    public ItemStack remove(int amount) {
        return f_40218_.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        m_6654_();
    }

    // puts as much of stack (up to amount) into this slot as fits; returns what is left
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) {
            return stack;
        }
        ItemStack current = m_7993_();
        int move = Math.min(Math.min(amount, stack.m_41613_()), getMaxStackSize(stack) - current.m_41613_());
        if (move <= 0) {
            return stack;
        }
        if (current.m_41619_()) {
            set(stack.split(move));
        } else if (ItemStack.m_150942_(current, stack)) {
            stack.m_41774_(move);
            current.m_41769_(move);
            set(current);
        }
        return stack;
    }
}
