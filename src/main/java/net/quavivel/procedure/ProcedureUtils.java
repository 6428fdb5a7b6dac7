package net.quavivel.procedure;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Small helpers the procedures, jutsu and trackers share. */
public final class ProcedureUtils {
	/** Attack damage with all modifiers; 0 for an entity that has no attack at all. */
	public static double getModifiedAttackDamage(LivingEntity entity) {
		return attributeValue(entity, Attributes.f_22281_);
	}

	/** Armor points with all modifiers; 0 for an entity without the attribute. */
	public static double getArmorValue(LivingEntity entity) {
		return attributeValue(entity, Attributes.f_22284_);
	}

	private static double attributeValue(LivingEntity entity, Attribute attribute) {
		AttributeInstance instance = entity.m_21051_(attribute);
		// An entity without the attribute yields 0 instead of failing.
		return instance == null ? 0.0D : instance.m_22135_();
	}

	/** Yaw in degrees (Minecraft's convention, 0 = +Z) that faces along the horizontal vector (x, z). */
	public static float getYawFromVec(double x, double z) {
		// Worked values: (x 0, z 1) gives 0, facing +Z, and (x 1, z 0) gives -90, facing +X.
		return (float) (Mth.m_14136_(z, x) * (180.0D / Math.PI)) - 90.0F;
	}

	/** Jutsu explosions break blocks like a mob's only while mob griefing is on. */
	public static Level.ExplosionInteraction jutsuExplosionInteraction(Level level, Entity source) {
		// The game rule is read on every call, so a changed rule applies to the next explosion.
		return level.m_46469_().m_46207_(GameRules.f_46132_) ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;
	}

	private ProcedureUtils() {
	}
}
