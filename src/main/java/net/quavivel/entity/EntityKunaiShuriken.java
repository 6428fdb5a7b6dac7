/*
 * Thrown kunai or shuriken built on AbstractArrow. One class serves both entity types: m_7941_
 * picks the item by comparing the runtime entity type, and getRenderItem shows that same item.
 * m_5603_ adds a faction check on top of the parent's targeting rule.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public class EntityKunaiShuriken extends AbstractArrow {
    public EntityKunaiShuriken(EntityType<? extends EntityKunaiShuriken> type, Level level) {
        super(type, level);
    }

    public EntityKunaiShuriken(EntityType<? extends EntityKunaiShuriken> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) {
            return false;
        }

        Entity owner = this.m_19749_();
        // A hit is allowed when there is no owner or the target is not living; only
        // owner-versus-living pairs go through NYDOAIFactionRules.
        return owner == null
                || !(target instanceof LivingEntity livingTarget)
                || NYDOAIFactionRules.canDamage(owner, livingTarget);
    }

    @Override
    protected ItemStack m_7941_() {
        // The null check guards the registry field itself; if it is null, or the type differs, the
        // item falls back to a kunai.
        if (ModEntities.SHURIKEN_PROJECTILE != null
                && this.m_6095_() == ModEntities.SHURIKEN_PROJECTILE.get()) {
            return new ItemStack(ModItems.SHURIKEN.get());
        }

        return new ItemStack(ModItems.KUNAI.get());
    }

    public ItemStack getRenderItem() {
        return m_7941_();
    }
}
