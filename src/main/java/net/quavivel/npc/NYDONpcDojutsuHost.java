package net.quavivel.npc;

import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;

/** An NPC that shows dojutsu eyes: which dojutsu each eye shows and whether the eyes are drawn at all. */
public interface NYDONpcDojutsuHost {
    /**
     * One switch for both eyes; there is no per-eye toggle.
     */
    boolean nydoNpcDojutsuVisualEnabled();

    /** The dojutsu shown in that eye, or an empty stack. */
    ItemStack nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye eye);
}
