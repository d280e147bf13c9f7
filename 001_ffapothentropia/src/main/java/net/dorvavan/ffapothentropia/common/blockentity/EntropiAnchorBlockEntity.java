/*
 * Keeps a four-slot item store (artifact, catalyst, seal, reagent) for an anchor block, with
 * server-side logic that fills and empties it from a player. Filling runs smartFillFromPlayer →
 * insertHeldIntoSlot → the player's inventory stacks, then item containers inside that inventory.
 * validateForSlot decides what each slot accepts, and moveLimitFor caps how many items move at
 * once. Results come back as player-facing strings, and callers tell success from failure by their
 * prefixes ("Stored", "No matching"). Each change is followed by sync(), and the slots are written
 * both to saved data and to the update tag.
 */
package net.dorvavan.ffapothentropia.common.blockentity;

import java.util.Optional;

import net.dorvavan.ffapothentropia.EntropiInstabilityEvents;
import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

public class EntropiAnchorBlockEntity extends BlockEntity {
    /**
     * Fixed slot indices; SLOT_COUNT bounds every public accessor and sets the size of the items
     * list.
     */
    public static final int SLOT_ARTIFACT = 0;
    public static final int SLOT_CATALYST = 1;
    public static final int SLOT_SEAL = 2;
    public static final int SLOT_REAGENT = 3;
    public static final int SLOT_COUNT = 4;

