// Stand-in for Minecraft 1.20.1's BucketItem (Forge 47's supplier constructor): only the members this project calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    private static final double REACH = 5.0D;

    private final Supplier<? extends Fluid> fluid;

    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    // Forge: the fluid this bucket holds
    public Fluid getFluid() {
        return fluid.get();
    }

    // use: pours the fluid's source block where the player looks (into the block looked at when
    // that is air, else next to the face); the empty bucket is handed back outside creative mode
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Vec3 eye = player.m_146892_();
        double yaw = Math.toRadians(player.m_146908_());
        double pitch = Math.toRadians(player.m_146909_());
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }
        BlockPos clicked = hit.m_82425_();
        BlockPos target = level.m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(hit.m_82434_());
        if (!level.m_8055_(target).m_60795_()) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_) {
            level.m_7731_(target, getFluid().m_76145_().m_76188_(), 11);
        }
        ItemStack result = player.m_7500_() ? stack : new ItemStack(emptyBucket());
        return InteractionResultHolder.m_19092_(result, level.f_46443_);
    }

    private Item emptyBucket() {
        Item remainder = craftingRemainingItem();
        return remainder == null ? Items.f_42446_ : remainder;
    }
}
