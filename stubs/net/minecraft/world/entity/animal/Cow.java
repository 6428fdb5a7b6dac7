// Stand-in for Minecraft's Cow: an animal with the vanilla cow's attributes (its default attribute set).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    static {
        LivingEntity.TYPE_ATTRIBUTES.putIfAbsent(EntityType.f_20557_, AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.2)
                .m_22265_());
    }

    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
