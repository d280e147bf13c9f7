// Stand-in for Minecraft 1.20.1's BlockState: only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One combination of property values of a block; states are shared and compared by identity. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    // getBlock
    public Block m_60734_() {
        return owner;
    }

    // is(Block)
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    // is(TagKey<Block>)
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isInTag(tag);
    }

    // isAir
    public boolean m_60795_() {
        return owner.isAirBlock();
    }

    // getValue
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return (T) value;
    }

    // setValue
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (value.equals(values.get(property))) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = definition.stateFor(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        return state;
    }

    // hasProperty
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    // getProperties
    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    // getCollisionShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    // isSolidRender: an opaque block filling its whole cell
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // Any occluding block with a non-empty collision shape counts here, where the game
        // requires a shape that fills the whole cube.
        return owner.occludes() && !owner.m_5939_(this, level, pos, CollisionContext.m_82749_()).m_83281_();
    }

    // getDestroySpeed
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.destroyTime();
    }

    // canSurvive
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    /** A player uses (right-clicks) this block: the block's use hook decides what happens. */
    public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return "Block{" + owner + "}";
        }
        StringBuilder text = new StringBuilder("Block{" + owner + "}[");
        boolean first = true;
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            if (!first) {
                text.append(',');
            }
            first = false;
            text.append(entry.getKey().m_61708_()).append('=').append(entry.getValue());
        }
        return text.append(']').toString();
    }
}
