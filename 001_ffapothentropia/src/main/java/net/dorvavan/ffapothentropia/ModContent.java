/*
 * Declares every registry entry for the ffapothentropia namespace through six Forge
 * DeferredRegister instances: ten blocks, a block item for each, five block entity types, a codex
 * item, a seal item, one ranged attribute, one sound event and one creative tab. Each entry is a
 * RegistryObject whose supplier runs only when Forge fires that registry's event. Because of this,
 * suppliers can call get() on entries from registries Forge fills earlier, as the items and block
 * entity types do with the blocks. register must be called once with the mod event bus before
 * those events fire, or no entry is ever created.
 */
package net.dorvavan.ffapothentropia;

import net.dorvavan.ffapothentropia.common.block.EntropiAnchorBlock;
import net.dorvavan.ffapothentropia.common.block.EntropiBeamEmitterBlock;
import net.dorvavan.ffapothentropia.common.block.EntropiCoreBlock;
import net.dorvavan.ffapothentropia.common.block.EntropiRingEmitterBlock;
import net.dorvavan.ffapothentropia.common.block.EntropiTelescopeBlock;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiBeamEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.dorvavan.ffapothentropia.common.item.EntropiCodexItem;
import net.dorvavan.ffapothentropia.common.item.EntropiCoreItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A pure static holder. Loading the class creates the registers and queues the suppliers, but
 * builds no game objects until the registry events run.
 */
