// Stand-in for Minecraft 1.20.1's SimpleContainer: only the members this project calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * A fixed-size item container; setChanged (m_6596_) is empty here, whereas vanilla SimpleContainer
 * notifies its registered listeners.
 */
public class SimpleContainer implements Container {
    private final int size;
    // items
    public final NonNullList<ItemStack> f_19147_;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) {
            f_19147_.set(i, stacks[i]);
        }
    }

    @Override
    public int m_6643_() {
        return size;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > maxStackSize()) {
            stack.m_41764_(maxStackSize());
        }
        m_6596_();
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public String toString() {
        return f_19147_.toString();
    }
}
