// Stand-in for Minecraft's ArmorMaterial: the named material an armour item is made of.
package net.minecraft.world.item;

/**
 * Name only; no durability or defence.
 */
public interface ArmorMaterial {
    String m_6082_();
}
