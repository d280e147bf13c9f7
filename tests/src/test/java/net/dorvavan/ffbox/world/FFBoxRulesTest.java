/*
 * Tests server-side rules against the shared Host: the gate that ends flight outside a player's
 * own or party claim, the damage floor for wom mobs and the per-age scaling of mob hits, the
 * librarian's enchantment cap, Albedo's chat lines and the guard that drops dead block-entity
 * tickers. Claims and parties are set up through the Open Parties and Claims server API and stages
 * through GameStageHelper, then the server is ticked so the rules act. Each test uses its own
 * coordinate range so claims and players stay apart in the single shared level. The ticker test
 * reads the level's pending list by reflection from a LOWEST-priority tick listener.
 */
package net.dorvavan.ffbox.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.darkhax.gamestages.GameStageHelper;
import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.parties.party.ServerParty;

/** B13-B16: the flight claim gate, mob damage rules, the librarian cap, Albedo, the ticker leak guard. */
class FFBoxRulesTest {
    /**
     * Touching Host.SERVER boots the shared server when this class loads.
     */
    private static final Object BOOTED = Host.SERVER;

    /**
     * Sets both ability fields so the player counts as flying; the tests later read f_35935_ to
     * see whether the gate cleared it.
     */
    private static void fly(ServerPlayer player) {
        player.m_150110_().mayfly = true;
        player.m_150110_().f_35935_ = true;
    }

    private static LivingEntity spawn(EntityType<? extends LivingEntity> type, double x, double z) {
        LivingEntity entity = type.m_20615_(Host.LEVEL);
        entity.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        Host.LEVEL.m_7967_(entity);
        return entity;
    }

    /**
     * Health is reset to 20 and f_19802_ to 0 before each hit, so back-to-back calls each land in
     * full and the return is exactly the damage taken.
     */
    private static float hitBy(ServerPlayer player, LivingEntity mob, float amount) {
        player.setHealth(20.0F);
        player.f_19802_ = 0;
        player.m_6469_(Host.LEVEL.m_269111_().mobAttack(mob), amount);
        return 20.0F - player.m_21223_();
    }

    @Test
    void flyingOutsideOwnOrPartyClaimEndsFlight() {
        ServerPlayer owner = Host.player("FlightOwnerB13", 26000.5, 26000.5);
        ServerPlayer friend = Host.player("FlightFriendB13", 26001.5, 26000.5);
        OpenPACServerAPI api = OpenPACServerAPI.get(Host.SERVER);
        // 26000 >> 4 is chunk 1625, the chunk that holds x and z 26000.5; only this one chunk is
        // claimed.
        api.getServerClaimsManager().claim(Level.f_46428_.m_135782_(), owner.m_20148_(), 26000 >> 4, 26000 >> 4);
        ServerParty party = api.getPartyManager().createParty(owner.m_20148_());
        api.getPartyManager().joinParty(party, friend.m_20148_());
        fly(owner);
        fly(friend);
        // Ten ticks give the gate time to act; both players are on the owner's chunk, one as owner
        // and one as party member.
        Host.SERVER.tick(10);
        assertTrue(owner.m_150110_().f_35935_ && friend.m_150110_().f_35935_, "own and party land");

        // x 26100 is chunk 1631, outside the one claimed chunk 1625.
        friend.teleportTo(26100.5, 64, 26000.5);
        Host.SERVER.tick(10);
        assertFalse(friend.m_150110_().f_35935_);
        assertTrue(friend.m_21023_(MobEffects.f_19591_), "slow falling to land safely");
        assertEquals("Creative flight only works on your own claimed land.", Host.lastMessage(friend));
        // The owner, still inside the claim, keeps flying while the friend is grounded.
        assertTrue(owner.m_150110_().f_35935_);
    }

    @Test
    void flightGateSparesCreativeAndGroundsStrangersOnClaimedLand() {
        ServerPlayer owner = Host.player("ClaimOwnerB13", 26200.5, 26200.5);
        ServerPlayer stranger = Host.player("StrangerB13", 26201.5, 26200.5);
        ServerPlayer builder = Host.player("CreativeB13", 26300.5, 26300.5);
        OpenPACServerAPI.get(Host.SERVER).getServerClaimsManager().claim(Level.f_46428_.m_135782_(), owner.m_20148_(), 26200 >> 4, 26200 >> 4);
        fly(stranger);
        // The creative builder stands on unclaimed land at 26300 and still keeps flying, so
        // creative mode is exempt from the gate.
        builder.setCreative(true);
        builder.m_150110_().f_35935_ = true;
        Host.SERVER.tick(10);
        // The stranger is on the owner's chunk 1637 (26200 >> 4) but in no party with the owner.
        assertFalse(stranger.m_150110_().f_35935_, "someone else's claim");
        assertTrue(builder.m_150110_().f_35935_);
    }

