/*
 * Kunai that explodes where it lands. m_6532_ runs the parent hit logic first, then on the server
 * creates a strength-4 explosion at the hit location and discards the projectile, so it never
 * stays in the world to be picked up. On a living hit, m_7761_ lowers the target's m_21234_ count
 * by one.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public class EntityKunaiExplosive extends EntityKunaiShuriken {
    public EntityKunaiExplosive(EntityType<? extends EntityKunaiExplosive> type, Level level) {
        super(type, level);
    }

    public EntityKunaiExplosive(EntityType<? extends EntityKunaiExplosive> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        super.m_6532_(hitResult);

        if (!this.m_9236_().f_46443_) {
            ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this.m_19749_());
            // The explosion's interaction mode comes from ProcedureUtils, based on the level and
            // the owner.
            this.m_9236_().m_255391_(null, hitResult.m_82450_().f_82479_, hitResult.m_82450_().f_82480_,
                    hitResult.m_82450_().f_82481_, 4f, false, ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), this.m_19749_()));
            this.m_146870_();
        }
    }

    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        // Clamped so a count of 0 stays 0; e.g. 3 becomes 2.
        target.m_21317_(Math.max(0, target.m_21234_() - 1));
    }

    @Override
    protected ItemStack m_7941_() {
        // getRenderItem reuses this, so the rendered item and the returned item always match.
        return new ItemStack(ModItems.KUNAI_EXPLOSIVE.get());
    }

    @Override
    public ItemStack getRenderItem() {
        return m_7941_();
    }
}
