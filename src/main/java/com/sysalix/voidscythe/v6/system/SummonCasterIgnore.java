/*
 * Stops summoned entities from targeting or hurting the entity that owns them. Three Forge
 * handlers (target change, each living tick, each attack) ask isCaster, which compares the owner
 * UUID from ownerId with the other entity's m_20148_ value. ownerId tries the tamable and ownable
 * owner first, then the OWNER_TAGS keys in persistent data, then the OWNER_METHODS accessors.
 * findAccessors looks those accessors up once per class, and ACCESSORS caches the result.
 */
package com.sysalix.voidscythe.v6.system;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps summoned entities from targeting or attacking their caster. The owner is resolved
 * from the ownable interfaces, known persistent-data keys, or owner accessor methods found
 * by reflection.
 */
public final class SummonCasterIgnore {
    /**
     * The keys are checked in this order, and the first key that m_128403_ accepts decides the
     * owner.
     */
    private static final String[] OWNER_TAGS = {
            "BaReZombieOwner", "Owner", "OwnerUUID", "owner", "owner_uuid",
            "Caster", "CasterUUID", "Summoner", "SummonerUUID", "DojutsuManagerId"
    };
    private static final String[] OWNER_METHODS = {
            "getOwnerPlayer", "getSummoner", "getOwner", "getOwnerId", "getOwnerUUID", "getSummonerUuid"
    };
    /**
     * A concurrent map, so per-class accessor arrays can be computed from several threads without
     * extra locking. Classes with no matching method cache an empty array.
     */
    private static final Map<Class<?>, Method[]> ACCESSORS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void targetChange(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // A null new target is left alone. A target that is the summon's caster is replaced with
        // null.
        if (target != null && isCaster(event.getEntity(), target)) event.setNewTarget(null);
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        // Acts only on Mobs, and only when the level's f_46443_ flag is false.
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        LivingEntity target = mob.m_5448_();
        if (target != null && isCaster(mob, target)) {
            mob.m_6710_(null);
            mob.m_6703_(null);
            mob.m_21573_().m_26573_();
        }
    }

    @SubscribeEvent
    public static void attack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // The event is canceled only when the source's m_7639_ entity is living and its owner is
        // the victim.
        if (attacker instanceof LivingEntity summon && isCaster(summon, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static boolean isCaster(LivingEntity summon, LivingEntity possibleCaster) {
        UUID owner = ownerId(summon);
        return owner != null && owner.equals(possibleCaster.m_20148_());
    }

    private static UUID ownerId(LivingEntity summon) {
        // A null owner from either interface does not return; the lookup falls through to the tags
        // and accessors.
        if (summon instanceof TamableAnimal tamable && tamable.m_21805_() != null)
            return tamable.m_21805_();
        if (summon instanceof OwnableEntity ownable && ownable.m_21805_() != null)
            return ownable.m_21805_();

        CompoundTag data = summon.getPersistentData();
        for (String key : OWNER_TAGS) if (data.m_128403_(key)) return data.m_128342_(key);

        // Accessors are invoked in OWNER_METHODS order. A result that is not an Entity, a UUID or
        // an Optional holding a UUID is skipped, as is a reflective failure, and the next accessor
        // is tried. Null is returned if none match.
        for (Method method : ACCESSORS.computeIfAbsent(summon.getClass(), SummonCasterIgnore::findAccessors)) {
            try {
                Object value = method.invoke(summon);
                if (value instanceof Entity entity) return entity.m_20148_();
                if (value instanceof UUID uuid) return uuid;
                if (value instanceof Optional<?> optional
                        && optional.orElse(null) instanceof UUID uuid) return uuid;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    /**
     * For each name, the class and then its superclasses are searched for a declared no-argument
     * method. The first match is made accessible and the search for that name stops, so each name
     * adds at most one method.
     */
    private static Method[] findAccessors(Class<?> type) {
        ArrayList<Method> found = new ArrayList<>();
        for (String name : OWNER_METHODS) {
            for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
                try {
                    Method method = cursor.getDeclaredMethod(name);
                    method.setAccessible(true);
                    found.add(method);
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return found.toArray(Method[]::new);
    }

    private SummonCasterIgnore() {
    }
}
