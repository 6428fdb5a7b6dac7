package net.quavivel.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The eight gates, trained in fights on the player's taijutsu item: every 100 experience opens one more gate. */
public final class ItemEightGates {
    public static final String XP_KEY = "EightGatesXP";
    public static final int XP_PER_GATE = 100;
    public static final int GATES = 8;

    private ItemEightGates() {
    }

    /** A fight the player earned battle experience in adds one gate experience, until all eight gates can open. */
    public static void logBattleXP(Player player) {
        // Nothing happens when no taijutsu stack is found.
        ItemStack taijutsu = ItemTaijutsu.findTaijutsuStack(player);
        if (!taijutsu.m_41619_()) {
            double xp = taijutsu.m_41784_().m_128459_(XP_KEY);
            // Capped at 8*100 = 800 so the gate count never passes 8. Example: 799 becomes 800,
            // and 800 stays 800.
            taijutsu.m_41784_().m_128347_(XP_KEY, Math.min(GATES * XP_PER_GATE, xp + 1.0));
        }
    }
}
