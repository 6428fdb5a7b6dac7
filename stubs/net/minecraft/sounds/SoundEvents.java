// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods play (recorded by the level, never heard).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_12275_ = vanilla("entity.player.levelup");
    public static final SoundEvent f_11871_ = vanilla("entity.experience_orb.pickup");
    public static final SoundEvent f_11669_ = vanilla("block.anvil.land");
    public static final SoundEvent f_11913_ = vanilla("entity.generic.explode");
    public static final SoundEvent f_11915_ = vanilla("entity.generic.hurt");
    public static final SoundEvent f_215778_ = vanilla("entity.warden.attack_impact");
    public static final SoundEvent f_11668_ = vanilla("block.anvil.hit");
    public static final SoundEvent f_12313_ = vanilla("entity.player.attack.crit");
    public static final SoundEvent f_12315_ = vanilla("entity.player.attack.nodamage");
    public static final SoundEvent f_12316_ = vanilla("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = vanilla("entity.player.attack.sweep");
    public static final SoundEvent f_12318_ = vanilla("entity.player.attack.weak");
    public static final SoundEvent f_12346_ = vanilla("item.shield.block");
    public static final SoundEvent f_11767_ = vanilla("block.beacon.activate");
    public static final SoundEvent f_11824_ = vanilla("block.beacon.deactivate");
    public static final SoundEvent f_12563_ = vanilla("entity.wither.spawn");
    public static final SoundEvent f_11852_ = vanilla("entity.enderman.teleport");

    private SoundEvents() {
    }

    /**
     * Only builds the event; Minecraft also registers each vanilla sound in the sound event
     * registry, while nothing is registered here.
     */
    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
