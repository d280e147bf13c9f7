/*
 * Declares and queues Forge deferred-register entries under the "ffbox" namespace: sounds, mob
 * effects, two custom fluids with their blocks and buckets, blocks and their matching block items,
 * simple items, a painting and one creative tab. Each entry is a static RegistryObject whose
 * supplier runs only when Forge fires that registry's event, so suppliers may read other entries
 * through get() or pass RegistryObjects as lazy suppliers. Calling register(bus) loads the class
 * first, which runs every field initializer and so queues every entry before the nine registers
 * are attached to the bus. The private helpers keep naming consistent: block() pairs each block
 * with a same-named BlockItem, and sound() gives each sound event the same id as its registry
 * name.
 */
package net.dorvavan.ffbox.common;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.dorvavan.ffbox.common.block.HellstarEngineBlock;
import net.dorvavan.ffbox.common.block.NemesisCountermeasureBlock;
import net.dorvavan.ffbox.common.block.NemesisSeaMineBlock;
import net.dorvavan.ffbox.common.block.WatchConsoleBlock;
import net.dorvavan.ffbox.common.blockentity.HellstarEngineBlockEntity;
import net.dorvavan.ffbox.common.blockentity.NemesisCountermeasureBlockEntity;
import net.dorvavan.ffbox.common.blockentity.NemesisSeaMineBlockEntity;
import net.dorvavan.ffbox.common.blockentity.WatchConsoleBlockEntity;
import net.dorvavan.ffbox.common.effect.BasicMobEffect;
import net.dorvavan.ffbox.common.effect.LastStandMobEffect;
import net.dorvavan.ffbox.common.item.MobCapsuleItem;
import net.dorvavan.ffbox.common.item.OathbreakersHeartItem;
import net.dorvavan.ffbox.common.item.SolveilRequiemItem;
import net.dorvavan.ffbox.common.nemesis.NemesisCountermeasureMode;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds static state only: every member is static and the constructor is private, so content is
 * reached through the fields, never through an instance.
 */
public final class FFContent {
    /**
     * Every register here uses the same "ffbox" namespace that id() builds, so registry names and
     * ids made with id() line up; changing the string in one place but not the others would split
     * the content across two namespaces.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "ffbox");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(
            ForgeRegistries.BLOCKS, "ffbox");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES, "ffbox");
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, "ffbox");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "ffbox");
    /**
     * This register is keyed by a vanilla registry key rather than a Forge registry object, unlike
     * ITEMS; its entries are still queued the same way and only built when that registry's event
     * fires.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.f_279569_, "ffbox");
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
            ForgeRegistries.Keys.FLUID_TYPES, "ffbox");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(
            ForgeRegistries.FLUIDS, "ffbox");
    public static final DeferredRegister<PaintingVariant> PAINTINGS = DeferredRegister.create(
            Registries.f_256836_, "ffbox");

    /**
     * Sound events go through sound(), so each field's registry name and sound id are both
     * "ffbox:" plus the string, for example ffbox:metalpipeogg.
     */
    public static final RegistryObject<SoundEvent> METALPIPEOGG = sound("metalpipeogg");
    public static final RegistryObject<SoundEvent> LAST_STAND_MUSIC = sound("last_stand_music");
    public static final RegistryObject<SoundEvent> HELLSTAR_ENGINE_SOUND = sound("hellstarengine");
    public static final RegistryObject<SoundEvent> LAST_STAND_SOUND_EFFECT = sound("laststandsoundeffect");
    /**
     * Dotted names such as "nemesis.awaken_intro" are kept verbatim as the path, giving
     * ffbox:nemesis.awaken_intro; ResourceLocation paths accept dots, so no escaping is needed.
     */
    public static final RegistryObject<SoundEvent> NEMESIS_AWAKEN_INTRO = sound("nemesis.awaken_intro");
    public static final RegistryObject<SoundEvent> NEMESIS_SCAN_AMBIENCE = sound("nemesis.scan_ambience");
    public static final RegistryObject<SoundEvent> NEMESIS_FLYING_ABOVE = sound("nemesis.flying_above");
    /**
     * The far, mid and near variants are separate sound events with their own ids; nothing here
     * ties them together, so whichever code plays them decides which variant is used.
     */
    public static final RegistryObject<SoundEvent> NEMESIS_SCAN_AMBIENCE_FAR = sound("nemesis.scan_ambience_far");
    public static final RegistryObject<SoundEvent> NEMESIS_SCAN_AMBIENCE_MID = sound("nemesis.scan_ambience_mid");
    public static final RegistryObject<SoundEvent> NEMESIS_SCAN_AMBIENCE_NEAR = sound("nemesis.scan_ambience_near");
    public static final RegistryObject<SoundEvent> NEMESIS_FLYING_ABOVE_FAR = sound("nemesis.flying_above_far");
    public static final RegistryObject<SoundEvent> NEMESIS_FLYING_ABOVE_MID = sound("nemesis.flying_above_mid");
    public static final RegistryObject<SoundEvent> NEMESIS_FLYING_ABOVE_NEAR = sound("nemesis.flying_above_near");
    public static final RegistryObject<SoundEvent> NEMESIS_SPOTTED_STING = sound("nemesis.spotted_sting");
    public static final RegistryObject<SoundEvent> NEMESIS_LOCK_ALARM = sound("nemesis.lock_alarm");
    public static final RegistryObject<SoundEvent> NEMESIS_ALERT_MUSIC = sound("nemesis.alert_music");
    public static final RegistryObject<SoundEvent> NEMESIS_SECTOR_PING = sound("nemesis.sector_ping");
    public static final RegistryObject<SoundEvent> NEMESIS_TRACE_RISE = sound("nemesis.trace_rise");
    public static final RegistryObject<SoundEvent> NEMESIS_LOCK_CONVERGE = sound("nemesis.lock_converge");
    public static final RegistryObject<SoundEvent> NEMESIS_TARGET_LOST = sound("nemesis.target_lost");
    public static final RegistryObject<SoundEvent> NEMESIS_COVER_IMPACT = sound("nemesis.cover_impact");
    public static final RegistryObject<SoundEvent> NEMESIS_ESCALATION_ALARM = sound("nemesis.escalation_alarm");
    public static final RegistryObject<SoundEvent> NEMESIS_ESCALATION_MUSIC = sound("nemesis.escalation_music");

