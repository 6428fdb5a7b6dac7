package net.quavivel.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Quavivel mob effects, registered by Quavivel. Add one line per effect. */
public final class ModEffects {
    /**
     * Each name becomes the id quavivel:<name>, which saved entities keep their effects under.
     */
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "quavivel");

    public static final RegistryObject<MobEffect> AMATERASU_FLAME = REGISTRY.register("amaterasu_flame", AmaterasuFlame::new);
    public static final RegistryObject<MobEffect> PARALYSIS = REGISTRY.register("paralysis", Paralysis::new);

    /** Black flames: (1 + amplifier) magic damage every 10 ticks that cannot be put out until the effect ends. */
    public static class AmaterasuFlame extends MobEffect {
        public AmaterasuFlame() {
            super(MobEffectCategory.HARMFUL, 0x120010);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Runs when the remaining duration is a multiple of 10, so amplifier 0 deals 1 damage
            // per 10 ticks.
            return duration % 10 == 0;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            // Magic damage ignores armour.
            entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F + amplifier);
        }
    }

    /** Body lock: horizontal movement is stopped every tick; falling still happens. */
    public static class Paralysis extends MobEffect {
        public Paralysis() {
            super(MobEffectCategory.HARMFUL, 0xC8C832);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Applies every tick, at any amplifier.
            return true;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            Vec3 motion = entity.m_20184_();
            // Vertical motion is clamped to at most 0, so jumps are cancelled while falling keeps
            // its speed.
            entity.m_20334_(0.0D, Math.min(motion.f_82480_, 0.0D), 0.0D);
        }
    }

    private ModEffects() {
    }
}
