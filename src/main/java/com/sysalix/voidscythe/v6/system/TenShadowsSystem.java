/*
 * Spawns and removes the shadow summons bound to a server player. summon sends both dog variants
 * to summonDogs, which places a pair on either side of the owner, and sends rabbits to
 * summonRabbits, which places a ring of ten; any other variant spawns alone 2.3 blocks ahead
 * unless one already exists. Every spawn goes through spawn, which tags the entity with its owner
 * and plays effects only once the level accepts it. Ownership lookups in owned only search a box
 * reaching 160 blocks around the owner, so summons farther away are missed by the duplicate check
 * and by dismiss.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity.Variant;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class TenShadowsSystem {
    private static final DustParticleOptions SHADOW =
            new DustParticleOptions(new Vector3f(0.08F,0.01F,0.16F), 1.45F);

    /**
     * Returns true only when at least one entity was added; a single variant that find already
     * sees in range is refused with a message to the owner.
     */
    public static boolean summon(ServerPlayer owner, Variant variant) {
        if (variant == Variant.DIVINE_DOG_WHITE || variant == Variant.DIVINE_DOG_BLACK) {
            return summonDogs(owner);
        }
        if (variant == Variant.RABBIT_ESCAPE) {
            return summonRabbits(owner);
        }
        if (find(owner, variant) != null) {
            owner.m_5661_(Component.m_237113_(variant.displayName + " is already summoned."), true);
            return false;
        }
        return spawn(owner, variant, position(owner, 2.30D, 0.0D));
    }

    public static boolean summonDogs(ServerPlayer owner) {
        Variant whiteType = Variant.DIVINE_DOG_WHITE;
        Variant blackType = Variant.DIVINE_DOG_BLACK;
        // Each dog is checked on its own, so only the missing one is respawned; when both are
        // present nothing happens and the result is false.
        boolean whiteMissing = find(owner, whiteType) == null;
        boolean blackMissing = find(owner, blackType) == null;

        if (!whiteMissing && !blackMissing) return false;

        // Place the two dogs on either side of the owner's line of sight; the right side comes from
        // the yaw, so it exists even while the owner looks straight up or down
        Vec3 right = Vec3.m_82498_(0.0F, owner.m_146908_() + 90.0F);
        boolean changed = false;
        // For yaw 0 the owner faces +Z and right is (-1, 0, 0), so white lands at (x - 1.4, z + 2)
        // and black at (x + 1.4, z + 2); changed turns true if either spawn is accepted.
        if (whiteMissing) changed |= spawn(owner, whiteType, position(owner, 2.00D, 0.0D).m_82549_(right.m_82490_(1.40D)));
        if (blackMissing) changed |= spawn(owner, blackType, position(owner, 2.00D, 0.0D).m_82546_(right.m_82490_(1.40D)));
        return changed;
    }

    private static boolean summonRabbits(ServerPlayer owner) {
        // The cap is checked once, before the batch, so with 7 rabbits already in range a full ten
        // more are added, giving 17.
        long rabbits = owned(owner).stream().filter(e -> e.variant() == Variant.RABBIT_ESCAPE).count();
        if (rabbits >= 8L) return false;

        boolean any = false;
        int count = 10;
        for (int i = 0; i < count; i++) {
            // Ten points 36 degrees apart on a circle of radius 2.4 around the owner's feet,
            // raised 0.15: i = 0 gives (+2.4, 0) and i = 5 gives (-2.4, 0).
            double angle = (Math.PI * 2.0D * i) / count;
            Vec3 pos = owner.m_20182_().m_82520_(Math.cos(angle) * 2.4D, 0.15D, Math.sin(angle) * 2.4D);
            any |= spawn(owner, Variant.RABBIT_ESCAPE, pos);
        }
        return any;
    }

    /**
     * Faces the new entity along the owner's yaw with zero pitch and stores the owner UUID and the
     * lower-cased variant name, e.g. RABBIT_ESCAPE becomes "rabbit_escape", in its persistent
     * data.
     */
    private static boolean spawn(ServerPlayer owner, Variant variant, Vec3 pos) {
        ServerLevel level = owner.m_284548_();
        TenShadowsSummonEntity entity = new TenShadowsSummonEntity(level);
        entity.setVariant(variant);
        entity.m_21816_(owner.m_20148_());
        entity.m_7105_(true);
        entity.setSummonedOwner(owner);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0.0F);
        entity.getPersistentData().m_128362_("OwnerUUID", owner.m_20148_());
        entity.getPersistentData().m_128359_("ShikigamiType", variant.name().toLowerCase(Locale.ROOT));

        // Particles and sound follow only an accepted add, so callers' true/false results match
        // what actually entered the world.
        if (!level.m_7967_(entity)) return false;
        shadowRise(level, pos, variant == Variant.MAHORAGA ? 3.5D : 1.8D);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, variant == Variant.MAHORAGA ? 0.55F : 0.8F);
        return true;
    }

    /**
     * Removes every summon that owned finds, each with a shadow burst sized by its width but never
     * below 1; returns false when none are in range.
     */
    public static boolean dismiss(ServerPlayer owner) {
        List<TenShadowsSummonEntity> summons = owned(owner);
        if (summons.isEmpty()) return false;

        for (TenShadowsSummonEntity summon : summons) {
            shadowRise(owner.m_284548_(), summon.m_20182_(), Math.max(1.0F, summon.m_20205_()));
            summon.m_146870_();
        }
        return true;
    }

    public static List<TenShadowsSummonEntity> owned(ServerPlayer owner) {
        return owner.m_284548_().m_6443_(TenShadowsSummonEntity.class,
                owner.m_20191_().m_82400_(160.0D),
                e -> e.isSummonedBy(owner));
    }

    private static TenShadowsSummonEntity find(ServerPlayer owner, Variant variant) {
        return owned(owner).stream().filter(e -> e.variant() == variant).findFirst().orElse(null);
    }

    /**
     * Drops the vertical part of the look vector and renormalizes it, so the summon lands the full
     * forward distance away on the horizontal plane whatever the pitch.
     */
    private static Vec3 position(ServerPlayer owner, double forward, double up) {
        Vec3 horizontal = owner.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        // Looking straight up or down leaves no horizontal direction, so fall back to the yaw
        if (horizontal.m_82556_() < 1.0E-6D) horizontal = Vec3.m_82498_(0.0F, owner.m_146908_()).m_82542_(1.0D, 0.0D, 1.0D);
        return owner.m_20182_().m_82549_(horizontal.m_82541_().m_82490_(forward)).m_82520_(0.0D, up, 0.0D);
    }

    /**
     * Horizontal spread is 0.4 and 0.3 times the given size, e.g. 0.72 and 0.54 for a spread of
     * 1.8.
     */
    private static void shadowRise(ServerLevel level, Vec3 pos, double spread) {
        level.m_8767_(SHADOW, pos.f_82479_, pos.f_82480_ + 0.25D, pos.f_82481_, 55, spread * 0.4D, 0.35D, spread * 0.4D, 0.05D);
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 0.20D, pos.f_82481_, 24, spread * 0.3D, 0.25D, spread * 0.3D, 0.03D);
    }

    private TenShadowsSystem() {}
}