    @Test
    void mobHitsAreFlooredForWomMobsThenScaledByFrontierAges() {
        // A mob of the "wom" mod (absent here): the floor keys on its entity type's namespace.
        EntityType<Monster> womType = Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("wom", "brute_b14"),
                new EntityType<Monster>((type, level) -> new Monster(type, level) {
                }, MobCategory.MONSTER, 0.6F, 1.95F).addDefaultAttribute(Attributes.MAX_HEALTH, 20.0D)
                        .addDefaultAttribute(Attributes.f_22281_, 12.0D));
        ServerPlayer player = Host.player("AgesB14", 27000.5, 27000.5);
        LivingEntity wom = spawn(womType, 27002.5, 27000.5);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 27003.5, 27000.5);

        // The floor is 80 percent of the mob's attack of 12, that is 9.6: a hit of 5 is below it
        // and raised to 12, a hit of 10 is not; the zombie is outside the wom namespace, so its 1
        // stays 1.
        assertEquals(12.0F, hitBy(player, wom, 5.0F), 1e-4F, "below 80% of its attack: raised to it");
        assertEquals(10.0F, hitBy(player, wom, 10.0F), 1e-4F);
        assertEquals(1.0F, hitBy(player, zombie, 1.0F), 1e-4F);

        GameStageHelper.addStage(player, "frontier_age_1", "frontier_age_4");
        // Two ages held give 10 x (1 + 2 x 0.15) = 13.
        assertEquals(13.0F, hitBy(player, zombie, 10.0F), 1e-4F, "+15% per age held");
        // The wom hit of 5 is first floored to 12, then scaled: 12 x 1.3 = 15.6.
        assertEquals(15.6F, hitBy(player, wom, 5.0F), 1e-4F, "the floor comes before the scaling");
        ServerPlayer other = Host.player("AgesAttackerB14", 27001.5, 27000.5);
        player.setHealth(20.0F);
        player.f_19802_ = 0;
        // A hit from another player at 10 comes through as exactly 10 even with both stages held.
        player.m_6469_(Host.LEVEL.m_269111_().playerAttack(other), 10.0F);
        assertEquals(10.0F, 20.0F - player.m_21223_(), 1e-4F, "players' hits are not scaled");
    }

    @Test
    void librarianBooksAreCappedAtVanillaLevels() {
        // The first level-1 listing the game registered for the librarian must be a wrapper from
        // the ffbox package.
        VillagerTrades.ItemListing hostListing = VillagerTrades.TRADES.get(VillagerProfession.f_35594_).get(1).get(0);
        assertTrue(hostListing.getClass().getName().startsWith("net.dorvavan.ffbox"), "the started host's librarian is wrapped");

        // An enchantment mod raising levels hands the librarian over-levelled books.
        Map<Integer, List<VillagerTrades.ItemListing>> trades = new HashMap<>();
        // A level-1 table with one listing that always yields a 20-emerald offer for book().
        trades.put(1, new ArrayList<>(List.of((trader, random) -> new MerchantOffer(new ItemStack(Items.EMERALD, 20),
                ItemStack.f_41583_, book(), 12, 5, 0.2F))));
        // The listing is read back from the same map after posting, so the handler must replace or
        // wrap it inside the map passed in.
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, VillagerProfession.f_35594_));
        // The wrapped listing is called with a null trader and the level's random source.
        MerchantOffer offer = trades.get(1).get(0).m_213663_(null, Host.LEVEL.f_46441_);
        ListTag stored = offer.m_45368_().m_41783_().m_128437_("StoredEnchantments", 10);
        assertEquals(5, stored.m_128728_(0).m_128448_("lvl"), "sharpness 7 -> 5");
        assertEquals(3, stored.m_128728_(1).m_128448_("lvl"), "fortune 3 stays");
        assertEquals(9, stored.m_128728_(2).m_128448_("lvl"), "unknown ids are not capped");
        // The price stays at 20 emeralds, so capping levels leaves the cost untouched.
        assertEquals(20, offer.m_45352_().m_41613_());
    }

    /**
     * Builds an ItemStack of Items.f_42690_ whose StoredEnchantments list holds three id/lvl
     * compounds in the order the assertions index: sharpness, fortune, then the unknown apotheosis
     * id.
     */
    private static ItemStack book() {
        ItemStack book = new ItemStack(Items.f_42690_);
        ListTag stored = new ListTag();
        String[][] entries = {{"minecraft:sharpness", "7"}, {"minecraft:fortune", "3"}, {"apotheosis:capturing", "9"}};
        for (String[] entry : entries) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", entry[0]);
            // The level is stored as a short parsed from the string table.
            tag.m_128376_("lvl", Short.parseShort(entry[1]));
            stored.add(tag);
        }
        book.m_41784_().m_128365_("StoredEnchantments", stored);
        return book;
    }

    @Test
    void albedoGreetsTaggedPlayersThenNarratesDoctrineShifts() {
        ServerPlayer player = Host.player("AlbedoB15", 28000.5, 28000.5);
        ServerPlayer untagged = Host.player("AlbedoQuietB15", 28002.5, 28000.5);
        player.addTag("ff_albedo_guide_unlocked");
        // A hundred ticks let the greeting reach the tagged player.
        Host.SERVER.tick(100);
        assertTrue(player.messages().contains("[Albedo] I am with you now. I will watch the sky so you can watch the ground."));

        Host.SERVER.runCommand("ffbox_nemesis_doctrine AlbedoB15 hunt");
        Host.SERVER.tick(100);
        // Doctrine is returned to auto before asserting, so a failed check still leaves later
        // tests without the hunt doctrine.
        Host.SERVER.runCommand("ffbox_nemesis_doctrine AlbedoB15 auto");
        assertTrue(player.messages().contains("[Albedo] The doctrine is HUNT. It is looking for you specifically. Move carefully."),
                player.messages().toString());
        // The untagged player, two blocks away, gets no line starting with [Albedo], neither the
        // greeting nor the doctrine shift.
        assertTrue(untagged.messages().stream().noneMatch(m -> m.startsWith("[Albedo]")));
    }

    @Test
    void tickerLeakGuardDropsDeadTickersOnceThePendingListGrowsLarge() throws Exception {
        // The level's private pending-ticker list, reached by reflection so the test can count its
        // entries directly.
        Field pendingField = Level.class.getDeclaredField("f_151503_");
        pendingField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<TickingBlockEntity> pending = (List<TickingBlockEntity>) pendingField.get(Host.LEVEL);
        // A row of 130 consoles, plus one more at z 29002 that is kept, whose ticker must survive
        // the guard.
        for (int i = 0; i < 130; i++) {
            Host.place(new BlockPos(29000 + i, 64, 29000), FFContent.WATCH_CONSOLE.get());
        }
        Host.place(new BlockPos(29000, 64, 29002), FFContent.WATCH_CONSOLE.get());
        // Overwriting the 130 row positions leaves their tickers in the pending list, at least 130
        // of them matching the predicate the listener counts.
        for (int i = 0; i < 130; i++) {
            Host.LEVEL.m_7731_(new BlockPos(29000 + i, 64, 29000), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        }
        assertTrue(pending.stream().filter(TickingBlockEntity::m_142220_).count() >= 130);

        // Seen at the start of the level tick, after the guard and before the level moves the list.
        int[] seen = {-1, -1};
        // LOWEST priority makes this run after the other START listeners, the guard among them,
        // and seen[0] < 0 records only the first matching START event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, TickEvent.LevelTickEvent.class, event -> {
            if (seen[0] < 0 && event.phase == TickEvent.Phase.START && event.level == Host.LEVEL) {
                seen[0] = (int) pending.stream().filter(TickingBlockEntity::m_142220_).count();
                seen[1] = pending.size();
            }
        });
        // After one tick no entry may match the predicate and at least one entry, the kept
        // console's ticker, must remain.
        Host.SERVER.tickOnce();
        assertEquals(0, seen[0], "dead tickers removed");
        assertTrue(seen[1] >= 1, "the live console's ticker stays");
    }
}
