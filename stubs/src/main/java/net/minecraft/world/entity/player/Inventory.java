// Stand-in for Minecraft 1.20.1's Inventory: only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor (feet to head), 40 off hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int OFFHAND_SLOT = 40;

    // items: hotbar and main inventory
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    // armor: feet, legs, chest, head
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    // player
    public final Player f_35978_;
    public int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private List<ItemStack> compartment(int slot) {
        if (slot < INVENTORY_SIZE) {
            return f_35974_;
        }
        return slot < OFFHAND_SLOT ? f_35975_ : offhand;
    }

    private int index(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < OFFHAND_SLOT ? slot - INVENTORY_SIZE : slot - OFFHAND_SLOT;
    }

    // getContainerSize
    @Override
    public int m_6643_() {
        return INVENTORY_SIZE + 4 + 1;
    }

    // getItem
    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= m_6643_()) {
            return ItemStack.f_41583_;
        }
        return compartment(slot).get(index(slot));
    }

    // setItem
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < m_6643_()) {
            compartment(slot).set(index(slot), stack);
            // Each set counts as a change here, though the game's setItem does not call
            // setChanged.
            m_6596_();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41777_();
        int amount = Math.min(count, stack.m_41613_());
        taken.m_41764_(amount);
        stack.m_41774_(amount);
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /** The held hotbar stack. */
    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? f_35974_.get(selected) : ItemStack.f_41583_;
    }

    /**
     * add: merges the stack into matching stacks (held slot first), then into empty hotbar and
     * main slots. The argument shrinks by what went in; true when all of it did.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        mergeInto(selected, stack);
        mergeInto(OFFHAND_SLOT, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            mergeInto(i, stack);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int amount = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(amount);
                f_35974_.set(i, placed);
                stack.m_41774_(amount);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack existing = m_8020_(slot);
        if (stack.m_41619_() || existing.m_41619_() || !ItemStack.m_150942_(existing, stack)) {
            return;
        }
        int room = Math.min(existing.m_41741_(), 64) - existing.m_41613_();
        int amount = Math.min(room, stack.m_41613_());
        if (amount > 0) {
            existing.m_41769_(amount);
            stack.m_41774_(amount);
        }
    }

    /** Whether a stack of the same item and tags is anywhere in here. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack other = m_8020_(i);
            if (!other.m_41619_() && ItemStack.m_150942_(other, stack)) {
                return true;
            }
        }
        return false;
    }

    /** Each held stack's item gets its inventory tick (slot index within its compartment). */
    public void tick() {
        // Only hotbar and main slots can be reported as selected, and Forge's armor tick is not
        // run; the game passes selected == i for armor and off-hand slots as well.
        for (List<ItemStack> compartment : List.of(f_35974_, f_35975_, offhand)) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.m_41619_()) {
                    stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, compartment == f_35974_ && selected == i);
                }
            }
        }
    }

    // setChanged
    @Override
    public void m_6596_() {
        timesChanged++;
    }

    public int timesChanged() {
        return timesChanged;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks only that the player is the owner and that the owner is alive; the game instead
        // requires the owner not to be removed and the player to be within 8 blocks.
        return player == f_35978_ && f_35978_.m_6084_();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < m_6643_(); i++) {
            compartment(i).set(index(i), ItemStack.f_41583_);
        }
    }
}