    /**
     * The three BasicMobEffect entries are all HARMFUL and differ only in name and the int passed
     * second; LAST_STAND instead uses its own class through a constructor reference, so its
     * behavior lives there.
     */
    public static final RegistryObject<MobEffect> FURRY_DISEASE = MOB_EFFECTS.register("furrydisease", () -> new BasicMobEffect(MobEffectCategory.HARMFUL, 9138119));
    public static final RegistryObject<MobEffect> LAST_STAND = MOB_EFFECTS.register("last_stand", LastStandMobEffect::new);
    public static final RegistryObject<MobEffect> MALEDICTION_EFFECT = MOB_EFFECTS.register("maledictioneffect", () -> new BasicMobEffect(MobEffectCategory.HARMFUL, 2102317));
    public static final RegistryObject<MobEffect> SOVEREIGNS_DECREE = MOB_EFFECTS.register("sovereigns_decree", () -> new BasicMobEffect(MobEffectCategory.HARMFUL, 13939034));

    /**
     * A fluid here is five linked entries: the type, a source fluid, a flowing fluid, the
     * LiquidBlock placed in the world and the bucket. A properties method points each of them at
     * the others, so adding a fluid needs all five plus such a method.
     */
    public static final RegistryObject<FluidType> CFOAM_TYPE = fluidType("cfoam", 0xFFD2D2D2);
    /**
     * The supplier calls cfoamProperties() each time, so the source and flowing fluids get
     * separate but identical Properties objects that reference the same five RegistryObjects.
     */
    public static final RegistryObject<FlowingFluid> CFOAM = FLUIDS.register("cfoam", () -> new ForgeFlowingFluid.Source(cfoamProperties()));
    public static final RegistryObject<FlowingFluid> FLOWING_CFOAM = FLUIDS.register("flowing_cfoam", () -> new ForgeFlowingFluid.Flowing(cfoamProperties()));
    /**
     * LiquidBlock is handed the CFOAM RegistryObject as a supplier, so the fluid is resolved when
     * the block needs it rather than when the block is constructed.
     */
    public static final RegistryObject<LiquidBlock> CFOAM_BLOCK = BLOCKS.register("cfoam", () -> new LiquidBlock(CFOAM,
            BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()));
    /**
     * The bucket also takes CFOAM as a supplier rather than a resolved fluid, which keeps building
     * the item independent of when the fluid entry was filled.
     */
    public static final RegistryObject<Item> CFOAM_BUCKET = ITEMS.register("cfoam_bucket", () -> new BucketItem(CFOAM, new Item.Properties()
            .m_41495_(Items.f_42446_).m_41487_(1)));
    /**
     * Uses the same five-part layout as cfoam, wired by stormIchorProperties(); at the type level
     * only the name and the tint passed to fluidType differ.
     */
    public static final RegistryObject<FluidType> STORM_ICHOR_TYPE = fluidType("storm_ichor", 0xFF703CBB);
    public static final RegistryObject<FlowingFluid> STORM_ICHOR = FLUIDS.register("storm_ichor", () -> new ForgeFlowingFluid.Source(stormIchorProperties()));
    public static final RegistryObject<FlowingFluid> FLOWING_STORM_ICHOR = FLUIDS.register("flowing_storm_ichor", () -> new ForgeFlowingFluid.Flowing(stormIchorProperties()));
    public static final RegistryObject<LiquidBlock> STORM_ICHOR_BLOCK = BLOCKS.register("storm_ichor", () -> new LiquidBlock(STORM_ICHOR,
            BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_222994_()));
    public static final RegistryObject<Item> STORM_ICHOR_BUCKET = ITEMS.register("storm_ichor_bucket", () -> new BucketItem(STORM_ICHOR, new Item.Properties()
            .m_41495_(Items.f_42446_).m_41487_(1)));

