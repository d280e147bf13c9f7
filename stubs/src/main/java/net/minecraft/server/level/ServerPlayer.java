// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members this project calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * The server's player. Messages sent to it are printed on standard output ("[name] text",
 * "[name action bar] text") and kept in {@link #messages()}. Its permission level is the one the
 * player list gives its profile.
 */
public class ServerPlayer extends Player {
    // server
    public final MinecraftServer f_8924_;
    private final PlayerAdvancements advancements;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private boolean creative;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(this);
    }

    // serverLevel
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    // getServer
    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    // getAdvancements
    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    @Override
    protected int permissionLevel() {
        return f_8924_.m_6846_().getPermissionLevel(m_36316_());
    }

    public boolean hasPermissions(int level) {
        return permissionLevel() >= level;
    }

    // ---- game mode ----

    /** Creative: may fly, builds instantly, takes no damage. Survival otherwise. */
    public void setCreative(boolean creative) {
        this.creative = creative;
        this.spectator = false;
        m_150110_().mayfly = creative;
        m_150110_().f_35937_ = creative;
        m_150110_().invulnerable = creative;
        m_6885_();
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
        this.creative = false;
        m_150110_().mayfly = spectator;
        m_150110_().f_35935_ = spectator;
        m_150110_().f_35937_ = false;
        m_150110_().invulnerable = spectator;
        m_6885_();
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    // ---- messages ----

    // sendSystemMessage
    @Override
    public void m_213846_(Component message) {
        String text = message.getString();
        messages.add(text);
        System.out.println("[" + m_36316_().getName() + "] " + text);
    }

    // displayClientMessage
    @Override
    public void m_5661_(Component message, boolean overlay) {
        if (!overlay) {
            m_213846_(message);
            return;
        }
        String text = message.getString();
        messages.add(text);
        System.out.println("[" + m_36316_().getName() + " action bar] " + text);
    }

    /** Every chat and action-bar text this player received, oldest first. */
    public List<String> messages() {
        return messages;
    }

    // ---- using things (the server half of a right click) ----

    /**
     * Right-click on a block: Forge's RightClickBlock (a listener may cancel it with its result);
     * then, unless the player sneaks with something in hand (or the event allows or denies it),
     * the block's use; then the held item's useOn.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, hit.m_82425_());
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = m_21120_(hand);
        boolean bypass = m_6047_() && (!m_21205_().m_41619_() || !m_21206_().m_41619_());
        if (event.getUseBlock() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || event.getUseBlock() != net.minecraftforge.eventbus.api.Event.Result.DENY && !bypass) {
            InteractionResult result = m_9236_().m_8055_(hit.m_82425_()).use(m_9236_(), this, hand, hit);
            if (result.m_19077_()) {
                return result;
            }
        }
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
    }

    /**
     * Right-click with the held item in the air: Forge's RightClickItem (a listener may cancel it),
     * then the item's use; the stack it hands back replaces the held one.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack result = holder.getObject();
        if (result != stack || result.m_41619_()) {
            setItemInHand(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
        }
        return holder.getResult();
    }

    // ---- moving ----

    // teleportTo another (or the same) level
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (target != from) {
            from.removePlayer(this);
            setLevel(target);
            m_7678_(x, y, z, yRot, xRot);
            target.m_8834_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    /** Back to life at the level's spawn after a death. */
    public void respawn() {
        revive();
        m_36324_().setFoodLevel(20);
        net.minecraft.core.BlockPos spawn = m_284548_().m_220360_();
        m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
    }
}
