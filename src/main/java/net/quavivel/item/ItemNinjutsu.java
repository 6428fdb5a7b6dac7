package net.quavivel.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityRasengan;

/** Plain ninjutsu: the Rasengan, formed in the hand without hand signs. */
public final class ItemNinjutsu {
    /**
     * Index 0 with no hand signs. ItemSenjutsu reuses the same RasenganJutsu class with senjutsu
     * set true.
     */
    public static final ItemJutsu.JutsuEnum RASENGAN =
            new ItemJutsu.JutsuEnum(0, "rasengan", ItemJutsu.JutsuEnum.Type.NINJUTSU, 0, 100.0, new RasenganJutsu(false));

    private ItemNinjutsu() {
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties, RASENGAN);
        }
    }

    /** A Rasengan in the caster's hand, sized by the cast's power; a senjutsu one is the sage variant. */
    static final class RasenganJutsu extends ItemJutsu.HeldJutsu {
        /**
         * Passed to the created entity to make the sage variant, and it raises the power cap from
         * 3 to 4.
         */
        private final boolean senjutsu;

        RasenganJutsu(boolean senjutsu) {
            super("RasenganEntityId");
            this.senjutsu = senjutsu;
        }

        @Override
        protected Entity form(ItemStack stack, LivingEntity caster, float power) {
            return EntityRasengan.EC.Jutsu.createJutsu(caster, power, stack, senjutsu);
        }

        @Override
        public float getPowerupDelay() {
            // Both Rasengan variants charge at this delay; only the cap differs.
            return 20.0F;
        }

        @Override
        public float getMaxPower() {
            return senjutsu ? 4.0F : 3.0F;
        }
    }
}
