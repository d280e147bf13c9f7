/*
 * Plain block whose state carries a formed flag and six edge flags, one per direction, all taken
 * from FrontierMachineBlock so both blocks share the same property objects.
 */
package net.dorvavan.frontierworks.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FrontierCasingBlock extends Block {

    public static final BooleanProperty FORMED = FrontierMachineBlock.FORMED;
    public static final BooleanProperty EDGE_NORTH = FrontierMachineBlock.EDGE_NORTH;
    public static final BooleanProperty EDGE_SOUTH = FrontierMachineBlock.EDGE_SOUTH;
    public static final BooleanProperty EDGE_EAST = FrontierMachineBlock.EDGE_EAST;
    public static final BooleanProperty EDGE_WEST = FrontierMachineBlock.EDGE_WEST;
    public static final BooleanProperty EDGE_UP = FrontierMachineBlock.EDGE_UP;
    public static final BooleanProperty EDGE_DOWN = FrontierMachineBlock.EDGE_DOWN;

    /**
     * Every new casing starts unformed with all six edge flags false; each property set here must
     * also be added in the state definition below.
     */
    public FrontierCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FORMED, false)
                .m_61124_(EDGE_NORTH, false)
                .m_61124_(EDGE_SOUTH, false)
                .m_61124_(EDGE_EAST, false)
                .m_61124_(EDGE_WEST, false)
                .m_61124_(EDGE_UP, false)
                .m_61124_(EDGE_DOWN, false));
    }

    /**
     * Registers the same seven properties used for the default state; a property left out here
     * could not be set on this block's states.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FORMED, EDGE_NORTH, EDGE_SOUTH, EDGE_EAST, EDGE_WEST, EDGE_UP, EDGE_DOWN);
    }
}
