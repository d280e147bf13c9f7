// Stand-in for Minecraft 1.20.1's ItemEntity: only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public int pickupDelay() {
        return pickupDelay;
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down even from 32767, which the game keeps as a delay that never ends.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Nearby stacks are never merged here, unlike in the game's tick.
        if (item.m_41619_() || f_19797_ >= 6000) {
            m_146870_();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("Item")) {
            item = ItemStack.m_41712_(tag.m_128469_("Item"));
        }
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}
