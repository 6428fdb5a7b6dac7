// Stand-in for Minecraft's MobEffects: the vanilla effects the mods apply.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19596_ = effect(MobEffectCategory.BENEFICIAL, 0x33EBFF); // speed
    public static final MobEffect f_19597_ = effect(MobEffectCategory.HARMFUL, 0x8BAFE0); // slowness
    public static final MobEffect f_19600_ = effect(MobEffectCategory.BENEFICIAL, 0xFFC700); // strength
    public static final MobEffect f_19603_ = effect(MobEffectCategory.BENEFICIAL, 0xFDFF84); // jump boost
    public static final MobEffect f_19605_ = effect(MobEffectCategory.BENEFICIAL, 0xCD5CAB); // regeneration
    public static final MobEffect f_19606_ = effect(MobEffectCategory.BENEFICIAL, 0x9146F0); // resistance
    public static final MobEffect f_19607_ = effect(MobEffectCategory.BENEFICIAL, 0xFF9900); // fire resistance
    public static final MobEffect f_19610_ = effect(MobEffectCategory.HARMFUL, 0x1F1F23); // blindness
    public static final MobEffect f_19611_ = effect(MobEffectCategory.BENEFICIAL, 0xC2FF66); // night vision
    public static final MobEffect f_19613_ = effect(MobEffectCategory.HARMFUL, 0x484D48); // weakness
    public static final MobEffect f_19614_ = effect(MobEffectCategory.HARMFUL, 0x87A363); // poison
    public static final MobEffect f_19617_ = effect(MobEffectCategory.BENEFICIAL, 0x2552A5); // absorption
    public static final MobEffect f_19619_ = effect(MobEffectCategory.NEUTRAL, 0x94A061); // glowing
    public static final MobEffect f_19591_ = effect(MobEffectCategory.BENEFICIAL, 0xF3CFB9); // slow falling
    public static final MobEffect f_216964_ = effect(MobEffectCategory.HARMFUL, 0x292721); // darkness

    private static MobEffect effect(MobEffectCategory category, int color) {
        // Each effect is a plain object made here and put in no registry, unlike Minecraft, which
        // registers every one in the built-in mob effect registry.
        return new MobEffect(category, color) { };
    }

    private MobEffects() {
    }
}
