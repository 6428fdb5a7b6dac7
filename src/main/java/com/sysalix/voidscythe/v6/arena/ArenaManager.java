package com.sysalix.voidscythe.v6.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The open domains of each server. While a domain is open everyone inside but its owner and the owner's summons
 * suffers it: Unlimited Void paralyses with an endless flood of information, Malevolent Shrine cuts every half
 * second, Malevolent Void does both. A domain ends at its end time or on the tick after a close request.
 */
public final class ArenaManager {
    public static final String INFINITE_VOID = "infinite_void";
    public static final String MALEVOLENT_SHRINE = "malevolent_shrine";
    public static final String MALEVOLENT_VOID = "malevolent_void";
    private static final float SHRINE_DAMAGE = 6.0F;
    /**
     * Keyed weakly by server, so a server's domains are dropped along with it. Every access goes
     * through a synchronized method because neither the map nor the lists are thread-safe.
     */
    private static final Map<MinecraftServer, List<ArenaRecord>> ARENAS = new WeakHashMap<>();

    /** Opens the owner's domain of that kind around the owner, replacing one of the same kind already open. */
    public static synchronized ArenaRecord open(ServerPlayer owner, String kind) {
        MinecraftServer server = owner.f_8924_;
        // Only a domain that is not yet closing counts; one already closing is left for the tick
        // to remove.
        ArenaRecord old = activeByOwner(server, owner.m_20148_(), kind);
        if (old != null) {
            close(server, old);
        }
        // Centre, radius and end time are fixed at opening, so they follow neither the owner nor
        // later config changes. For example, time 5000 with duration 400 ends at 5400.
        ArenaRecord record = new ArenaRecord(owner.m_20148_(), kind, owner.m_9236_().m_46472_(), owner.m_20182_(),
                ArenaConfig.DOMAIN_RADIUS.get(), owner.m_9236_().m_46467_() + ArenaConfig.DOMAIN_DURATION.get());
        ARENAS.computeIfAbsent(server, s -> new ArrayList<>()).add(record);
        return record;
    }

    /** The owner's open domain of that kind that is not already closing, or null. */
    public static synchronized ArenaRecord activeByOwner(MinecraftServer server, UUID owner, String kind) {
        for (ArenaRecord record : ARENAS.getOrDefault(server, List.of())) {
            if (!record.closing() && record.owner().equals(owner) && record.kind().equals(kind)) {
                return record;
            }
        }
        return null;
    }

    public static synchronized List<ArenaRecord> active(MinecraftServer server) {
        // A copy, so the tick loop can close domains while it walks the list.
        return List.copyOf(ARENAS.getOrDefault(server, List.of()));
    }

    /** The domain collapses on the next server tick. */
    public static synchronized void requestClose(MinecraftServer server, ArenaRecord record) {
        // Only marks the domain; the next end-of-tick pass removes it before any further effect is
        // applied.
        record.markClosing();
    }

    /** Closes the domain now. */
    public static synchronized void close(MinecraftServer server, ArenaRecord record) {
        record.markClosing();
        List<ArenaRecord> arenas = ARENAS.get(server);
        if (arenas != null) {
            arenas.remove(record);
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        for (ArenaRecord record : active(server)) {
            ServerLevel level = levelOf(server, record);
            // A domain whose level is not loaded also closes.
            if (record.closing() || level == null || level.m_46467_() >= record.endTime()) {
                close(server, record);
                continue;
            }
            affect(level, record);
        }
    }

    private static void affect(ServerLevel level, ArenaRecord record) {
        // Unlimited Void and Malevolent Void paralyse, and Malevolent Shrine and Malevolent Void
        // cut. Any other kind string does both. Cuts land on ticks divisible by 10, twice a
        // second.
        boolean paralyse = !record.kind().equals(MALEVOLENT_SHRINE);
        boolean cut = !record.kind().equals(INFINITE_VOID) && level.m_46467_() % 10 == 0;
        Entity owner = level.m_8791_(record.owner());
        // A box search followed by an exact squared-distance test, so the domain is a sphere with
        // the given radius.
        AABB box = new AABB(record.center(), record.center()).m_82400_(record.radius());
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e.m_20238_(record.center()) <= record.radius() * record.radius() && !ownerSide(e, record.owner()))) {
            if (paralyse) {
                // Ten-tick effects reapplied every tick, so they wear off about half a second
                // after a victim leaves.
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 6, false, false));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 10, 2, false, false));
            }
            if (cut) {
                // The cut is credited to the owner when the owner is found in this level, and
                // otherwise has no attacker. At 6 per cut that is 12 damage a second.
                victim.m_6469_(owner != null ? level.m_269111_().m_269104_(owner, owner) : level.m_269111_().m_269264_(), SHRINE_DAMAGE);
            }
        }
    }

    /** The owner and anything the owner summoned are spared by their own domain. */
    private static boolean ownerSide(LivingEntity entity, UUID owner) {
        if (entity.m_20148_().equals(owner)) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable && owner.equals(ownable.m_21805_())) {
            return true;
        }
        // Also spares entities whose persistent data holds the owner's UUID under "Owner" or
        // "OwnerUUID".
        for (String key : new String[] {"Owner", "OwnerUUID"}) {
            if (entity.getPersistentData().m_128403_(key) && owner.equals(entity.getPersistentData().m_128342_(key))) {
                return true;
            }
        }
        return false;
    }

    private static ServerLevel levelOf(MinecraftServer server, ArenaRecord record) {
        // A linear search over the server's levels; null when the dimension is not loaded.
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().equals(record.dimension())) {
                return level;
            }
        }
        return null;
    }

    private ArenaManager() {
    }
}
