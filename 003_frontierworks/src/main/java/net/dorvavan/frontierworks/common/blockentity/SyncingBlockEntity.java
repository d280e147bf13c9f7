/*
 * A block entity base that sends its whole saved state to clients. setChangedAndSync marks the
 * block dirty and, on the server only, raises a block update so the client receives the update
 * packet. That packet carries the same tag the block entity saves, and the client applies it
 * through the normal load method.
 */
package net.dorvavan.frontierworks.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class SyncingBlockEntity extends BlockEntity {
    protected SyncingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Flag 2 sends the change to clients only. On the client side the call just marks the block as
     * changed.
     */
    protected void setChangedAndSync() {
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * The update packet is applied through the regular load method, so load in subclasses must
     * accept the update tag as well as saved data.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) {
            m_142466_(pkt.m_131708_());
        }
    }

    /**
     * The update tag holds the full saved fields, without id or position metadata.
     */
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}
