// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    // containerId
    public final int f_38840_;
    // slots
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ContainerData> dataBlocks = new ArrayList<>();
    private final List<Integer> lastSentData = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    // addSlot
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    // addDataSlots: every value of the data is synced to the client copy of the menu
    protected void m_38884_(ContainerData data) {
        dataBlocks.add(data);
        for (int i = 0; i < data.m_6499_(); i++) {
            lastSentData.add(null);
        }
    }

    // quickMoveStack: shift-click on a slot; returns what was moved, or EMPTY when nothing could move
    public abstract ItemStack m_7648_(Player player, int index);

    // stillValid
    public abstract boolean m_6875_(Player player);

    // getCarried: the stack on the mouse cursor
    public ItemStack m_142621_() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    private int getData(int id) {
        for (ContainerData data : dataBlocks) {
            if (id < data.m_6499_()) {
                return data.m_6413_(id);
            }
            id -= data.m_6499_();
        }
        throw new IndexOutOfBoundsException("data slot " + id);
    }

    // the client copy receives a synced value
    public void setData(int id, int value) {
        for (ContainerData data : dataBlocks) {
            if (id < data.m_6499_()) {
                data.m_8050_(id, value);
                return;
            }
            id -= data.m_6499_();
        }
    }

    // links the client-side copy of this menu, which broadcastChanges keeps up to date
    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
        for (int i = 0; i < lastSentData.size(); i++) {
            lastSentData.set(i, null);
        }
    }

    public AbstractContainerMenu remote() {
        return remote;
    }

    // sends changed data values (as 16-bit numbers, like the game's data packet) and changed slot
    // stacks to the client copy; the server calls it every tick for the open menu
    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        for (int i = 0; i < lastSentData.size(); i++) {
            int value = getData(i);
            Integer last = lastSentData.get(i);
            if (last == null || last != value) {
                lastSentData.set(i, value);
                remote.setData(i, (short) value);
            }
        }
        for (int i = 0; i < f_38839_.size() && i < remote.f_38839_.size(); i++) {
            ItemStack here = f_38839_.get(i).m_7993_();
            Slot there = remote.f_38839_.get(i);
            ItemStack thereStack = there.m_7993_();
            if (here != thereStack && !(ItemStack.m_150942_(here, thereStack) && here.m_41613_() == thereStack.m_41613_())) {
                there.set(here.m_41777_());
            }
        }
    }

    // a player's click on a slot: PICKUP swaps or merges with the cursor stack (button 0 = all,
    // 1 = half or one), QUICK_MOVE shift-clicks until nothing more moves
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, slotId);
            }
            return;
        }
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_()) {
                int amount = button == 0 ? carried.m_41613_() : 1;
                carried = slot.safeInsert(carried, amount);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.m_41619_()) {
                int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                carried = slot.remove(amount);
                slot.onTake(player, carried);
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                int amount = button == 0 ? carried.m_41613_() : 1;
                carried = slot.safeInsert(carried, amount);
            } else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = inSlot;
                slot.set(carried);
                carried = taken;
            }
        }
        slot.m_6654_();
    }

    // removed: the menu closes; the cursor stack goes back to the player
    public void removed(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    // moveItemStackTo: merges stack into slots [start, end) (backwards when reverse), first onto
    // matching stacks, then into empty slots; true if anything moved
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int room = max - target.m_41613_();
                    if (room > 0) {
                        int move = Math.min(room, stack.m_41613_());
                        stack.m_41774_(move);
                        target.m_41769_(move);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int move = Math.min(stack.m_41613_(), slot.getMaxStackSize(stack));
                slot.m_269060_(stack.split(move));
                slot.m_6654_();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