    /**
     * compatBlock builds this properties object eagerly, when the class loads; the supplier later
     * wraps it in a plain Block with no behavior of its own, and the item form comes from block().
     */
    public static final RegistryObject<Block> COPPER_COILBLOCK = compatBlock("copper_coilblock", BlockBehaviour.Properties.m_60926_(Blocks.f_152504_).m_60913_(4.0F, 8.0F).m_60999_());
    public static final RegistryObject<Block> DOOMFIRE_ORE = compatBlock("doomfire_ore", BlockBehaviour.Properties.m_60926_(Blocks.f_152550_).m_60913_(5.0F, 12.0F).m_60999_());
    public static final RegistryObject<Block> EXPLODING_STAR = compatBlock("exploding_star", BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_60953_(state -> 15).m_222994_());
    public static final RegistryObject<Block> FANTASTICBLOODCRYSTALSMALL = compatBlock("fantasticbloodcrystalsmall", BlockBehaviour.Properties.m_60926_(Blocks.f_152492_).m_60913_(1.5F, 3.0F).m_60953_(state -> 7));
    public static final RegistryObject<Block> GROWNFANTASTICBLOODCRYSTAL = compatBlock("grownfantasticbloodcrystal", BlockBehaviour.Properties.m_60926_(Blocks.f_152490_).m_60913_(3.0F, 6.0F).m_60953_(state -> 9));
    /**
     * Unlike compatBlock, block() receives a supplier here, so these properties and the custom
     * block instance are only built when the block registry event runs.
     */
    public static final RegistryObject<Block> HELLSTAR_ENGINE = block("hellstar_engine", () -> new HellstarEngineBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_)
            .m_60913_(8.0F, 80.0F).m_60953_(state -> 15).m_60999_()));
    public static final RegistryObject<Block> NEMESIS_SEA_MINE = block("nemesis_sea_mine", () -> new NemesisSeaMineBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
            .m_60955_().m_60910_().m_60913_(1.0F, 12.0F).m_60953_(state -> 8).m_222994_()));
    /**
     * The jammer and the decoy share NemesisCountermeasureBlock and differ by the mode enum passed
     * first. Their state lambdas read the LIT property: the jammer yields 12 when LIT is true and
     * 2 otherwise, while the decoy below yields 15 or 1.
     */
    public static final RegistryObject<Block> NEMESIS_SIGNAL_JAMMER = block("nemesis_signal_jammer", () -> new NemesisCountermeasureBlock(NemesisCountermeasureMode.JAMMER,
            BlockBehaviour.Properties.m_60926_(Blocks.f_50721_).m_60913_(10.0F, 120.0F).m_60999_().m_60953_(state -> state.m_61143_(NemesisCountermeasureBlock.LIT) ? 12 : 2)));
    public static final RegistryObject<Block> NEMESIS_SIGNAL_DECOY = block("nemesis_signal_decoy", () -> new NemesisCountermeasureBlock(NemesisCountermeasureMode.DECOY,
            BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(7.0F, 60.0F).m_60999_().m_60953_(state -> state.m_61143_(NemesisCountermeasureBlock.LIT) ? 15 : 1)));
    public static final RegistryObject<Block> WATCH_CONSOLE = block("watch_console", () -> new WatchConsoleBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50721_)
            .m_60913_(4.0F, 20.0F).m_60953_(state -> 7).m_60999_().m_60955_()));
    public static final RegistryObject<Block> REBAR_FRAME = compatBlock("rebar_frame", BlockBehaviour.Properties.m_60926_(Blocks.f_50183_).m_60913_(3.0F, 8.0F).m_60999_());
    public static final RegistryObject<Block> REINFORCED_CONCRETE = compatBlock("reinforced_concrete", BlockBehaviour.Properties.m_60926_(Blocks.f_50497_).m_60913_(5.0F, 16.0F).m_60999_());
    public static final RegistryObject<Block> SECONDSTAGEFANTASTICBLOODCRYSTAL = compatBlock("secondstagefantasticbloodcrystal", BlockBehaviour.Properties.m_60926_(Blocks.f_152490_).m_60913_(2.5F, 5.0F).m_60953_(state -> 8));
    public static final RegistryObject<Block> SOULTHORN_CRYSTAL = compatBlock("soulthorn_crystal", BlockBehaviour.Properties.m_60926_(Blocks.f_152492_).m_60913_(1.8F, 3.0F).m_60953_(state -> 6));

    /**
     * Each block entity type lists the blocks allowed to host it, read with get() inside the
     * supplier. That supplier runs during the block entity registry event, after blocks exist;
     * calling get() at field-initialization time would fail because no block has been built yet.
     */
    public static final RegistryObject<BlockEntityType<HellstarEngineBlockEntity>> HELLSTAR_ENGINE_BE = BLOCK_ENTITIES.register("hellstar_engine",
            () -> BlockEntityType.Builder.m_155273_(HellstarEngineBlockEntity::new, HELLSTAR_ENGINE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<NemesisSeaMineBlockEntity>> NEMESIS_SEA_MINE_BE = BLOCK_ENTITIES.register("nemesis_sea_mine",
            () -> BlockEntityType.Builder.m_155273_(NemesisSeaMineBlockEntity::new, NEMESIS_SEA_MINE.get()).m_58966_(null));
    /**
     * One type covers both countermeasure blocks, so the jammer and decoy share a single block
     * entity class and registry name; a new countermeasure block must be added to this list before
     * it can host one.
     */
    public static final RegistryObject<BlockEntityType<NemesisCountermeasureBlockEntity>> NEMESIS_COUNTERMEASURE_BE = BLOCK_ENTITIES.register(
            "nemesis_countermeasure",
            () -> BlockEntityType.Builder.m_155273_(NemesisCountermeasureBlockEntity::new, NEMESIS_SIGNAL_JAMMER.get(), NEMESIS_SIGNAL_DECOY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WatchConsoleBlockEntity>> WATCH_CONSOLE_BE = BLOCK_ENTITIES.register("watch_console",
            () -> BlockEntityType.Builder.m_155273_(WatchConsoleBlockEntity::new, WATCH_CONSOLE.get()).m_58966_(null));

    /**
     * These three items are built through no-arg constructors of their own classes, so their
     * properties are set inside those classes rather than here.
     */
    public static final RegistryObject<Item> SOLVEIL_REQUIEM = ITEMS.register("solveil_requiem", SolveilRequiemItem::new);
    public static final RegistryObject<Item> OATHBREAKERS_HEART_ITEM = ITEMS.register("oathbreakers_heart_item", OathbreakersHeartItem::new);
    public static final RegistryObject<Item> MOB_CAPSULE = ITEMS.register("mob_capsule", MobCapsuleItem::new);

    /**
     * item() gives each of these a plain Item with default properties. Each one shows up in the
     * creative tab only because it is added by hand in the list below.
     */
    public static final RegistryObject<Item> ACEOF_RUIN = item("aceof_ruin");
    public static final RegistryObject<Item> ANNIHILATION_CORE = item("annihilation_core");
    public static final RegistryObject<Item> ARCANEBINDINGCORE = item("arcanebindingcore");
    public static final RegistryObject<Item> ASTRAL_STARLET = item("astral_starlet");
    public static final RegistryObject<Item> BLOODPARADOXCRYSTAL = item("bloodparadoxcrystal");
    public static final RegistryObject<Item> BLOODSHELL_HERMIT = item("bloodshell_hermit");
    public static final RegistryObject<Item> BLOOMGILL = item("bloomgill");
    public static final RegistryObject<Item> BOXOF_EGGS = item("boxof_eggs");
    public static final RegistryObject<Item> CANDY_CRUMBS = item("candy_crumbs");
    public static final RegistryObject<Item> CATICECREAMITEM = item("caticecreamitem");
    public static final RegistryObject<Item> CODEXOFTHE_SECOND_GAZE = item("codexofthe_second_gaze");
    public static final RegistryObject<Item> COMMAND_BLOCK_FRAGMENT = item("command_block_fragment");
    public static final RegistryObject<Item> CREAMY_CAKE_WITH_STRAWBERRIES = item("creamy_cake_with_strawberries");
    public static final RegistryObject<Item> CURSED_WATCHER = item("cursed_watcher");
    public static final RegistryObject<Item> DOOMFIRE_DUST = item("doomfire_dust");
    public static final RegistryObject<Item> DOOMFIRE_INGOT = item("doomfire_ingot");
    public static final RegistryObject<Item> DROWNED_FLUTTER = item("drowned_flutter");
    public static final RegistryObject<Item> FANTASTIC_CHRONOFLUX_GEM = item("fantastic_chronoflux_gem");
    public static final RegistryObject<Item> FRACTURED_HEART = item("fractured_heart");
    public static final RegistryObject<Item> GIFT_WRAPPED_BOOK = item("gift_wrapped_book");
    public static final RegistryObject<Item> GLIMMERFIN = item("glimmerfin");
    public static final RegistryObject<Item> GOBLIN_SLAYER_MAIN_THEME_REMIX = item("goblin_slayer_main_theme_remix");
    public static final RegistryObject<Item> GREENNIGHT_MAW = item("greennight_maw");
    public static final RegistryObject<Item> HONEY_COMB = item("honey_comb");
    public static final RegistryObject<Item> JAR_OF_STRAWBERRY_JAM = item("jar_of_strawberry_jam");
    public static final RegistryObject<Item> KINGS_EYES_ITEMS = item("kings_eyes_items");
    public static final RegistryObject<Item> LASCIVIOUS_MAW = item("lascivious_maw");
    public static final RegistryObject<Item> METALPIPE = item("metalpipe");
    public static final RegistryObject<Item> MIZCOIN = item("mizcoin");
    public static final RegistryObject<Item> SCARY_SARDINE = item("scary_sardine");
    public static final RegistryObject<Item> SEALED_DEVOTION = item("sealed_devotion");
    public static final RegistryObject<Item> SOULBOUND_STICKY_NOTE = item("soulbound_sticky_note");
    public static final RegistryObject<Item> SOULTHORNCRYSTALFLOWER = item("soulthorncrystalflower");
    public static final RegistryObject<Item> TEETH = item("teeth");
    public static final RegistryObject<Item> TINY_QUEEN_BEE = item("tiny_queen_bee");
    public static final RegistryObject<Item> TITAN_CELL = item("titan_cell");
    public static final RegistryObject<Item> UGLY_GOBLET = item("ugly_goblet");
    public static final RegistryObject<Item> VEINROCK_SHARD = item("veinrock_shard");
    public static final RegistryObject<Item> VERDANT_DELIGHT = item("verdant_delight");
    public static final RegistryObject<Item> VIOLET_SIGIL = item("violet_sigil");
    public static final RegistryObject<Item> WAFFLES = item("waffles");
    public static final RegistryObject<Item> WEDDING_RING = item("wedding_ring");

    /**
     * PaintingVariant takes a width and a height in pixels, so 16 by 16 makes this painting cover
     * one block.
     */
    public static final RegistryObject<PaintingVariant> MATUPAINTING = PAINTINGS.register("matupainting",
            () -> new PaintingVariant(16, 16));

    /**
     * The tab's label is the translation key item_group.ffbox.fantastic_box. Its icon and its
     * entry list are lambdas, so SOLVEIL_REQUIEM and the other entries are looked up only when the
     * tab is built or filled, after items are registered.
     */
    public static final RegistryObject<CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register("fantastic_box", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("item_group.ffbox.fantastic_box"))
            .m_257737_(() -> SOLVEIL_REQUIEM.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // Entries appear in this order: the three custom items, the five block-entity
                // blocks, the simple items alphabetically with the two buckets slotted in, then
                // the compat blocks. Anything registered but left out of this list stays out of
                // the tab, and the two fluid blocks have no item, so they cannot be listed.
                output.m_246326_(SOLVEIL_REQUIEM.get());
                output.m_246326_(OATHBREAKERS_HEART_ITEM.get());
                output.m_246326_(MOB_CAPSULE.get());
                // Blocks are passed as ItemLike, which maps each block to the BlockItem that
                // block() registered under the same name; a block added without block() would have
                // no item to show here.
                output.m_246326_(HELLSTAR_ENGINE.get());
                output.m_246326_(WATCH_CONSOLE.get());
                output.m_246326_(NEMESIS_SEA_MINE.get());
                output.m_246326_(NEMESIS_SIGNAL_JAMMER.get());
                output.m_246326_(NEMESIS_SIGNAL_DECOY.get());
                output.m_246326_(ACEOF_RUIN.get());
                output.m_246326_(ANNIHILATION_CORE.get());
                output.m_246326_(ARCANEBINDINGCORE.get());
                output.m_246326_(ASTRAL_STARLET.get());
                output.m_246326_(BLOODPARADOXCRYSTAL.get());
                output.m_246326_(BLOODSHELL_HERMIT.get());
                output.m_246326_(BLOOMGILL.get());
                output.m_246326_(BOXOF_EGGS.get());
                output.m_246326_(CANDY_CRUMBS.get());
                output.m_246326_(CATICECREAMITEM.get());
                // The bucket sits in alphabetical position among the simple items; its fluid block
                // is not listed because only the bucket is an item.
                output.m_246326_(CFOAM_BUCKET.get());
                output.m_246326_(CODEXOFTHE_SECOND_GAZE.get());
                output.m_246326_(COMMAND_BLOCK_FRAGMENT.get());
                output.m_246326_(CREAMY_CAKE_WITH_STRAWBERRIES.get());
                output.m_246326_(CURSED_WATCHER.get());
                output.m_246326_(DOOMFIRE_DUST.get());
                output.m_246326_(DOOMFIRE_INGOT.get());
                output.m_246326_(DROWNED_FLUTTER.get());
                output.m_246326_(FANTASTIC_CHRONOFLUX_GEM.get());
                output.m_246326_(FRACTURED_HEART.get());
                output.m_246326_(GIFT_WRAPPED_BOOK.get());
                output.m_246326_(GLIMMERFIN.get());
                output.m_246326_(GOBLIN_SLAYER_MAIN_THEME_REMIX.get());
                output.m_246326_(GREENNIGHT_MAW.get());
                output.m_246326_(HONEY_COMB.get());
                output.m_246326_(JAR_OF_STRAWBERRY_JAM.get());
                output.m_246326_(KINGS_EYES_ITEMS.get());
                output.m_246326_(LASCIVIOUS_MAW.get());
                output.m_246326_(METALPIPE.get());
                output.m_246326_(MIZCOIN.get());
                output.m_246326_(SCARY_SARDINE.get());
                output.m_246326_(SEALED_DEVOTION.get());
                output.m_246326_(SOULBOUND_STICKY_NOTE.get());
                output.m_246326_(SOULTHORNCRYSTALFLOWER.get());
                output.m_246326_(STORM_ICHOR_BUCKET.get());
                output.m_246326_(TEETH.get());
                output.m_246326_(TINY_QUEEN_BEE.get());
                output.m_246326_(TITAN_CELL.get());
                output.m_246326_(UGLY_GOBLET.get());
                output.m_246326_(VEINROCK_SHARD.get());
                output.m_246326_(VERDANT_DELIGHT.get());
                output.m_246326_(VIOLET_SIGIL.get());
                output.m_246326_(WAFFLES.get());
                output.m_246326_(WEDDING_RING.get());
                // Each compatBlock entry reaches the tab through the BlockItem made for it in
                // block(), in the same way as the block-entity blocks above.
                output.m_246326_(COPPER_COILBLOCK.get());
                output.m_246326_(DOOMFIRE_ORE.get());
                output.m_246326_(EXPLODING_STAR.get());
                output.m_246326_(FANTASTICBLOODCRYSTALSMALL.get());
                output.m_246326_(GROWNFANTASTICBLOODCRYSTAL.get());
                output.m_246326_(REBAR_FRAME.get());
                output.m_246326_(REINFORCED_CONCRETE.get());
                output.m_246326_(SECONDSTAGEFANTASTICBLOODCRYSTAL.get());
                output.m_246326_(SOULTHORN_CRYSTAL.get());
            }).m_257652_());

    /**
     * Kept private so the class is used only through its static members.
     */
    private FFContent() {
    }

    /**
     * Must be called once on the mod event bus during mod construction. The order of these calls
     * does not set the order of registration: Forge fires each registry's event in its own fixed
     * order, which is what lets BlockItems and block entity types call get() on blocks.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        SOUND_EVENTS.register(bus);
        MOB_EFFECTS.register(bus);
        CREATIVE_TABS.register(bus);
        FLUID_TYPES.register(bus);
        FLUIDS.register(bus);
        PAINTINGS.register(bus);
    }

    /**
     * Builds a location in the "ffbox" namespace; for example, id("teeth") yields ffbox:teeth. It
     * is public, so other classes can form ids in the same namespace as this content.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("ffbox", path);
    }

    /**
     * Registers under name and builds the sound event from id(name), so the registry name and the
     * sound's own location match; a name "x" resolves as ffbox:x in both places.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id(name)));
    }

    /**
     * Every item made here gets a new default Item.Properties, so stack size and every other
     * setting stay at the library defaults.
     */
    private static RegistryObject<Item> item(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * The properties object is captured by the supplier, so it already exists when the class
     * loads, while the Block itself waits for the registry event.
     */
    private static RegistryObject<Block> compatBlock(String name, BlockBehaviour.Properties properties) {
        return block(name, () -> new Block(properties));
    }

    /**
     * Registers the block, then a BlockItem under the same name, and returns only the block entry,
     * so callers reach the item through the block.
     */
    private static RegistryObject<Block> block(String name, Supplier<Block> blockSupplier) {
        RegistryObject<Block> block = BLOCKS.register(name, blockSupplier);
        // block.get() sits inside the supplier because the item registry event fires after blocks
        // are registered; calling it directly here, at class load, would find no block.
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Each call creates an anonymous FluidType subclass with the description id "fluid.ffbox."
     * plus the name, e.g. fluid.ffbox.cfoam. It uses density 1100 and viscosity 1400, both above
     * the 1000 that Forge fluid types default to.
     */
    private static RegistryObject<FluidType> fluidType(String name, int tintColor) {
        return FLUID_TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                .descriptionId("fluid.ffbox." + name)
                .density(1100)
                .viscosity(1400)) {
            // initializeClient hands Forge the client rendering hooks. Both textures point at the
            // vanilla water textures, so each fluid looks like water recolored by tintColor.
            @Override
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                consumer.accept(new IClientFluidTypeExtensions() {
                    @Override
                    public ResourceLocation getStillTexture() {
                        // Uses the "minecraft" namespace rather than id(), because the texture
                        // belongs to the base game, not to ffbox.
                        return new ResourceLocation("minecraft", "block/water_still");
                    }

                    @Override
                    public ResourceLocation getFlowingTexture() {
                        return new ResourceLocation("minecraft", "block/water_flow");
                    }

                    @Override
                    public int getTintColor() {
                        // Returns the int that fluidType's caller passed, unchanged on every call;
                        // for CFOAM_TYPE that is 0xFFD2D2D2.
                        return tintColor;
                    }
                });
            }
        });
    }

    /**
     * Links the type, both fluids, the bucket and the block through RegistryObjects, which are
     * read later, so calling this during fluid registration does not need the bucket or block
     * built yet. levelDecreasePerBlock 2 halves reach compared with water's 1: from a source at 8,
     * the flow steps 6, 4, 2 and stops after about three blocks. slopeFindDistance 2 limits how
     * far the flow looks for a downward path.
     */
    private static ForgeFlowingFluid.Properties cfoamProperties() {
        return new ForgeFlowingFluid.Properties(CFOAM_TYPE, CFOAM, FLOWING_CFOAM)
                .bucket(CFOAM_BUCKET)
                .block(CFOAM_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }

    /**
     * Uses the same settings as cfoamProperties(), so storm ichor spreads the same way; only its
     * five entries and the tint set in fluidType differ.
     */
    private static ForgeFlowingFluid.Properties stormIchorProperties() {
        return new ForgeFlowingFluid.Properties(STORM_ICHOR_TYPE, STORM_ICHOR, FLOWING_STORM_ICHOR)
                .bucket(STORM_ICHOR_BUCKET)
                .block(STORM_ICHOR_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }
}
