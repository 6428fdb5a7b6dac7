// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot, made of a material.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Gives no armour or toughness, unlike Minecraft, where the material sets them.
 */
public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
