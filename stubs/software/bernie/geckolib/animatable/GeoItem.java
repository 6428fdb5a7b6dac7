// Stand-in for GeckoLib's GeoItem: the animatable interface of an item; a stack's instance id comes from its tag.
package software.bernie.geckolib.animatable;

import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoItem extends GeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";

    /** The stack's animation instance id; untagged stacks share Long.MAX_VALUE, as in GeckoLib. */
    static long getId(ItemStack stack) {
        // GeckoLib returns Long.MAX_VALUE only when the stack has no tag and reads a tag without
        // the key as 0. This stub returns Long.MAX_VALUE in both cases.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(ID_NBT_KEY)
                ? stack.m_41783_().m_128454_(ID_NBT_KEY) : Long.MAX_VALUE;
    }
}
