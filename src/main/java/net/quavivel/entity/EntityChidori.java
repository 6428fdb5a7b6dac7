package net.quavivel.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityChidori {
    private EntityChidori() {
    }

    /**
     * The Chidori in the caster's hand: 8 damage per point of power and 40 ticks of paralysis on the one it pierces,
     * which is thrown back a little. It crackles for 40 ticks per point of power.
     */
    public static class EC extends HeldJutsuEntity implements ItemJutsu.IJutsu {
        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
        }

        public EC(LivingEntity caster, float power) {
            super(ModEntities.CHIDORI.get(), caster, power);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.RAITON;
        }

        @Override
        protected int getLifetime() {
            // The lifetime is truncated to whole ticks: power 1.5 gives 60 and power 2 gives 80.
            return (int) (40 * getPower());
        }

        @Override
        protected void strike(LivingEntity target, LivingEntity caster) {
            // Paralysis and the knockback follow only when the hit lands, that is when hurt
            // returns true. Damage is 8 per point of power, so power 2 deals 16.
            if (target.m_6469_(m_9236_().m_269111_().m_269104_(this, caster), 8.0F * getPower())) {
                // Amplifier 0, not ambient, with particles hidden.
                target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 40, 0, false, false));
                knockAlongLook(target, caster, 0.5);
            }
        }
    }
}
