package net.quavivel.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.SageModeState;

/** Senjutsu: sage mode (its kind kept on the player) and the sage Rasengan. */
public final class ItemSenjutsu {
    /** Gathering natural energy: toggles the caster's (toad) sage mode. */
    public static final ItemJutsu.JutsuEnum SAGE_MODE =
            new ItemJutsu.JutsuEnum(0, "sage_mode", ItemJutsu.JutsuEnum.Type.SENJUTSU, 0, 200.0, new SageModeJutsu());
    /**
     * Index 1, after sage mode. It shares RasenganJutsu with the plain Rasengan but has senjutsu
     * set true, so its cap is 4.
     */
    public static final ItemJutsu.JutsuEnum RASENGAN =
            new ItemJutsu.JutsuEnum(1, "sage_rasengan", ItemJutsu.JutsuEnum.Type.SENJUTSU, 0, 300.0, new ItemNinjutsu.RasenganJutsu(true));
    /** Player persistent key holding the active sage mode's Type name; absent when no sage mode is on. */
    public static final String SAGE_MODE_KEY = "quavivel:sage_mode";

    private ItemSenjutsu() {
    }

    /** The sage kinds, by the animals that teach them. */
    public enum Type {
        /**
         * NONE is the "off" value, and getActiveType falls back to it.
         */
        NONE, TOAD, SNAKE, SLUG
    }

    public static boolean isSageModeActivated(Player player) {
        return getActiveType(player) != Type.NONE;
    }

    /** The player's active sage mode, NONE when none is on (or the stored name is not a sage kind). */
    public static Type getActiveType(Player player) {
        // Any stored name that equals no constant's name ends in NONE, and so does a stored
        // "NONE".
        String name = player.getPersistentData().m_128461_(SAGE_MODE_KEY);
        for (Type type : Type.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return Type.NONE;
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem(Item.Properties properties) {
            super(properties, SAGE_MODE, RASENGAN);
        }
    }

    /** Enters toad sage mode, or leaves the sage mode the player is in; only players hold a sage mode. */
    static final class SageModeJutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            // A caster that is not a player fails the cast, and nothing is stored.
            if (!(entity instanceof Player player)) {
                return false;
            }
            // Leaving removes the key whatever kind is on. Entering always picks TOAD.
            if (isSageModeActivated(player)) {
                player.getPersistentData().m_128473_(SAGE_MODE_KEY);
            } else {
                player.getPersistentData().m_128359_(SAGE_MODE_KEY, Type.TOAD.name());
            }
            // Only a ServerPlayer's new state is passed to SageModeState.sync.
            if (player instanceof ServerPlayer serverPlayer) {
                SageModeState.sync(serverPlayer);
            }
            return true;
        }

        @Override
        public float getPowerupDelay() {
            // Delay and cap are both 1, so the toggle has almost no charge range.
            return 1.0F;
        }

        @Override
        public float getMaxPower() {
            return 1.0F;
        }
    }
}
