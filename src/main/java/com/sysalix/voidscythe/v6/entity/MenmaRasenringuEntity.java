/*
 * A TechniqueOrbEntity whose strength hangs on one synced flag: radius, damage, lifetime and burst
 * radius each read DAI and pick the Dai or the plain value. Strikes repeat every 10 ticks, and
 * each struck target is shoved along the ring's motion. The flag is set before launch and saved as
 * "Dai", so a reloaded ring keeps its size and strength.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Rasenringu: a ring of spinning chakra sent along the caster's look, grinding everything it passes every 10 ticks.
 * The Dai Rasenringu is wider, hits harder and bursts where it ends.
 */
public class MenmaRasenringuEntity extends TechniqueOrbEntity {
    /** Synced, so a client's copy draws the Dai ring too. */
    private static final EntityDataAccessor<Boolean> DAI =
            SynchedEntityData.m_135353_(MenmaRasenringuEntity.class, EntityDataSerializers.f_135035_);

    public MenmaRasenringuEntity(EntityType<? extends MenmaRasenringuEntity> type, Level level) {
        super(type, level);
    }

    public MenmaRasenringuEntity(Level level, Player caster, boolean dai) {
        this(V6Entities.MENMA_RASENRINGU.get(), level);
        // The flag is set first. The Dai ring then launches slower, at 0.6 per tick against 0.9,
        // and both start 1.5 blocks ahead of the caster's eyes.
        f_19804_.m_135381_(DAI, dai);
        launch(caster, 1.5, dai ? 0.6F : 0.9F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // DAI is registered as false, so a ring made by the type-and-level constructor stays plain
        // until the flag is set or read from a save.
        f_19804_.m_135372_(DAI, false);
    }

    public boolean isDai() {
        return f_19804_.m_135370_(DAI);
    }

    @Override
    protected double radius() {
        return isDai() ? 3.0 : 1.5;
    }

    @Override
    protected float damage() {
        return isDai() ? 30.0F : 14.0F;
    }

    @Override
    protected int lifetime() {
        // Lifetimes in ticks; at their launch speeds a Dai ring covers about 48 blocks (80 × 0.6)
        // and a plain one about 45 (50 × 0.9).
        return isDai() ? 80 : 50;
    }

    @Override
    protected int hitInterval() {
        return 10;
    }

    @Override
    protected float burstRadius() {
        // Zero makes finish skip the burst, so only the Dai ring explodes when it ends.
        return isDai() ? 4.0F : 0.0F;
    }

    @Override
    protected void onStruck(LivingEntity target) {
        // Adds half the ring's motion to the target's, e.g. a plain ring moving 0.9 per tick adds
        // 0.45 in the same direction.
        target.m_20256_(target.m_20184_().m_82549_(m_20184_().m_82490_(0.5)));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without a "Dai" key reads as false and gives a plain ring.
        f_19804_.m_135381_(DAI, tag.m_128471_("Dai"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Dai", isDai());
    }
}
