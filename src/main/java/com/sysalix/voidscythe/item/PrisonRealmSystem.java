package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Prison Realm: a sealed player is held where the seal caught them, can neither hurt nor be hurt, and is let
 * go when the seal runs out or an operator releases them.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PrisonRealmSystem {
    private static final Map<UUID, Seal> SEALED = new HashMap<>();

    private record Seal(Vec3 position, long releaseAt) {
    }

    private PrisonRealmSystem() {
    }

    /** Seals the player for the given ticks; false when they are already sealed. */
    public static boolean seal(ServerPlayer target, int ticks) {
        if (SEALED.containsKey(target.m_20148_())) {
            return false;
        }
        SEALED.put(target.m_20148_(), new Seal(target.m_20182_(), target.m_9236_().m_46467_() + ticks));
        target.m_20256_(Vec3.f_82478_);
        target.m_5661_(Component.m_237113_("You have been sealed in the Prison Realm.").m_130940_(ChatFormatting.DARK_PURPLE), false);
        return true;
    }

    public static boolean isSealed(Entity entity) {
        return SEALED.containsKey(entity.m_20148_());
    }

    /** Ends the player's seal at once; false when they were not sealed. */
    public static boolean forceRelease(ServerPlayer player) {
        if (SEALED.remove(player.m_20148_()) == null) {
            return false;
        }
        player.m_5661_(Component.m_237113_("You have been released from the Prison Realm.").m_130940_(ChatFormatting.GRAY), false);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (Map.Entry<UUID, Seal> entry : new ArrayList<>(SEALED.entrySet())) {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                continue;
            }
            if (player.m_9236_().m_46467_() >= entry.getValue().releaseAt()) {
                forceRelease(player);
            } else {
                Vec3 held = entry.getValue().position();
                player.m_6021_(held.f_82479_, held.f_82480_, held.f_82481_);
                player.m_20256_(Vec3.f_82478_);
            }
        }
    }

    /** Nothing reaches into or out of the seal. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (isSealed(event.getEntity()) || attacker != null && isSealed(attacker)) {
            event.setCanceled(true);
        }
    }
}
