// Stand-in for Minecraft's Item: stack size and the use hooks the mods override.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    private Object renderProperties;
    private boolean clientInitialized;

    /** Forge's IForgeItem.initializeClient: the item hands its client extensions over; an item without any gives none. */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
    }

    /** Forge's client extensions of the item, collected once on the client side as Forge does for each item. */
    public Object getRenderPropertiesInternal() {
        if (!clientInitialized && net.minecraftforge.fml.loading.FMLEnvironment.dist == net.minecraftforge.api.distmarker.Dist.CLIENT) {
            clientInitialized = true;
            initializeClient(extensions -> renderProperties = extensions);
        }
        return renderProperties;
    }

    /** Right click with the item; by default nothing happens and the held stack is passed on. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText: lines an item adds to its tooltip; none by default. */
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level,
            java.util.List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
    }

    /** isFoil: the enchantment glint, shown for enchanted stacks by default. */
    public boolean m_5812_(ItemStack stack) {
        // Any Enchantments key gives the glint here; Minecraft needs a non-empty list.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_("Enchantments");
    }

    /** Called every tick for each stack in an entity's inventory; items override it. */
    public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity,
            int slot, boolean selected) {
    }

    /** Forge's IForgeItem.onArmorTick: called every tick for each worn armour stack; items override it. */
    public void onArmorTick(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player) {
    }

    /** Forge's IForgeItem.getArmorTexture: the texture an armour item is drawn with; null means the default. */
    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity,
            net.minecraft.world.entity.EquipmentSlot slot, String type) {
        return null;
    }

    /** getName(stack): the translatable name item.<namespace>.<path>. */
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return net.minecraft.network.chat.Component.m_237115_(key == null ? "item.unregistered"
                : "item." + key.m_135827_() + "." + key.m_135815_());
    }

    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        // The full id here, while Minecraft prints only the path.
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        /**
         * No durability setter here; Minecraft's sets max damage and caps the stack at 1.
         */
        int maxDamage;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}
