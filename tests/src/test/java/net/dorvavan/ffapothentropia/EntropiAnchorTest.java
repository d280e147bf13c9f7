package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.ffapothentropia.EntropiNetwork.ServerboundAnchorSlotAction;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** E5: the anchor's storage bay and rites, through the client's packets. */
class EntropiAnchorTest {
    private BlockPos anchorPos;
    private EntropiAnchorBlockEntity anchor;

    /** A power 14 chamber with the local player beside its anchor, at the given XP level. */
    private ServerPlayer chamberWithPlayer(int xp) {
        BlockPos damper = site().m_6630_(1);
        chamber(damper);
        anchorPos = damper.m_7495_();
        anchor = (EntropiAnchorBlockEntity) level().m_7702_(anchorPos);
        ServerPlayer player = localPlayer(anchorPos.m_7918_(1, 0, 1));
        player.m_6749_(xp - player.f_36078_);
        return player;
    }

    @Test
    void storageBayAndImprintRiteThroughPackets() {
        ServerPlayer player = chamberWithPlayer(10);
        player.m_150109_().m_6836_(0, enchanted("sharpness", 5));
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_220224_, 3));

        // Auto Fill: the enchanted item to the artifact slot, the echo shards to the catalyst slot.
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.DEPOSIT_HELD, -1);
        assertTrue(anchor.getItem(0).m_150930_(Items.f_42446_));
        assertEquals(3, anchor.getItem(1).m_41613_());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());

        // Imprint at power 14: backlash of 84 + 14*4 = 140, charge seeded to 40, 5 levels and a shard spent.
        EntropiNetwork.sendRunRite(anchorPos, "imprint");
        ItemStack stored = anchor.getItem(0);
        assertEquals("anchor_storage_imprint", tag(stored).m_128461_("ff_entropia_source"));
        assertEquals(140, num(stored, "ff_entropia"));
        assertEquals(40, num(stored, "ff_limit_charge"));
        assertEquals(5, player.f_36078_);
        assertEquals(2, anchor.getItem(1).m_41613_());

        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.WITHDRAW_SLOT, 0);
        assertTrue(anchor.getItem(0).m_41619_());
        assertTrue(player.m_150109_().contains(stored));
    }

    @Test
    void ritesRefuseWhatTheyLack() {
        ServerPlayer player = chamberWithPlayer(3);
        player.m_150109_().m_6836_(0, enchanted("sharpness", 5));
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_220224_, 2));
        // Store into a chosen slot: the shard does not fit the seal slot, it fits the catalyst slot.
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.DEPOSIT_TO_SLOT, 2);
        assertTrue(anchor.getItem(2).m_41619_());
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.DEPOSIT_TO_SLOT, 1);
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.DEPOSIT_TO_SLOT, 0);
        assertEquals(2, anchor.getItem(1).m_41613_());

        // 3 XP levels are short of imprint's 5; infuse needs a marked artifact; "overdrive" is no rite.
        for (String rite : new String[] {"imprint", "infuse_charge", "overdrive"}) {
            EntropiNetwork.sendRunRite(anchorPos, rite);
        }
        assertEquals(2, anchor.getItem(1).m_41613_());
        assertEquals(3, player.f_36078_);

        // With enough XP but 9 blocks away, or without the damper above, nothing runs.
        player.m_6749_(10);
        player.m_6027_(anchorPos.m_123341_() + 9.5, anchorPos.m_123342_(), anchorPos.m_123343_() + 0.5);
        EntropiNetwork.sendRunRite(anchorPos, "imprint");
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.WITHDRAW_SLOT, 1);
        assertEquals(2, anchor.getItem(1).m_41613_());
        player.m_6027_(anchorPos.m_123341_() + 1.5, anchorPos.m_123342_(), anchorPos.m_123343_() + 1.5);
        put(anchorPos.m_7494_(), Blocks.f_50016_);
        EntropiNetwork.sendRunRite(anchorPos, "imprint");
        assertFalse(tag(anchor.getItem(0)).m_128441_("ff_entropia_marked"));
    }

    @Test
    void quenchThenBindSealMakesCapPlusOneLegal() {
        ServerPlayer player = chamberWithPlayer(40);
        ItemStack sword = enchanted("sharpness", 20);
        player.m_150109_().m_6836_(9, sword);
        scan();
        assertEquals(5, level(sword, "sharpness"));
        player.m_150109_().m_6836_(10, new ItemStack(Blocks.f_152490_));
        player.m_150109_().m_6836_(11, new ItemStack(ModContent.FORBIDDEN_SEAL.get()));
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.DEPOSIT_HELD, -1);
        ItemStack stored = anchor.getItem(0);

        // Quench at power 14 clears 96 instability and 223 debt, and mends max(1, 14/8) fracture.
        EntropiNetwork.sendRunRite(anchorPos, "quench");
        assertEquals(0, num(stored, "ff_entropia_instability"));
        assertEquals(0, num(stored, "ff_repair_debt"));
        assertEquals(1, num(stored, "ff_seal_fractures"));
        assertTrue(anchor.getItem(1).m_41619_());
        assertEquals(36, player.f_36078_);

        // The seal lifts the suppressed Sharpness to cap + 1 for max(18, 30 - 14) = 18 levels and 25 debt.
        EntropiNetwork.sendRunRite(anchorPos, "bind_seal");
        assertEquals(6, level(stored, "sharpness"));
        assertTrue(tag(stored).m_128471_("ff_permanent_seal"));
        assertEquals(25, num(stored, "ff_repair_debt"));
        assertTrue(anchor.getItem(2).m_41619_());
        assertEquals(18, player.f_36078_);
        // A second seal has nothing left to bind.
        anchor.setItem(2, new ItemStack(ModContent.FORBIDDEN_SEAL.get()));
        EntropiNetwork.sendRunRite(anchorPos, "bind_seal");
        assertEquals(1, anchor.getItem(2).m_41613_());

        // Back in the inventory, later scans keep the sealed level.
        EntropiNetwork.sendAnchorSlotAction(anchorPos, ServerboundAnchorSlotAction.WITHDRAW_SLOT, 0);
        scan();
        ItemStack back = player.m_150109_().f_35974_.stream().filter(s -> tag(s).m_128471_("ff_permanent_seal")).findFirst().orElseThrow();
        assertEquals(6, level(back, "sharpness"));
    }
}
