// Stand-in for Minecraft 1.20.1's Items: only the members this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    // vanilla blocks that have no item form
    private static final Set<String> BLOCKS_WITHOUT_ITEM = Set.of("air", "water", "lava", "fire", "nether_portal", "end_portal", "end_gateway");

    // AIR
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    // BUCKET
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    // ENCHANTED_BOOK
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    // DRAGON_BREATH
    public static final Item f_42735_ = register("dragon_breath", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    // AMETHYST_SHARD
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    // ECHO_SHARD
    public static final Item f_220224_ = register("echo_shard", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    // the librarian's trade currency (VillagerTrades)
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    // REDSTONE_BLOCK
    public static final Item f_42153_;

    static {
        // every vanilla block with an item form gets its block item, under the block's id
        List<Block> blocks = new ArrayList<>();
        Blocks.f_50016_.getClass();
        for (Block block : BuiltInRegistries.f_256975_) {
            blocks.add(block);
        }
        for (Block block : blocks) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            if (id != null && "minecraft".equals(id.m_135827_()) && !BLOCKS_WITHOUT_ITEM.contains(id.m_135815_())
                    && isMissing(BuiltInRegistries.f_257033_.m_7745_(id))) {
                // Each block item gets the plain BlockItem class and default properties, while the
                // real Items give many their own stack sizes, rarities or item classes, such as
                // beds and signs.
                register(id.m_135815_(), new BlockItem(block, new Item.Properties()));
            }
        }
        f_42153_ = Blocks.REDSTONE_BLOCK.m_5456_();
    }

    private static boolean isMissing(Item item) {
        return item == null || item == f_41852_;
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
    }
}
