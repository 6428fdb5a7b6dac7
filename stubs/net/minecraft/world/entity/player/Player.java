// Stand-in for Minecraft's Player: profile, inventory (hands and armour live in it), item cooldowns and the messages the player is shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** Every message shown to this player (chat and action bar), oldest first, so a run can print what the player was told. */
    private final List<Component> shownMessages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        defineAttribute(Attributes.f_22281_, 1.0);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    public void m_5661_(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    public void m_213846_(Component message) {
        shownMessages.add(message);
    }

    public List<Component> shownMessages() {
        return shownMessages;
    }

    /**
     * Fixed false, whereas vanilla players answer from their game mode.
     */
    public boolean m_7500_() {
        return false;
    }

    /**
     * Fixed false, whereas vanilla players answer from their game mode.
     */
    public boolean m_5833_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.m_36068_();
        cooldowns.m_41518_();
    }

    private final Abilities abilities = new Abilities();

    public Abilities m_150110_() {
        return abilities;
    }

    public int f_36078_;
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu();

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** Throws the stack in front of the player as an item entity; null for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) {
            return null;
        }
        // Unlike vanilla, the entity gets no throw motion and no thrower.
        net.minecraft.world.entity.item.ItemEntity entity = new net.minecraft.world.entity.item.ItemEntity(
                m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        entity.m_32010_(40);
        m_9236_().m_7967_(entity);
        return entity;
    }

    /** attack: a melee hit for the attack damage attribute (no crits, sweeps or enchantments); a target it hurts becomes
     *  the last mob this player hurt. */
    public void m_5706_(net.minecraft.world.entity.Entity target) {
        if (target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_))) {
            m_21335_(target);
        }
    }
}
