/*
 * Defines the single wind jutsu entry and the item that carries it. Casting it forms a
 * Rasenshuriken entity whose power grows with the caster's ninja level.
 */
package net.quavivel.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityRasenshuriken;

/** Wind release: the Rasenshuriken, raised above the hand and thrown. */
public final class ItemFuton {
    /**
     * Index 0 must match this entry's position in RangedItem's list. The jutsu needs no hand signs
     * and 500 experience to unlock.
     */
    public static final ItemJutsu.JutsuEnum RASENSHURIKEN =
            new ItemJutsu.JutsuEnum(0, "rasenshuriken", ItemJutsu.JutsuEnum.Type.FUTON, 0, 500.0, new RasenshurikenJutsu());

    private ItemFuton() {
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties, RASENSHURIKEN);
        }
    }

    static final class RasenshurikenJutsu extends ItemJutsu.HeldJutsu {
        RasenshurikenJutsu() {
            super("RasenshurikenEntityId");
        }

        @Override
        protected Entity form(ItemStack stack, LivingEntity caster, float power) {
            EntityRasenshuriken.EC rasenshuriken = new EntityRasenshuriken.EC(caster, power);
            // This returns null when the level refuses the spawn, so no entity id is stored on the
            // stack.
            return caster.m_9236_().m_7967_(rasenshuriken) ? rasenshuriken : null;
        }

        @Override
        public float getPowerupDelay() {
            // Power is min(2, 1 + level / 40), so level 20 gives 1.5 and level 40 or higher gives
            // 2.
            return 40.0F;
        }

        @Override
        public float getMaxPower() {
            return 2.0F;
        }
    }
}
