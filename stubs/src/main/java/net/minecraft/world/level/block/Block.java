// Stand-in for Minecraft 1.20.1's Block: only the members this project calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.core.registries.BuiltInRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    // stateDefinition
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    // createBlockStateDefinition: subclasses add their properties here
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    // registerDefaultState
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    // defaultBlockState
    public final BlockState m_49966_() {
        return defaultState;
    }

    // getStateForPlacement
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    // setPlacedBy: called after a player or mob placed the block
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    // playerWillDestroy: called before a player breaks the block
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    // appendHoverText
    public void m_5871_(ItemStack stack, BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    // popResource: drops a stack as an item entity at the block
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) {
            return;
        }
        // The item appears exactly at the block centre with no random offset or motion, and the
        // doTileDrops rule is not checked, unlike Minecraft's popResource.
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        level.m_7967_(new ItemEntity(level, x, y, z, stack));
    }

    // Forge: light level of this state
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.lightEmission(state);
    }

    // asItem: the block item registered for this block, or air
    @Override
    public Item m_5456_() {
        Item air = Items.f_41852_;
        if (item == null) {
            for (Item candidate : BuiltInRegistries.f_257033_) {
                if (candidate instanceof BlockItem blockItem && blockItem.m_40614_() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item == null ? air : item;
    }

    public boolean isAirBlock() {
        return properties.isAir();
    }

    public boolean isInTag(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.f_256975_, this);
    }

    public String getDescriptionId() {
        var key = BuiltInRegistries.f_256975_.m_7981_(this);
        return key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_();
    }

    // getName
    public Component m_49954_() {
        return Component.m_237115_(getDescriptionId());
    }

    @Override
    public String toString() {
        var key = BuiltInRegistries.f_256975_.m_7981_(this);
        // Gives the bare registry key or the class name, unlike Minecraft, which wraps the key as
        // Block{...}.
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
