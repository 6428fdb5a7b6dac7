package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemJutsu;

public class EntityRasengan {
    private EntityRasengan() {
    }

    /**
     * The Rasengan in the caster's hand: 10 damage per point of size (x1.5 for the sage one, which deals senjutsu
     * damage), and the one it strikes is driven back along the caster's look by 1 + size. It fades after 140 ticks.
     */
    public static class EC extends HeldJutsuEntity implements ItemJutsu.IJutsu {
        private static final EntityDataAccessor<Boolean> SENJUTSU =
                SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);

        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
        }

        public EC(LivingEntity caster, float size, boolean senjutsu) {
            super(ModEntities.RASENGAN.get(), caster, size);
            // This is set after the super constructor has defined the value as false, so it
            // overrides that default.
            f_19804_.m_135381_(SENJUTSU, senjutsu);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(SENJUTSU, false);
        }

        public boolean isSenjutsu() {
            return f_19804_.m_135370_(SENJUTSU);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return isSenjutsu() ? ItemJutsu.JutsuEnum.Type.SENJUTSU : ItemJutsu.JutsuEnum.Type.NINJUTSU;
        }

        @Override
        protected int getLifetime() {
            return 140;
        }

        @Override
        protected void strike(LivingEntity target, LivingEntity caster) {
            // Size 2 in sage mode gives 10 x 2 x 1.5 = 30 damage and a push of 1 + 2 = 3; without
            // sage mode it is 20 damage with the same push.
            float damage = 10.0F * getPower() * (isSenjutsu() ? 1.5F : 1.0F);
            boolean hurt = target.m_6469_(isSenjutsu() ? ItemJutsu.causeSenjutsuDamage(this, caster)
                    : m_9236_().m_269111_().m_269104_(this, caster), damage);
            // The push follows only a hit that landed, so a target that took no damage is not
            // moved either.
            if (hurt) {
                knockAlongLook(target, caster, 1.0 + getPower());
            }
        }

        /** The first phase of the tailed-beast cloak: a jinchuriki at cloak level 1 wearing the whole cloak. */
        public static boolean isBijuPhase1Rasengan(Player player) {
            return EntityBijuManager.getCloakLevel(player) == 1 && ItemBijuCloak.isFullSet(player);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            f_19804_.m_135381_(SENJUTSU, tag.m_128471_("Senjutsu"));
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("Senjutsu", isSenjutsu());
        }

        public static class Jutsu {
            private Jutsu() {
            }

            /** Forms a Rasengan of the given size in the caster's hand (server only); null when none could be added. */
            @Nullable
            public static EC createJutsu(LivingEntity caster, float size, ItemStack stack, boolean senjutsu) {
                // Forming happens only on the server; on the client nothing is created and null
                // comes back.
                if (caster.m_9236_().m_5776_()) {
                    return null;
                }
                EC rasengan = new EC(caster, size, senjutsu);
                // If the level refuses the entity, null is returned, so callers must not assume a
                // Rasengan exists.
                return caster.m_9236_().m_7967_(rasengan) ? rasengan : null;
            }
        }
    }
}
