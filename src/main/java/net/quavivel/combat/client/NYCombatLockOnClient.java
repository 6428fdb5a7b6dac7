package net.quavivel.combat.client;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.network.NYCombatLockOnMessage;

/** Client side of lock-on: remembers the synced target and builds the lock key's request. */
@OnlyIn(Dist.CLIENT)
public final class NYCombatLockOnClient {
    private static final double PICK_RANGE = 16.0;
    /** Cosine of the 35 degree half angle a looked-at target must be within. */
    private static final double PICK_MIN_DOT = Math.cos(Math.toRadians(35.0));
    /**
     * -1 means no lock is held.
     */
    private static int syncedTargetId = -1;

    public static void onSyncedTargetChanged(int targetId) {
        syncedTargetId = targetId;
    }

    /**
     * Clears the lock when one is held; otherwise asks for the living entity closest to the view
     * direction within 16 blocks, or for the server's own pick (-1) when none is in view.
     */
    public static NYCombatLockOnMessage buildToggleMessage(Minecraft mc) {
        if (syncedTargetId >= 0) {
            // A clear request. The synced id changes only when the server syncs it back.
            return new NYCombatLockOnMessage(-1, true, 0);
        }
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            // No player or world yet, so the server is asked to pick.
            return new NYCombatLockOnMessage();
        }
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The box query reaches past 16 blocks at its corners; the squared distance check trims it
        // to a sphere.
        return mc.f_91073_.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(PICK_RANGE), entity -> entity != player
                        && entity.m_6084_()
                        && viewDot(eye, look, entity) >= PICK_MIN_DOT
                        && entity.m_20280_(player) <= PICK_RANGE * PICK_RANGE)
                .stream()
                .max(Comparator.comparingDouble(entity -> viewDot(eye, look, entity)))
                .map(entity -> new NYCombatLockOnMessage(entity.m_19879_(), false, 0))
                .orElseGet(NYCombatLockOnMessage::new);
    }

    private static double viewDot(Vec3 eye, Vec3 look, LivingEntity entity) {
        Vec3 toEntity = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0).m_82546_(eye);
        // A point at the eye counts as dead centre instead of normalising a near-zero vector.
        return toEntity.m_82556_() < 1.0E-6 ? 1.0 : look.m_82526_(toEntity.m_82541_());
    }

    private NYCombatLockOnClient() {
    }
}
