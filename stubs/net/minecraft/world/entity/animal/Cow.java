// Stand-in for Minecraft's Cow: an animal with the vanilla cow's 10 health and 0.2 speed.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22276_).m_22100_(10.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.2);
        m_21153_(10.0F);
    }
}
