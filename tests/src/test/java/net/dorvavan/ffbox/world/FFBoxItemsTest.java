/*
 * Tests item content against the shared Host server: Solveil's Requiem's fire and short
 * invulnerability window, the Oathbreaker's Heart with the Last Stand effect it grants, and the
 * mob capsule's capture and release rules. Entities are spawned straight into Host.LEVEL at y 64,
 * and each test works at its own coordinates in the 25000 range so nothing collides in the single
 * level. Durations are checked by ticking the whole server, for example 480 ticks of Last Stand
 * against a cooldown that is still running after 481. The overlay checks render real client frames
 * and scan the recorded fill rectangles rather than pixels.
 */
package net.dorvavan.ffbox.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** B11-B12: Solveil's Requiem, Oathbreaker's Heart with Last Stand, the mob capsule. */
class FFBoxItemsTest {
    /**
     * Touching Host.SERVER boots the shared server when this class loads.
     */
    private static final Object BOOTED = Host.SERVER;

    /**
     * Creates the entity in the shared level, places it at y 64 with zero yaw and pitch, and adds
     * it, so the returned entity is already live.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(Host.LEVEL);
        entity.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        Host.LEVEL.m_7967_(entity);
        return entity;
    }

    /**
     * Yields -1 when the effect is absent, which can never equal a real amplifier since amplifiers
     * start at 0.
     */
    private static int amplifier(LivingEntity entity, MobEffect effect) {
        MobEffectInstance instance = entity.m_21124_(effect);
        return instance == null ? -1 : instance.getAmplifier();
    }

