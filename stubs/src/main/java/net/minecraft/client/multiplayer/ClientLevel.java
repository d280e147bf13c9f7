// Stand-in for Minecraft 1.20.1's ClientLevel: only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of the single-player world: it reads (and, like the integrated game's shared
 * memory, writes) the chunks the server level has loaded, and sees the server's entities, time,
 * rules and recipes. It is client side (isClientSide is true), runs no tickers of its own, and plays
 * local sounds through the client's sound manager. Chunks the server has not loaded read as empty.
 */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    /** Host: the server level this client level shows. */
    public Level serverLevel() {
        return server;
    }

    /** Host: the block entities in the loaded chunks, for the block-entity renderers. */
    public List<BlockEntity> blockEntitiesForRendering() {
        List<BlockEntity> found = new ArrayList<>();
        for (LevelChunk chunk : new ArrayList<>(server.loadedChunks())) {
            found.addAll(chunk.m_62954_().values());
        }
        return found;
    }

    // getChunk(x, z)
    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        if (server.m_7232_(chunkX, chunkZ)) {
            return server.m_6325_(chunkX, chunkZ);
        }
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    // getChunk(x, z, status, require)
    @Override
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        return server.m_7232_(chunkX, chunkZ) ? server.m_6325_(chunkX, chunkZ) : null;
    }

    // hasChunk
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return server.m_7232_(chunkX, chunkZ);
    }

    @Override
    public Collection<LevelChunk> loadedChunks() {
        return server.loadedChunks();
    }

    // getGameTime
    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    // getDayTime
    @Override
    public long m_46468_() {
        return server.m_46468_();
    }

    // getGameRules
    @Override
    public GameRules m_46469_() {
        return server.m_46469_();
    }

    // registryAccess
    @Override
    public RegistryAccess m_9598_() {
        return server.m_9598_();
    }

    // getRecipeManager
    @Override
    public RecipeManager m_7465_() {
        return server.m_7465_();
    }

    @Override
    public List<Entity> allEntities() {
        return server.allEntities();
    }

    // players
    @Override
    public List<? extends Player> m_6907_() {
        return server.m_6907_();
    }

    // getPlayerByUUID
    @Override
    public Player m_46003_(UUID uuid) {
        return server.m_46003_(uuid);
    }

    // getEntity(id)
    @Override
    public Entity m_6815_(int id) {
        return server.m_6815_(id);
    }

    // getEntities(except, box, filter)
    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return server.m_6249_(except, box, filter);
    }

    // getEntitiesOfClass
    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return server.m_6443_(type, box, filter);
    }

    // playSound: heard only when the local player makes it
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (except == minecraft.f_91074_) {
            m_7785_(x, y, z, sound, source, volume, pitch, false);
        }
    }

    // playSound at a block position
    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    // playLocalSound
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(new LocalSound(sound, source, volume, pitch, x, y, z));
    }

    private static final class LocalSound extends AbstractSoundInstance {
        LocalSound(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
            super(sound, source, RandomSource.m_216327_());
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            this.f_119575_ = x;
            this.f_119576_ = y;
            this.f_119577_ = z;
        }
    }
}
