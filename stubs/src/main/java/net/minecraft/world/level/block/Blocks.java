// Stand-in for Minecraft 1.20.1's Blocks: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the project names, registered under their minecraft ids. */
public class Blocks {
    // AIR
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    // STONE
    public static final Block f_50069_ = register("stone", stone(1.5F, 6.0F));
    // GRANITE
    public static final Block f_50122_ = register("granite", stone(1.5F, 6.0F));
    // DIORITE
    public static final Block f_50228_ = register("diorite", stone(1.5F, 6.0F));
    // ANDESITE
    public static final Block f_50334_ = register("andesite", stone(1.5F, 6.0F));
    /**
     * Here this is a plain Block with the default stone sound, unlike the game's GrassBlock, which
     * has its own class and the grass sound.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    /**
     * Dirt keeps the default stone sound here, where the game gives it the gravel sound.
     */
    public static final Block DIRT = register("dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.m_284310_().m_60999_()
            .m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56725_)));
    // COBBLESTONE
    public static final Block f_50652_ = register("cobblestone", stone(2.0F, 6.0F));
    // BEDROCK
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    // WATER
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.WATER,
            Properties.m_284310_().m_60910_().m_280170_().m_60913_(100.0F, 100.0F).m_222994_()));
    // LAVA
    public static final Block f_49991_ = register("lava", new LiquidBlock(() -> Fluids.LAVA,
            Properties.m_284310_().m_60910_().m_280170_().m_60913_(100.0F, 100.0F).m_60953_(state -> 15).m_222994_()));
    // SAND
    public static final Block f_49992_ = register("sand", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    // GRAVEL
    public static final Block f_49994_ = register("gravel", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    // GLASS
    public static final Block f_50058_ = register("glass", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60955_()));
    // IRON_BLOCK
    public static final Block f_50075_ = register("iron_block", metal(5.0F, 6.0F));
    // OBSIDIAN
    public static final Block f_50080_ = register("obsidian", stone(50.0F, 1200.0F));
    // FIRE
    public static final Block f_50083_ = register("fire", new FireBlock(Properties.m_284310_().m_60910_().m_280170_().m_60913_(0.0F, 0.0F)
            .m_60953_(state -> 15).m_222994_()));
    // CLAY
    public static final Block f_50129_ = register("clay", new Block(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    // BASALT
    public static final Block f_50137_ = register("basalt", stone(1.25F, 4.2F));
    // NETHER_PORTAL
    public static final Block f_50142_ = register("nether_portal", new Block(Properties.m_284310_().m_60910_()
            .m_60913_(-1.0F, 0.0F).m_60953_(state -> 11).m_222994_()));
    // IRON_BARS
    public static final Block f_50183_ = register("iron_bars", metal(5.0F, 6.0F));
    // ENCHANTING_TABLE
    public static final Block f_50201_ = register("enchanting_table", new Block(Properties.m_284310_().m_60999_()
            .m_60913_(5.0F, 1200.0F).m_60955_().m_60953_(state -> 7)));
    // END_PORTAL
    public static final Block f_50257_ = register("end_portal", new Block(Properties.m_284310_().m_60910_()
            .m_60913_(-1.0F, 3600000.0F).m_60953_(state -> 15).m_222994_()));
    // END_PORTAL_FRAME
    public static final Block f_50258_ = register("end_portal_frame", new Block(Properties.m_284310_()
            .m_60913_(-1.0F, 3600000.0F).m_60953_(state -> 1).m_222994_()));
    // COMMAND_BLOCK
    public static final Block f_50272_ = register("command_block", unbreakable());
    // BEACON
    public static final Block f_50273_ = register("beacon", new Block(Properties.m_284310_().m_60913_(3.0F, 3.0F)
            .m_60955_().m_60953_(state -> 15)));
    // BARRIER
    public static final Block f_50375_ = register("barrier", new Block(Properties.m_284310_()
            .m_60913_(-1.0F, 3600000.8F).m_222994_().m_60955_()));
    // END_GATEWAY
    public static final Block f_50447_ = register("end_gateway", new Block(Properties.m_284310_().m_60910_()
            .m_60913_(-1.0F, 3600000.0F).m_60953_(state -> 15).m_222994_()));
    // REPEATING_COMMAND_BLOCK
    public static final Block f_50448_ = register("repeating_command_block", unbreakable());
    // MAGMA_BLOCK
    public static final Block f_50450_ = register("magma_block", stone(0.5F, 0.5F));
    // GRAY_CONCRETE
    public static final Block f_50497_ = register("gray_concrete", stone(1.8F, 1.8F));
    // STRUCTURE_BLOCK
    public static final Block f_50677_ = register("structure_block", unbreakable());
    // JIGSAW
    public static final Block f_50678_ = register("jigsaw", unbreakable());
    // NETHERITE_BLOCK
    public static final Block f_50721_ = register("netherite_block", metal(50.0F, 1200.0F));
    // ANCIENT_DEBRIS
    public static final Block f_50722_ = register("ancient_debris", stone(30.0F, 1200.0F));
    // CRYING_OBSIDIAN
    public static final Block f_50723_ = register("crying_obsidian", new Block(Properties.m_284310_().m_60999_()
            .m_60913_(50.0F, 1200.0F).m_60953_(state -> 10)));
    // BLACKSTONE
    public static final Block f_50730_ = register("blackstone", stone(1.5F, 6.0F));
    // LIGHT
    public static final Block f_152480_ = register("light", new Block(Properties.m_284310_().m_60910_().m_280170_()
            .m_60913_(-1.0F, 3600000.8F).m_222994_().m_60953_(state -> 15)));
    // AMETHYST_BLOCK
    public static final Block f_152490_ = register("amethyst_block", new Block(Properties.m_284310_().m_60913_(1.5F, 1.5F)
            .m_60999_().m_60918_(SoundType.f_154654_)));
    // AMETHYST_CLUSTER
    public static final Block f_152492_ = register("amethyst_cluster", new Block(Properties.m_284310_().m_60913_(1.5F, 1.5F)
            .m_60955_().m_60918_(SoundType.f_154655_).m_60953_(state -> 5)));
    // TUFF
    public static final Block f_152496_ = register("tuff", stone(1.5F, 6.0F));
    // CALCITE
    public static final Block f_152497_ = register("calcite", stone(0.75F, 0.75F));
    // TINTED_GLASS
    public static final Block f_152498_ = register("tinted_glass", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F)
            .m_60955_().m_60918_(SoundType.f_154654_)));
    // COPPER_BLOCK
    public static final Block f_152504_ = register("copper_block", metal(3.0F, 6.0F));
    // DEEPSLATE
    public static final Block f_152550_ = register("deepslate", stone(3.0F, 6.0F));
    // COBBLED_DEEPSLATE
    public static final Block f_152551_ = register("cobbled_deepslate", stone(3.5F, 6.0F));
    // POLISHED_DEEPSLATE
    public static final Block f_152559_ = register("polished_deepslate", stone(3.5F, 6.0F));
    // DEEPSLATE_TILES
    public static final Block f_152589_ = register("deepslate_tiles", new Block(Properties.m_284310_().m_60999_()
            .m_60913_(3.5F, 6.0F).m_60918_(SoundType.f_154679_)));
    // SMOOTH_BASALT
    public static final Block f_152597_ = register("smooth_basalt", stone(1.25F, 4.2F));
    // REINFORCED_DEEPSLATE
    public static final Block f_220863_ = register("reinforced_deepslate", new Block(Properties.m_284310_()
            .m_60913_(55.0F, 1200.0F)));

    static {
        // Vanilla blocks the project knows only by id (EntropiaData's Entropi value table), so the
        // world can hold them.
        register("sculk_shrieker", new Block(Properties.m_284310_().m_60913_(3.0F, 3.0F)));
        // Here this is a plain Block with no block entity, unlike the game, where the dragon head
        // is a skull block that holds one.
        register("dragon_head", new Block(Properties.m_284310_().m_60913_(1.0F, 1.0F)));
    }

    static {
        // The vanilla tag members among these blocks (the game ships them as tag data).
        bind(BlockTags.f_13061_, f_50069_, f_50122_, f_50228_, f_50334_, f_152496_, f_152550_);
        bind(BlockTags.f_144266_, f_50069_, f_50122_, f_50228_, f_50334_);
        bind(BlockTags.f_144267_, f_152550_, f_152496_);
        bind(BlockTags.f_144274_, DIRT, GRASS_BLOCK);
        bind(BlockTags.f_13089_, f_50058_, f_152498_);
    }

    private Blocks() {
    }

    private static void bind(TagKey<Block> tag, Block... blocks) {
        for (Block block : blocks) {
            BuiltInRegistries.f_256975_.bindTag(tag, block);
        }
    }

    private static Block stone(float destroyTime, float resistance) {
        return new Block(Properties.m_284310_().m_60999_().m_60913_(destroyTime, resistance));
    }

    private static Block metal(float destroyTime, float resistance) {
        return new Block(Properties.m_284310_().m_60999_().m_60913_(destroyTime, resistance).m_60918_(SoundType.f_56725_));
    }

    /**
     * The command, structure and jigsaw blocks built here are plain Blocks with no block entity or
     * use action, unlike the game's own classes for these blocks.
     */
    private static Block unbreakable() {
        return new Block(Properties.m_284310_().m_60999_().m_60913_(-1.0F, 3600000.0F).m_222994_());
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.f_256975_, new ResourceLocation("minecraft", id), block);
    }
}
