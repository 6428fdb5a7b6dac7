package net.quavivel.combat.progression;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.quavivel.item.ItemByakugan;
import net.quavivel.system.clan.ClanData;

/** Who may fight in the Hyuga style: members of the Hyuga clan, or anyone who owns a Byakugan. */
public final class HyugaEligibility {
    public static boolean isEligible(Player player) {
        if (player == null) {
            return false;
        }
        // The literal comes first, so a null clan id gives false instead of throwing.
        if ("hyuga".equals(ClanData.getClanId(player))) {
            return true;
        }
        Inventory inventory = player.m_150109_();
        // Checks every slot index up to the inventory's size, so a Byakugan anywhere in it counts.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            // Matches ItemByakugan.Base and any subclass of it.
            if (inventory.m_8020_(slot).m_41720_() instanceof ItemByakugan.Base) {
                return true;
            }
        }
        return false;
    }

    private HyugaEligibility() {
    }
}
