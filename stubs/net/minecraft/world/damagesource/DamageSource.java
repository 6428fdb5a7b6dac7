// Stand-in for Minecraft's DamageSource: a damage type with the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    public boolean m_269533_(net.minecraft.tags.TagKey<DamageType> tag) {
        return tag.contains(type);
    }

    /**
     * Gives the key's path, such as indirect_magic; Minecraft gives the type's message id, which
     * can differ.
     */
    public String m_19385_() {
        return type.m_135782_().m_135815_();
    }

    /** True for the types vanilla lets bypass armour (magic, out of world). */
    public boolean bypassesArmor() {
        // Minecraft tests the bypasses_armor tag instead, which holds more types than these three.
        return m_276093_(DamageTypes.f_268515_) || m_276093_(DamageTypes.f_268530_) || m_276093_(DamageTypes.f_268724_);
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
