// Stand-in for Minecraft 1.20.1's BlockPlaceContext: only the members this project calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    // a block goes into the clicked block when that is air, else next to the clicked face
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.getHand(), context.m_43722_(), context.hitResult());
        BlockPos clicked = context.m_8083_();
        this.placePos = m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(context.m_43719_());
    }

    // getClickedPos: where the block will be placed
    @Override
    public BlockPos m_8083_() {
        return placePos;
    }
}
