// Stand-in for Minecraft 1.20.1's Entity: only the members this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * Base of entities in this stub: position, rotation, riding, tags, fire and NBT saving kept on
 * plain fields, without vanilla's synched data, motion or level callbacks.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    // xo, yo, zo: position at the start of the tick
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private float yRot;
    private float xRot;
    // tickCount
    public int f_19797_;
    // invulnerableTime
    public int f_19802_;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // getType
    public EntityType<?> m_6095_() {
        return type;
    }

    // level
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    // getServer
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    // damageSources
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public int getId() {
        return id;
    }

    // getUUID
    public UUID m_20148_() {
        return uuid;
    }

    // ---- position ----

    // getX
    public double m_20185_() {
        return x;
    }

    // getY
    public double m_20186_() {
        return y;
    }

    // getZ
    public double m_20189_() {
        return z;
    }

    // getEyeY
    public double m_20188_() {
        return y + eyeHeight();
    }

    public float eyeHeight() {
        return m_20206_() * 0.85F;
    }

    // position
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    // getEyePosition
    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    // getEyePosition between the last tick and this one
    public Vec3 m_20299_(float partialTick) {
        double px = f_19790_ + (x - f_19790_) * partialTick;
        double py = f_19791_ + (y - f_19791_) * partialTick + eyeHeight();
        double pz = f_19792_ + (z - f_19792_) * partialTick;
        return new Vec3(px, py, pz);
    }

    // blockPosition
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    // chunkPosition
    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    public float getBbWidth() {
        return type.width();
    }

    // getBbHeight
    public float m_20206_() {
        return type.height();
    }

    // getBoundingBox
    public AABB m_20191_() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // moveTo with rotation
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // moveTo a point, keeping rotation
    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    // getYRot
    public float m_146908_() {
        return yRot;
    }

    // getXRot
    public float m_146909_() {
        return xRot;
    }

    // distanceToSqr to a point
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // distanceToSqr to an entity
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    // distanceToSqr to a point vector
    public double m_20238_(Vec3 point) {
        return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    // ---- state ----

    // isAlive
    public boolean m_6084_() {
        return !isRemoved();
    }

    // isSpectator
    public boolean m_5833_() {
        return false;
    }

    // isShiftKeyDown
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    // isCrouching
    public boolean m_6047_() {
        // Crouching reads the shift flag here; vanilla checks for the crouching pose instead.
        return shiftKeyDown;
    }

    // setSecondsOnFire
    public void m_20254_(int seconds) {
        // Fire protection on living entities does not shorten the time here as it does in vanilla.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    // hurt: plain entities take no damage
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // kill
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    // ---- name ----

    // getName
    public Component m_5446_() {
        // Custom names are not supported here; vanilla returns the custom name when one is set.
        return type.getDescription();
    }

    // sendSystemMessage: only players read messages
    @Override
    public void m_213846_(Component message) {
    }

    // createCommandSourceStack
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel server ? server : null,
                permissionLevel(), m_5446_().getString(), m_20194_(), this);
    }

    /** Permission level commands run by this entity get (players override). */
    protected int permissionLevel() {
        return 0;
    }

    // ---- tags and data ----

    // getTags
    public Set<String> m_19880_() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- riding ----

    // isPassenger
    public boolean m_20159_() {
        return vehicle != null;
    }

    // isVehicle
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /** With force the rider also leaves its current vehicle first (Forge may still cancel). */
    public boolean startRiding(Entity vehicle, boolean force) {
        // The force flag is ignored here; vanilla uses it to skip canRide and canAddPassenger
        // checks, which this stub never makes, and it also refuses a vehicle that rides this
        // entity.
        if (vehicle == this || vehicle == null || vehicle == this.vehicle) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) {
            return false;
        }
        if (this.vehicle != null) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        // The rider sits on top of the vehicle here; vanilla places it at 0.75 of the vehicle's
        // height by default.
        setPos(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, false))) {
            return;
        }
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    // ---- removal ----

    // remove
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        // No level callback is notified of the removal here, unlike vanilla.
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    // discard
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (remainingFireTicks > 0) {
            // Water, lava and fire immunity are not checked here as they are in vanilla.
            if (remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) {
                m_6469_(m_269291_().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                stopRiding();
            } else {
                setPos(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
            }
        }
    }

    // ---- saving ----

    // saveWithoutId
    public CompoundTag m_20240_(CompoundTag tag) {
        CompoundTag pos = new CompoundTag();
        // Pos and Rotation are written as compounds here, whereas vanilla writes them as lists of
        // doubles and floats.
        pos.m_128347_("X", x);
        pos.m_128347_("Y", y);
        pos.m_128347_("Z", z);
        tag.m_128365_("Pos", pos);
        CompoundTag rotation = new CompoundTag();
        rotation.m_128350_("Yaw", yRot);
        rotation.m_128350_("Pitch", xRot);
        tag.m_128365_("Rotation", rotation);
        tag.m_128362_("UUID", uuid);
        tag.m_128405_("Fire", remainingFireTicks);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Name", t);
                list.add(entry);
            }
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Full save with the type id, as a capsule or chunk would keep it. */
    public boolean saveWithId(CompoundTag tag) {
        if (isRemoved()) {
            return false;
        }
        tag.m_128359_("id", type.id().toString());
        m_20240_(tag);
        return true;
    }

    // load
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.m_128469_("Pos");
            m_7678_(pos.m_128459_("X"), pos.m_128459_("Y"), pos.m_128459_("Z"), yRot, xRot);
        }
        if (tag.m_128441_("Rotation")) {
            CompoundTag rotation = tag.m_128469_("Rotation");
            yRot = rotation.m_128457_("Yaw");
            xRot = rotation.m_128457_("Pitch");
        }
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Tags")) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 10);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.m_128728_(i).m_128461_("Name"));
            }
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return type.id() + "['" + m_5446_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
