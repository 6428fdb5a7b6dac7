package net.quavivel.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/** The tailed beast's chakra cloak, worn as head, body and legs pieces. */
public final class ItemBijuCloak {
    /**
     * All three pieces share this material. isFullSet does not compare materials, though, only the
     * Piece type.
     */
    static final ArmorMaterial MATERIAL = () -> "quavivel:biju_cloak";

    private ItemBijuCloak() {
    }

    /** The whole cloak is on: head, body and legs are all cloak pieces. */
    public static boolean isFullSet(Player player) {
        // Any Piece counts in any of the three slots, and the feet slot is never checked.
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof Piece
                && player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof Piece
                && player.m_6844_(EquipmentSlot.LEGS).m_41720_() instanceof Piece;
    }

    public static class Piece extends ArmorItem {
        public Piece(ArmorItem.Type type, Item.Properties properties) {
            // The stack size is forced to 1, whatever the caller's properties say.
            super(MATERIAL, type, properties.m_41487_(1));
        }
    }
}