    /**
     * Never holds null: an empty slot is the empty stack, and setItem maps null to it.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    public EntropiAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ENTROPI_ANCHOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * An out-of-range slot reads as the empty stack instead of throwing.
     */
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return ItemStack.f_41583_;
        }
        return items.get(slot);
    }

    /**
     * An out-of-range slot is silently ignored; every accepted write syncs.
     */
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return;
        }
        items.set(slot, stack == null ? ItemStack.f_41583_ : stack);
        sync();
    }

    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks in priority order: enchanted or marked gear goes to Artifact even if it is also one
     * of the catalyst items, then the three catalyst items, then the seal, and anything else goes
     * to Reagent. An empty stack returns -1.
     */
    public int targetSlotFor(ItemStack stack) {
        if (stack.m_41619_()) {
            return -1;
        }
        if (EntropiInstabilityEvents.hasEnchantmentsForUi(stack) || EntropiInstabilityEvents.isMarkedForUi(stack)) {
            return SLOT_ARTIFACT;
        }
        if (stack.m_150930_(Items.f_220224_) || stack.m_150930_(Blocks.f_152490_.m_5456_()) || stack.m_150930_(Items.f_42735_)) {
            return SLOT_CATALYST;
        }
        if (stack.m_150930_(ModContent.FORBIDDEN_SEAL.get())) {
            return SLOT_SEAL;
        }
        return SLOT_REAGENT;
    }

    /**
     * Tries only the Artifact, Catalyst and Seal slots, and only those that are empty, so Reagent
     * is never filled here. When nothing moves, it returns the last attempted slot's failure
     * message. If all three slots were occupied, it returns the generic message. For example, with
     * Artifact and Seal filled and Catalyst empty and unfillable, the Catalyst message comes back.
     */
    public String smartFillFromPlayer(ServerPlayer player) {
        int moved = 0;
        String last = "";
        for (int slot : new int[] {SLOT_ARTIFACT, SLOT_CATALYST, SLOT_SEAL}) {
            if (getItem(slot).m_41619_()) {
                String result = insertHeldIntoSlot(player, slot);
                if (result.startsWith("Stored") || result.startsWith("Added")) {
                    moved++;
                }
                last = result;
            }
        }
        if (moved > 0) {
            return "Smart-filled " + moved + " Anchor slot" + (moved == 1 ? "" : "s") + " from carried inventory.";
        }
        return last.isEmpty() ? "No matching artifact, catalyst, or seal found in inventory or carried item containers." : last;
    }

    /**
     * Same result as smartFillFromPlayer; there is no separate path for the held item.
     */
    public String insertHeld(ServerPlayer player) {
        return smartFillFromPlayer(player);
    }

    /**
     * Tries the player inventory first, then item-handler containers held in it, using the "No
     * matching" prefix as the failure signal between the two. If both fail, the inventory message
     * is returned.
     */
    public String insertHeldIntoSlot(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return "Invalid Anchor slot.";
        }

        String directResult = insertFromPlayerInventory(player, slot);
        if (!directResult.startsWith("No matching")) {
            return directResult;
        }

        String containerResult = insertFromCarriedContainers(player, slot);
        if (!containerResult.startsWith("No matching")) {
            return containerResult;
        }

        return directResult;
    }

    /**
     * Scans inventory stacks in index order and stops at the first one that validates and can be
     * moved. The source stack is shrunk in place, so the inventory's m_6596_ and sync() both
     * follow.
     */
    public String insertFromPlayerInventory(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return "Invalid Anchor slot.";
        }

        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack source = inventory.m_8020_(i);
            if (source.m_41619_()) {
                continue;
            }

            // A non-empty validation string means the stack is rejected for this slot.
            String validation = validateForSlot(slot, source);
            if (!validation.isEmpty()) {
                continue;
            }

            if (tryMoveFromStack(source, slot)) {
                inventory.m_6596_();
                sync();
                return "Stored " + slotName(slot) + " from inventory.";
            }
        }

        return "No matching " + slotName(slot) + " item found in player inventory.";
    }

    /**
     * Looks inside each inventory stack that exposes ForgeCapabilities.ITEM_HANDLER. Each nested
     * slot is first probed with a simulated extract and checked against the slot rules and the
     * existing stack. Only then is it extracted for real, so a rejected item stays in its
     * container.
     */
    private String insertFromCarriedContainers(ServerPlayer player, int slot) {
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack container = inventory.m_8020_(i);
            if (container.m_41619_()) {
                continue;
            }
            Optional<IItemHandler> optionalHandler = container.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
            if (optionalHandler.isEmpty()) {
                continue;
            }

            IItemHandler handler = optionalHandler.get();
            for (int nestedSlot = 0; nestedSlot < handler.getSlots(); nestedSlot++) {
                ItemStack simulated = handler.extractItem(nestedSlot, moveLimitFor(slot), true);
                if (simulated.m_41619_()) {
                    continue;
                }
                String validation = validateForSlot(slot, simulated);
                if (!validation.isEmpty()) {
                    continue;
                }

                ItemStack existing = items.get(slot);
                // An occupied slot only takes an item that m_150942_ matches with it, and only
                // while it is below the existing stack's m_41741_ limit.
                if (!existing.m_41619_() && (!ItemStack.m_150942_(existing, simulated) || existing.m_41613_() >= existing.m_41741_())) {
                    continue;
                }

                // Example: a Catalyst slot holding 60 of an item whose limit is 64, and a
                // container offering 10. That gives min(10, 64) = 10, then min(10, 64 - 60) = 4
                // moved.
                int desiredMove = Math.min(simulated.m_41613_(), moveLimitFor(slot));
                if (!existing.m_41619_()) {
                    desiredMove = Math.min(desiredMove, existing.m_41741_() - existing.m_41613_());
                }
                if (desiredMove <= 0) {
                    continue;
                }

                // The real extract may return fewer than desiredMove, so the stored count comes
                // from extracted.
                ItemStack extracted = handler.extractItem(nestedSlot, desiredMove, false);
                if (extracted.m_41619_()) {
                    continue;
                }
                if (existing.m_41619_()) {
                    ItemStack copy = extracted.m_41777_();
                    copy.m_41764_(extracted.m_41613_());
                    items.set(slot, copy);
                } else {
                    existing.m_41769_(extracted.m_41613_());
                }
                inventory.m_6596_();
                sync();
                return "Stored " + slotName(slot) + " from a carried container.";
            }
        }

        return "No matching " + slotName(slot) + " item found in carried containers.";
    }

    /**
     * Moves at most moveLimitFor(slot) items from source and shrinks source by the same amount. An
     * empty slot gets a copy with the capped count; an occupied one needs a matching stack below
     * its limit. Example: a source of 30 and an existing 50 with limit 64 give desiredMove 30,
     * then movable min(30, 14) = 14.
     */
    private boolean tryMoveFromStack(ItemStack source, int slot) {
        ItemStack existing = items.get(slot);
        int desiredMove = Math.min(source.m_41613_(), moveLimitFor(slot));

        if (existing.m_41619_()) {
            ItemStack copy = source.m_41777_();
            copy.m_41764_(desiredMove);
            items.set(slot, copy);
            source.m_41774_(desiredMove);
            return true;
        }

        if (!ItemStack.m_150942_(existing, source) || existing.m_41613_() >= existing.m_41741_()) {
            return false;
        }

        int movable = Math.min(desiredMove, existing.m_41741_() - existing.m_41613_());
        if (movable <= 0) {
            return false;
        }
        existing.m_41769_(movable);
        source.m_41774_(movable);
        return true;
    }

    /**
     * Artifact and Seal take a single item per move, Catalyst and Reagent up to 64; an unknown
     * slot falls back to 1.
     */
    private int moveLimitFor(int slot) {
        return switch (slot) {
            case SLOT_ARTIFACT, SLOT_SEAL -> 1;
            case SLOT_CATALYST, SLOT_REAGENT -> 64;
            default -> 1;
        };
    }

    /**
     * An empty string means accepted; any other string is the reason shown to the player. Reagent
     * accepts anything.
     */
    private String validateForSlot(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_ARTIFACT -> EntropiInstabilityEvents.hasEnchantmentsForUi(stack) || EntropiInstabilityEvents.isMarkedForUi(stack)
                ? ""
                : "Artifact slot only accepts enchanted or imprinted gear.";
            case SLOT_CATALYST -> stack.m_150930_(Items.f_220224_) || stack.m_150930_(Blocks.f_152490_.m_5456_()) || stack.m_150930_(Items.f_42735_)
                ? ""
                : "Catalyst slot accepts Echo Shard, Amethyst Block, or Dragon's Breath.";
            case SLOT_SEAL -> stack.m_150930_(ModContent.FORBIDDEN_SEAL.get()) ? "" : "Seal slot only accepts a Forbidden Seal.";
            case SLOT_REAGENT -> "";
            default -> "Invalid Anchor slot.";
        };
    }

    /**
     * Clears the slot before handing a copy to the player; if m_36054_ returns false, the copy
     * goes to m_36176_ instead, so the item leaves the anchor either way.
     */
    public String withdrawSlot(ServerPlayer player, int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return "Invalid Anchor slot.";
        }
        ItemStack stack = items.get(slot);
        if (stack.m_41619_()) {
            return slotName(slot) + " is empty.";
        }

        ItemStack copy = stack.m_41777_();
        items.set(slot, ItemStack.f_41583_);
        Inventory inventory = player.m_150109_();
        if (!inventory.m_36054_(copy)) {
            player.m_36176_(copy, false);
        }
        sync();
        return "Took item from " + slotName(slot) + ".";
    }

    public static String slotName(int slot) {
        return switch (slot) {
            case SLOT_ARTIFACT -> "Artifact";
            case SLOT_CATALYST -> "Catalyst";
            case SLOT_SEAL -> "Seal";
            case SLOT_REAGENT -> "Reagent";
            default -> "Unknown";
        };
    }

    /**
     * Spawns each non-empty stack at the block's centre (each coordinate + 0.5) and clears its
     * slot, then syncs once. It does nothing without a level or when m_5776_ is true.
     */
    public void dropContents(Level level) {
        if (level == null || level.m_5776_()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(level, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D, stack.m_41777_());
                items.set(i, ItemStack.f_41583_);
            }
        }
        sync();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh all-empty list is built before ContainerHelper reads the tag into it, so loading
        // starts from empty slots.
        items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public CompoundTag m_5995_() {
        // The returned tag carries the same item data that m_183515_ writes for saving.
        CompoundTag tag = super.m_5995_();
        ContainerHelper.m_18973_(tag, items);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity through m_6596_, then, when it is attached to a level, calls m_7260_ with
     * the same state as old and new, so the level learns of the change without altering the block.
     * Each set, insert, withdraw and drop path ends here.
     */
    public void sync() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