public final class ModContent {
    /**
     * All six registers share one namespace string, so every id below resolves to
     * ffapothentropia:<path>. Changing it in one register but not the others would split the mod's
     * content across namespaces.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ffapothentropia");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ffapothentropia");
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "ffapothentropia");
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ffapothentropia");
    /**
     * Unlike the other registers, this one is keyed by a vanilla Registries key rather than a
     * ForgeRegistries field. It still needs the same register(bus) call as the rest.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "ffapothentropia");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ffapothentropia");

    /**
     * A plain Block configured only by the chained properties. The m_60953_ lambda ignores its
     * state argument, so every state of this block yields the same value, 2 here, and likewise
     * fixed values from 4 to 14 for the blocks below.
     */
    public static final RegistryObject<Block> ENTROPI_DAMPER = BLOCKS.register("entropi_damper", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50723_)
        .m_60913_(6.0F, 18.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154654_)
        .m_60953_(state -> 2)));

    public static final RegistryObject<Block> ENTROPI_STABILIZER = BLOCKS.register("entropi_stabilizer", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_)
        .m_60913_(7.0F, 24.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154654_)
        .m_60953_(state -> 5)));

    /**
     * The second float, 1200.0F, is shared by the governor, ring emitter, core and beam emitter,
     * against 18.0F to 36.0F for the other six blocks.
     */
    public static final RegistryObject<Block> ENTROPI_GOVERNOR = BLOCKS.register("entropi_governor", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_)
        .m_60913_(12.0F, 1200.0F)
        .m_60999_()
        .m_60918_(SoundType.f_56725_)
        .m_60953_(state -> 7)));

    /**
     * This is one of five blocks with its own class. Each such block has a matching
     * BlockEntityType further down that names this same block, so replacing the block here means
     * keeping that type in step.
     */
    public static final RegistryObject<Block> ENTROPI_ANCHOR = BLOCKS.register("entropi_anchor", () -> new EntropiAnchorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50723_)
        .m_60913_(10.0F, 36.0F)
        .m_60999_()
        .m_60918_(SoundType.f_56725_)
        .m_60953_(state -> 6)));

    public static final RegistryObject<Block> ENTROPI_PYLON = BLOCKS.register("entropi_pylon", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152559_)
        .m_60913_(9.0F, 32.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154679_)
        .m_60953_(state -> 4)));

    /**
     * The lens, telescope, core and beam emitter add an m_60955_ call that the other six blocks
     * lack.
     */
    public static final RegistryObject<Block> ENTROPI_LENS = BLOCKS.register("entropi_lens", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152498_)
        .m_60913_(4.0F, 18.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154654_)
        .m_60955_()
        .m_60953_(state -> 9)));

    public static final RegistryObject<Block> ENTROPI_TELESCOPE = BLOCKS.register("entropi_telescope", () -> new EntropiTelescopeBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152498_)
        .m_60913_(5.0F, 18.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154654_)
        .m_60955_()
        .m_60953_(state -> 11)));

    public static final RegistryObject<Block> ENTROPI_RING_EMITTER = BLOCKS.register("entropi_ring_emitter", () -> new EntropiRingEmitterBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_)
        .m_60913_(14.0F, 1200.0F)
        .m_60999_()
        .m_60918_(SoundType.f_56725_)
        .m_60953_(state -> 8)));

    public static final RegistryObject<Block> ENTROPI_CORE = BLOCKS.register("entropi_core", () -> new EntropiCoreBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50273_)
        .m_60913_(16.0F, 1200.0F)
        .m_60999_()
        .m_60918_(SoundType.f_154655_)
        .m_60955_()
        .m_60953_(state -> 14)));

    public static final RegistryObject<Block> ENTROPI_BEAM_EMITTER = BLOCKS.register("entropi_beam_emitter", () -> new EntropiBeamEmitterBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_)
        .m_60913_(18.0F, 1200.0F)
        .m_60999_()
        .m_60918_(SoundType.f_56725_)
        .m_60955_()
        .m_60953_(state -> 13)));

    /**
     * Each block item wraps the block's get(), which works because Forge fills the block registry
     * before the item registry. The trailing strings are lang keys passed as tooltip lines, and
     * their number varies per block: three details here, two for the stabilizer. The item reuses
     * the block's path, and since blocks and items are separate registries, the shared path does
     * not clash.
     */
    public static final RegistryObject<Item> ENTROPI_DAMPER_ITEM = ITEMS.register("entropi_damper", () -> new EntropiTooltipItem.Block(
        ENTROPI_DAMPER.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_damper.desc",
        "tooltip.ffapothentropia.entropi_damper.detail1",
        "tooltip.ffapothentropia.entropi_damper.detail2",
        "tooltip.ffapothentropia.entropi_damper.detail3"));

    public static final RegistryObject<Item> ENTROPI_STABILIZER_ITEM = ITEMS.register("entropi_stabilizer", () -> new EntropiTooltipItem.Block(
        ENTROPI_STABILIZER.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_stabilizer.desc",
        "tooltip.ffapothentropia.entropi_stabilizer.detail1",
        "tooltip.ffapothentropia.entropi_stabilizer.detail2"));

    public static final RegistryObject<Item> ENTROPI_GOVERNOR_ITEM = ITEMS.register("entropi_governor", () -> new EntropiTooltipItem.Block(
        ENTROPI_GOVERNOR.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_governor.desc",
        "tooltip.ffapothentropia.entropi_governor.detail1",
        "tooltip.ffapothentropia.entropi_governor.detail2"));

    public static final RegistryObject<Item> ENTROPI_ANCHOR_ITEM = ITEMS.register("entropi_anchor", () -> new EntropiTooltipItem.Block(
        ENTROPI_ANCHOR.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_anchor.desc",
        "tooltip.ffapothentropia.entropi_anchor.detail1",
        "tooltip.ffapothentropia.entropi_anchor.detail2",
        "tooltip.ffapothentropia.entropi_anchor.detail3"));

    public static final RegistryObject<Item> ENTROPI_PYLON_ITEM = ITEMS.register("entropi_pylon", () -> new EntropiTooltipItem.Block(
        ENTROPI_PYLON.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_pylon.desc",
        "tooltip.ffapothentropia.entropi_pylon.detail1",
        "tooltip.ffapothentropia.entropi_pylon.detail2"));

    public static final RegistryObject<Item> ENTROPI_LENS_ITEM = ITEMS.register("entropi_lens", () -> new EntropiTooltipItem.Block(
        ENTROPI_LENS.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_lens.desc",
        "tooltip.ffapothentropia.entropi_lens.detail1",
        "tooltip.ffapothentropia.entropi_lens.detail2"));

    public static final RegistryObject<Item> ENTROPI_TELESCOPE_ITEM = ITEMS.register("entropi_telescope", () -> new EntropiTooltipItem.Block(
        ENTROPI_TELESCOPE.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_telescope.desc",
        "tooltip.ffapothentropia.entropi_telescope.detail1",
        "tooltip.ffapothentropia.entropi_telescope.detail2",
        "tooltip.ffapothentropia.entropi_telescope.detail3"));

    public static final RegistryObject<Item> ENTROPI_RING_EMITTER_ITEM = ITEMS.register("entropi_ring_emitter", () -> new EntropiTooltipItem.Block(
        ENTROPI_RING_EMITTER.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_ring_emitter.desc",
        "tooltip.ffapothentropia.entropi_ring_emitter.detail1",
        "tooltip.ffapothentropia.entropi_ring_emitter.detail2",
        "tooltip.ffapothentropia.entropi_ring_emitter.detail3"));

    /**
     * The core is the only block item with its own class, EntropiCoreItem, yet it takes the same
     * arguments as EntropiTooltipItem.Block: block, properties, then lang keys.
     */
    public static final RegistryObject<Item> ENTROPI_CORE_ITEM = ITEMS.register("entropi_core", () -> new EntropiCoreItem(
        ENTROPI_CORE.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_core.desc",
        "tooltip.ffapothentropia.entropi_core.detail1",
        "tooltip.ffapothentropia.entropi_core.detail2",
        "tooltip.ffapothentropia.entropi_core.detail3"));

    public static final RegistryObject<Item> ENTROPI_BEAM_EMITTER_ITEM = ITEMS.register("entropi_beam_emitter", () -> new EntropiTooltipItem.Block(
        ENTROPI_BEAM_EMITTER.get(),
        new Item.Properties(),
        "tooltip.ffapothentropia.entropi_beam_emitter.desc",
        "tooltip.ffapothentropia.entropi_beam_emitter.detail1",
        "tooltip.ffapothentropia.entropi_beam_emitter.detail2",
        "tooltip.ffapothentropia.entropi_beam_emitter.detail3"));

    /**
     * Each type is built from a constructor reference and the single block allowed to host it, and
     * its id reuses that block's path in the block entity registry. The supplier reads
     * ENTROPI_ANCHOR.get(), so it relies on blocks being registered first; the four types below
     * follow the same pattern.
     */
    public static final RegistryObject<BlockEntityType<EntropiAnchorBlockEntity>> ENTROPI_ANCHOR_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
        "entropi_anchor",
        () -> BlockEntityType.Builder.m_155273_(EntropiAnchorBlockEntity::new, ENTROPI_ANCHOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<EntropiTelescopeBlockEntity>> ENTROPI_TELESCOPE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
        "entropi_telescope",
        () -> BlockEntityType.Builder.m_155273_(EntropiTelescopeBlockEntity::new, ENTROPI_TELESCOPE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<EntropiRingEmitterBlockEntity>> ENTROPI_RING_EMITTER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
        "entropi_ring_emitter",
        () -> BlockEntityType.Builder.m_155273_(EntropiRingEmitterBlockEntity::new, ENTROPI_RING_EMITTER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<EntropiCoreBlockEntity>> ENTROPI_CORE_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
        "entropi_core",
        () -> BlockEntityType.Builder.m_155273_(EntropiCoreBlockEntity::new, ENTROPI_CORE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<EntropiBeamEmitterBlockEntity>> ENTROPI_BEAM_EMITTER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register(
        "entropi_beam_emitter",
        () -> BlockEntityType.Builder.m_155273_(EntropiBeamEmitterBlockEntity::new, ENTROPI_BEAM_EMITTER.get()).m_58966_(null));

    /**
     * The registered codex item carries no book tag; only the stack made in addEntropiCodex does.
     */
    public static final RegistryObject<Item> ENTROPI_CODEX = ITEMS.register("entropi_codex", () -> new EntropiCodexItem(
        new Item.Properties().m_41487_(1)));

    /**
     * A tooltip item with no block behind it. Its keys start with item. rather than tooltip., so
     * its lang entries must use that prefix.
     */
    public static final RegistryObject<Item> FORBIDDEN_SEAL = ITEMS.register("forbidden_seal", () -> new EntropiTooltipItem(
        new Item.Properties().m_41487_(16),
        "item.ffapothentropia.forbidden_seal.desc",
        "item.ffapothentropia.forbidden_seal.detail1",
        "item.ffapothentropia.forbidden_seal.detail2"));

    /**
     * The RangedAttribute arguments are the description key, a default of 0, a minimum of 0 and a
     * maximum of 480. A value such as 500 is therefore clamped to 480, and a negative value to 0.
     */
    public static final RegistryObject<Attribute> ENTROPI_RESISTANCE = ATTRIBUTES.register("entropi_resistance", () -> new RangedAttribute(
        "attribute.name.ffapothentropia.entropi_resistance",
        0.0D,
        0.0D,
        480.0D).m_22084_(true));

    /**
     * The register name and the ResourceLocation path are both entropi_zap, so renaming the sound
     * means changing both.
     */
    public static final RegistryObject<SoundEvent> ENTROPI_ZAP = SOUND_EVENTS.register("entropi_zap", () -> SoundEvent.m_262824_(
        new ResourceLocation("ffapothentropia", "entropi_zap")));

    /**
     * The icon supplier builds a new damper stack on each call. The display lambda adds entries in
     * exactly the order they appear in the tab.
     */
    public static final RegistryObject<CreativeModeTab> ENTROPI_TAB = CREATIVE_TABS.register("entropi", () -> CreativeModeTab.builder()
        .m_257941_(Component.m_237115_("creativetab.ffapothentropia.entropi"))
        .m_257737_(() -> new net.minecraft.world.item.ItemStack(ENTROPI_DAMPER_ITEM.get()))
        .m_257501_((parameters, output) -> {
            output.m_246326_(ENTROPI_DAMPER_ITEM.get());
            output.m_246326_(ENTROPI_STABILIZER_ITEM.get());
            output.m_246326_(ENTROPI_GOVERNOR_ITEM.get());
            output.m_246326_(ENTROPI_ANCHOR_ITEM.get());
            // The codex goes through a helper instead of m_246326_ because it needs a tagged
            // ItemStack, which m_246342_ accepts. It lands between the anchor and the pylon.
            addEntropiCodex(output);
            output.m_246326_(ENTROPI_PYLON_ITEM.get());
            output.m_246326_(ENTROPI_LENS_ITEM.get());
            output.m_246326_(ENTROPI_TELESCOPE_ITEM.get());
            output.m_246326_(ENTROPI_RING_EMITTER_ITEM.get());
            output.m_246326_(ENTROPI_CORE_ITEM.get());
            output.m_246326_(ENTROPI_BEAM_EMITTER_ITEM.get());
            // Registering an item does not list it in this tab. A new item must also be added to
            // this lambda by hand to appear here.
            output.m_246326_(FORBIDDEN_SEAL.get());
        })
        .m_257652_());

    // The codex stack carries the Patchouli book id so it opens the right book.
    private static void addEntropiCodex(CreativeModeTab.Output output) {
        // A fresh stack is built each time the tab contents are generated, so the tag write never
        // touches a shared stack.
        ItemStack codex = new ItemStack(ENTROPI_CODEX.get());
        codex.m_41784_().m_128359_("patchouli:book", "ffapothentropia:entropi_codex");
        output.m_246342_(codex);
    }

    /**
     * Every member is static, so instances are blocked.
     */
    private ModContent() {
    }

    /**
     * Hooks each register to the mod bus so that its entries are created when that registry's
     * event fires. Skipping a line leaves every RegistryObject of that register empty. Forge, not
     * the order of these calls, decides the order in which registries are filled.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ATTRIBUTES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
