/*
 * One armor piece per ArmorItem type, all sharing one material. A static check walks the four worn
 * slots to tell whether the player wears the whole outfit.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/** One piece of Yuji Itadori's outfit; the full set grants Black Flash without a weapon. */
public class YujiItadoriArmorItem extends ArmorItem {
    private static final ArmorMaterial MATERIAL = () -> "voidscythe:yuji_itadori";
    /**
     * Order does not matter; the check fails on the first slot that does not match.
     */
    private static final EquipmentSlot[] SET = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public YujiItadoriArmorItem(ArmorItem.Type type) {
        super(MATERIAL, type, new Item.Properties().m_41487_(1));
    }

    public static boolean isWearingFullSet(ServerPlayer player) {
        for (EquipmentSlot slot : SET) {
            // A slot passes only when it holds a YujiItadoriArmorItem whose own slot is that slot,
            // so an empty slot or an unmatched piece fails the set.
            if (!(player.m_6844_(slot).m_41720_() instanceof YujiItadoriArmorItem piece) || piece.m_40402_() != slot) {
                return false;
            }
        }
        return true;
    }
}