    @Test
    void solveilRequiemSetsTheTargetAlightAndLetsTheNextSwingLand() {
        ServerPlayer player = Host.player("RequiemB11", 25000.5, 25000.5);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 25000.5, 25002.5);
        // Health is raised to 200 so two hits leave the zombie alive and each hit's damage can be
        // read off its remaining health.
        zombie.m_21051_(Attributes.MAX_HEALTH).setBaseValue(200.0D);
        zombie.setHealth(200.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FFContent.SOLVEIL_REQUIEM.get()));

        assertTrue(player.attack(zombie));
        float first = 200.0F - zombie.m_21223_();
        // 100 ticks is 5 seconds at 20 ticks per second.
        assertEquals(100, zombie.getRemainingFireTicks(), "5 s of fire");
        assertEquals(4, zombie.f_19802_, "invulnerability capped at 4 ticks");
        // No tick passes between the two attacks, so the second one lands only because the first
        // left just 4 ticks of invulnerability.
        assertTrue(player.attack(zombie), "a plain sword's second swing would bounce off");
        // The second hit's damage is total lost minus the first; if the first took 8 (200 to 192)
        // and the second another 8 (to 184), then 200 - 8 - 184 = 8 equals the first.
        assertEquals(first, 200.0F - first - zombie.m_21223_(), 0.001F);
    }

    @Test
    void oathbreakersHeartGrantsLastStandWithItsBuffsAndIsConsumed() {
        ServerPlayer player = Host.player("HeartB11", 25100.5, 25100.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FFContent.OATHBREAKERS_HEART_ITEM.get()));
        // SUCCESS here is a single use that applies Last Stand, the buffs and consumption
        // together, all checked below without ticking.
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));

        // 480 ticks is 24 seconds of Last Stand.
        assertEquals(480, player.m_21124_(FFContent.LAST_STAND.get()).m_19557_());
        // Amplifiers are zero-based, so 4, 2 and 1 are levels V, III and II of the three effects.
        assertEquals(4, amplifier(player, MobEffects.f_19617_));
        assertEquals(2, amplifier(player, MobEffects.f_19606_));
        assertEquals(1, amplifier(player, MobEffects.f_19600_));
        assertEquals(160, player.m_21124_(MobEffects.f_19605_).m_19557_());
        assertTrue(player.m_21205_().m_41619_(), "the heart is used up");
        // Last Stand's modifiers: +10 armor, +8 toughness, +0.65 knockback resistance.
        assertEquals(10.0D, player.getAttributeValue(Attributes.f_22284_), 1e-6);
        assertEquals(8.0D, player.getAttributeValue(Attributes.f_22285_), 1e-6);
        assertEquals(0.65D, player.getAttributeValue(Attributes.f_22278_), 1e-6);
    }

    @Test
    void oathbreakersHeartIsRefusedDuringLastStandAndItsCooldown() {
        ServerPlayer player = Host.player("HeartCooldownB11", 25150.5, 25150.5);
        // Last Stand is applied directly for 40 ticks so the heart meets it already active.
        player.m_7292_(new MobEffectInstance(FFContent.LAST_STAND.get(), 40));
        ItemStack first = new ItemStack(FFContent.OATHBREAKERS_HEART_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, first);
        // FAIL with the stack still at 1 shows the refusal spends nothing.
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND), "Last Stand already active");
        assertEquals(1, first.m_41613_());
        // 41 ticks outlast the 40-tick effect, so the same heart is then accepted.
        Host.SERVER.tick(41);
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));

        ItemStack second = new ItemStack(FFContent.OATHBREAKERS_HEART_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, second);
        // 481 ticks outlast the 480-tick Last Stand from the accepted heart, while the 90-second
        // cooldown, 1800 ticks, is still running.
        Host.SERVER.tick(481);
        assertFalse(player.m_21023_(FFContent.LAST_STAND.get()));
        assertEquals(0.0D, player.getAttributeValue(Attributes.f_22284_), 1e-6, "modifiers leave with the effect");
        assertTrue(player.m_36335_().m_41519_(FFContent.OATHBREAKERS_HEART_ITEM.get()), "90 s cooldown outlasts the buff");
        // On cooldown the result is PASS, distinct from the FAIL returned while Last Stand is
        // active, and the second heart keeps its count.
        assertEquals(InteractionResult.PASS, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals(1, second.m_41613_());
    }

    @Test
    void lastStandHealsOnlyBelowFiftyFivePercentAndItsOverlayShows() {
        // Two zombies on either side of the heal threshold: 5 and 15 health of a 20 maximum, where
        // the threshold is 55 percent, 11.
        LivingEntity low = spawn(EntityType.ZOMBIE, 25200.5, 25200.5);
        LivingEntity high = spawn(EntityType.ZOMBIE, 25202.5, 25200.5);
        low.setHealth(5.0F);
        high.setHealth(15.0F);
        low.m_7292_(new MobEffectInstance(FFContent.LAST_STAND.get(), 400));
        high.m_7292_(new MobEffectInstance(FFContent.LAST_STAND.get(), 400));
        // Expected values are written as the zombie's base value plus the Last Stand modifier, to
        // show each part.
        assertEquals(2.0D + 10.0D, low.getAttributeValue(Attributes.f_22284_), 1e-6);
        assertEquals(3.0D + 8.0D, low.getAttributeValue(Attributes.f_22281_), 1e-6);
        Host.SERVER.tick(20);
        // After 20 ticks the low zombie gains exactly 1 (5 to 6), while the one at 15, above 11,
        // stays put.
        assertEquals(6.0F, low.m_21223_(), 1e-4F, "heals 1 every 20 ticks below 11 of 20");
        assertEquals(15.0F, high.m_21223_(), 1e-4F);

        ServerPlayer player = Host.player("OverlayB12", 25204.5, 25200.5);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.joinLocal(player);
        // With no effect yet, no frame fill covers the window in the vignette colour.
        assertFalse(vignetteDrawn(minecraft));
        player.m_7292_(new MobEffectInstance(FFContent.LAST_STAND.get(), 100));
        // One server tick carries the new effect to the client player before the next frame.
        Host.SERVER.tick(1);
        assertTrue(vignetteDrawn(minecraft));
        // After 1 + 30 ticks of a 100-tick effect, 69 ticks remain, inside the last 4 seconds (80
        // ticks) when the white bars show.
        Host.SERVER.tick(30);
        List<int[]> fills = minecraft.renderFrame(0.0F, 0, 0).fills();
        assertEquals(2, fills.stream().filter(f -> f[4] == 0x82FFFFFF).count(), "two white bars in the last 4 seconds, drawn once a frame");
        // Seventy more ticks bring the total to 101, past the 100-tick effect, so the client
        // player must lose it too.
        Host.SERVER.tick(70);
        assertFalse(minecraft.f_91074_.m_21023_(FFContent.LAST_STAND.get()), "the client player loses it with the server");
        assertFalse(vignetteDrawn(minecraft));
    }

    /**
     * A fill counts as the vignette only if its first four entries match 0, 0 and the window's
     * width and height and its colour matches with the alpha byte masked off, so any opacity
     * passes.
     */
    private static boolean vignetteDrawn(Minecraft minecraft) {
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        return minecraft.renderFrame(0.0F, 0, 0).fills().stream()
                .anyMatch(f -> f[0] == 0 && f[1] == 0 && f[2] == width && f[3] == height && (f[4] & 0xFFFFFF) == 0x3C0005);
    }

    @Test
    void mobCapsuleCapturesACreatureAndReleasesItOnABlock() {
        ServerPlayer player = Host.player("CapsuleB11", 25300.5, 25300.5);
        LivingEntity cow = spawn(EntityType.COW, 25300.5, 25302.5);
        // The tag survives capture and release, which is how the released cow is found again.
        cow.addTag("capsuled_b11");
        // Health 7 is a saved value that must come back on release.
        cow.setHealth(7.0F);
        ItemStack capsule = new ItemStack(FFContent.MOB_CAPSULE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, capsule);

        assertEquals(InteractionResult.SUCCESS, player.interactOn(cow, InteractionHand.MAIN_HAND));
        // Capture removes the cow from the level, and the capsule's tooltip then names it.
        assertTrue(cow.isRemoved());
        assertTrue(tooltip(capsule).contains("Contains: Cow"));

        // Using the capsule on the block at y 63 releases onto its top face, the y 64 space the
        // box below searches.
        assertEquals(InteractionResult.SUCCESS, Host.use(player, new BlockPos(25305, 63, 25305), capsule, false));
        List<LivingEntity> released = Host.LEVEL.m_6443_(LivingEntity.class, new AABB(25305, 64, 25305, 25306, 65, 25306),
                e -> e.m_19880_().contains("capsuled_b11"));
        assertEquals(1, released.size(), "released on top of the clicked block");
        assertEquals(7.0F, released.get(0).m_21223_(), 1e-4F, "with its saved state");
        // After release the capsule must read as empty again, checked by the null assertion.
        assertNull(capsule.m_41783_(), "the capsule is empty again");
    }

    @Test
    void mobCapsuleRefusesPlayersBossesAndRidersAndNeverReplacesItsCreature() {
        ServerPlayer player = Host.player("CapsuleRulesB11", 25400.5, 25400.5);
        ServerPlayer other = Host.player("CapsuleOtherB11", 25401.5, 25400.5);
        // Three kinds of refusal: another player, a Wither and a cow riding a boat; each must
        // produce the same message and stay in the level.
        LivingEntity wither = spawn(EntityType.WITHER, 25403.5, 25400.5);
        LivingEntity rider = spawn(EntityType.COW, 25405.5, 25400.5);
        rider.startRiding(spawn(EntityType.BOAT, 25405.5, 25400.5));
        ItemStack capsule = new ItemStack(FFContent.MOB_CAPSULE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, capsule);
        for (LivingEntity target : List.of(other, wither, rider)) {
            player.interactOn(target, InteractionHand.MAIN_HAND);
            assertEquals("This creature resists the capsule.", Host.lastMessage(player));
            assertFalse(target.isRemoved());
        }

        LivingEntity first = spawn(EntityType.COW, 25407.5, 25400.5);
        LivingEntity second = spawn(EntityType.ZOMBIE, 25409.5, 25400.5);
        // The cow is captured first, so the zombie is refused with a message naming the stored cow
        // and stays in the level.
        player.interactOn(first, InteractionHand.MAIN_HAND);
        player.interactOn(second, InteractionHand.MAIN_HAND);
        assertEquals("The capsule already contains Cow.", Host.lastMessage(player));
        assertFalse(second.isRemoved());
        // A fresh capsule, not the full one, is used on a block: with nothing stored it yields
        // PASS.
        assertEquals(InteractionResult.PASS, Host.use(player, new BlockPos(25410, 63, 25410), new ItemStack(FFContent.MOB_CAPSULE.get()), false),
                "an empty capsule does nothing on a block");
    }

    /**
     * Joins all lines into one string, so contains matches a substring anywhere rather than a
     * whole line; the player passed is null.
     */
    private static String tooltip(ItemStack stack) {
        return stack.getTooltipLines(null, TooltipFlag.NORMAL).stream().map(Component::getString).toList().toString();
    }
}
