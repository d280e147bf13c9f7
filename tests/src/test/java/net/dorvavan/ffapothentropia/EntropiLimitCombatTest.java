/*
 * Checks Limit Break on marked weapons and armour through real player actions and reads the
 * results back from the stacks' NBT and the player's last message. The stack builders layer on
 * each other: charged() gives a marked stack with a limit charge and enchant, and active() adds an
 * awakened state that lasts 1000 ticks past the current game time. The sneak-use tests vary the
 * charge, the sneak flag and a nearby containment chamber. The combat tests spawn real mobs and
 * compare health lost against the expected bonus and armour arithmetic, then check how much charge
 * each hit or kill adds.
 */
package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** E3: Limit Break on a sneak-use; E4: the hurt and death hooks and boss charge. */
class EntropiLimitCombatTest {

    /**
     * Builds a cinder_static stack marked with smite 5, then writes the raw limit charge and the
     * limit enchant id straight into its tag, so each test starts from an exact charge.
     */
    private static ItemStack charged(int charge, String limitEnchant) {
        ItemStack stack = marked("cinder_static", 60, "smite", 5);
        stack.m_41784_().m_128405_("ff_limit_charge", charge);
        stack.m_41784_().m_128359_("ff_limit_enchant", limitEnchant);
        return stack;
    }

    /**
     * Starts from zero charge and sets bonus 1 with an expiry 1000 ticks after the current game
     * time, so the limit stays active for the whole test.
     */
    private static ItemStack active(String limitEnchant) {
        ItemStack stack = charged(0, limitEnchant);
        stack.m_41784_().m_128405_("ff_limit_bonus", 1);
        stack.m_41784_().m_128356_("ff_limit_active_until", level().m_46467_() + 1000);
        return stack;
    }

    /**
     * The cast only holds for living entity types, and the mob is placed before it joins the
     * level, so it spawns at the given position.
     */
    private static LivingEntity spawn(EntityType<?> type, BlockPos pos) {
        LivingEntity mob = (LivingEntity) type.m_20615_(level());
        mob.m_6027_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        level().m_7967_(mob);
        return mob;
    }

    @Test
    void sneakUseAwakensLimitBreakHeldByTheChamber() {
        // The chamber is built one block above the site, and the player stands three blocks east
        // of it and one down, back at site height.
        BlockPos damper = site().m_6630_(1);
        chamber(damper);
        ServerPlayer player = player("P1aLimit", damper.m_7918_(3, -1, 0));
        ItemStack held = charged(55, "minecraft:smite");
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(true);
        long now = level().m_46467_();

        player.useItem(InteractionHand.MAIN_HAND);

        // Awakening spends 40 charge: 55 - 40 = 15.
        assertEquals(15, num(held, "ff_limit_charge"));
        assertEquals(1, num(held, "ff_limit_bonus"));
        // 1200 ticks plus 20 per containment point (power 14).
        assertEquals(now + 1200 + 280, tag(held).m_128454_("ff_limit_active_until"));
        assertEquals("Limit Break awakened. The Anchored Matrix held the surge.", last(player));
    }

    @Test
    void limitBreakNeedsSneakAndChargeAndApexTakesAll() {
        ServerPlayer player = player("P1aLimit2", site());
        ItemStack low = charged(39, "minecraft:sharpness");
        player.setItemInHand(InteractionHand.MAIN_HAND, low);
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        // Sneaking with only 39 charge awakens nothing, and the bonus stays at 0.
        assertEquals(0, num(low, "ff_limit_bonus"));

        ItemStack full = charged(100, "minecraft:sharpness");
        player.setItemInHand(InteractionHand.MAIN_HAND, full);
        player.setShiftKeyDown(false);
        player.useItem(InteractionHand.MAIN_HAND);
        // Without sneaking, a full charge of 100 is left untouched.
        assertEquals(100, num(full, "ff_limit_charge"));

        player.setShiftKeyDown(true);
        long now = level().m_46467_();
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, num(full, "ff_limit_charge"));
        assertEquals(2, num(full, "ff_limit_bonus"));
        // With 100 charge and no chamber nearby, the apex form takes all the charge, sets bonus 2
        // and lasts only 240 ticks.
        assertEquals(now + 240, tag(full).m_128454_("ff_limit_active_until"));
        assertEquals("Apex Limit Break awakened.", last(player));
    }

    @Test
    void activeLimitHitsHarderAndABossKillFeedsCharge() {
        BlockPos site = site();
        ServerPlayer player = player("P1aFight", site);
        LivingEntity wither = spawn(EntityType.WITHER, site.m_7918_(2, 0, 0));

        // Active smite limit (bonus 1) on a wither: 1 + 1.5 + 1.5 = 4 before the wither's armor 4 (x0.92).
        ItemStack active = active("minecraft:smite");
        player.setItemInHand(InteractionHand.MAIN_HAND, active);
        float before = wither.m_21223_();
        player.attack(wither);
        // The wither takes 4 x 0.92 = 3.68 health.
        assertEquals(4.0F * 0.92F, before - wither.m_21223_(), 0.01F);
        // Stress on the active item: a boss hit adds 2 + 1 instability and 1 debt.
        assertEquals(3, num(active, "ff_entropia_instability"));
        assertEquals(1, num(active, "ff_repair_debt"));

        // A marked, idle weapon: a 10 hit feeds round(10/300*70) = 2, the kill of a 300-health boss 30.
        ItemStack idle = charged(0, "minecraft:smite");
        player.setItemInHand(InteractionHand.MAIN_HAND, idle);
        // Base attack damage is raised to 10 so the swing deals exactly the 10 used in the charge
        // sum, and it is put back to 1 right after the attack.
        player.m_21051_(Attributes.f_22281_).setBaseValue(10.0D);
        // At 5 health the 10-damage hit kills the wither, so this one swing earns both the hit
        // charge and the kill charge.
        wither.setHealth(5.0F);
        server().tick(11);
        player.attack(wither);
        player.m_21051_(Attributes.f_22281_).setBaseValue(1.0D);
        assertTrue(wither.isDead());
        // 2 from the hit plus 30 from the kill gives 32.
        assertEquals(32, num(idle, "ff_limit_charge"));
    }

    @Test
    void activeArmorCutsIncomingDamageAndFeedsTheHeldWeapon() {
        BlockPos site = site();
        ServerPlayer player = player("P1aGuard", site);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, site.m_7918_(1, 0, 0));
        ItemStack armor = active("minecraft:protection");
        // The active protection piece goes into armour slot 2, and that slot is emptied again at
        // the end of the test.
        player.m_150109_().f_35975_.set(2, armor);
        ItemStack weapon = charged(0, "minecraft:smite");
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);

        float before = player.m_21223_();
        // Ten damage from a zombie's melee attack arrives through the normal hurt path, so the
        // armour hook sees it.
        player.m_6469_(player.m_269291_().mobAttack(zombie), 10.0F);

        // One active piece: 4.5% off; the 9.55 hit feeds max(2, min(9, round(9.55/20*24))) = 9, not to the active piece.
        assertEquals(10.0F * 0.955F, before - player.m_21223_(), 0.01F);
        assertEquals(9, num(weapon, "ff_limit_charge"));
        // The active armour piece itself gets no charge, because the charge goes to the held
        // weapon.
        assertEquals(0, num(armor, "ff_limit_charge"));
        player.m_150109_().f_35975_.set(2, ItemStack.f_41583_);
    }
}
