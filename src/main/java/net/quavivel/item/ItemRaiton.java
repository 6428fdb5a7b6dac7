/*
 * Defines the CHIDORI jutsu entry and the item that carries it. ChidoriJutsu is its held jutsu: it
 * forms an EntityChidori.EC from the caster and cast power, with a 25.0 powerup delay and a 3.0
 * maximum power.
 */
package net.quavivel.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChidori;

/** Lightning release: the Chidori, lightning gathered in the hand after three signs. */
public final class ItemRaiton {
    public static final ItemJutsu.JutsuEnum CHIDORI =
            new ItemJutsu.JutsuEnum(0, "chidori", ItemJutsu.JutsuEnum.Type.RAITON, 3, 100.0, new ChidoriJutsu());

    private ItemRaiton() {
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties, CHIDORI);
        }
    }

    static final class ChidoriJutsu extends ItemJutsu.HeldJutsu {
        ChidoriJutsu() {
            // The id key handed to HeldJutsu; the Rasengan jutsu passes its own key.
            super("ChidoriEntityId");
        }

        @Override
        protected Entity form(ItemStack stack, LivingEntity caster, float power) {
            EntityChidori.EC chidori = new EntityChidori.EC(caster, power);
            // When m_7967_ on the caster's level returns false, form yields null instead of an
            // entity that is not in the world.
            return caster.m_9236_().m_7967_(chidori) ? chidori : null;
        }

        @Override
        public float getPowerupDelay() {
            return 25.0F;
        }

        @Override
        public float getMaxPower() {
            return 3.0F;
        }
    }
}
