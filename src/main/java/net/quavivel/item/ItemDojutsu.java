package net.quavivel.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** The eye (dojutsu) items: worn on the head or equipped from the dojutsu slots, locked to the player who owns them. */
public final class ItemDojutsu {
    public static final String OWNER_KEY = "DojutsuOwner";
    public static final String OWNER_NAME_KEY = "DojutsuOwnerName";
    public static final String CALIBRATION_KEY = "EyeCalibration";
    /** Night vision is topped up to this many ticks once it has run 20 of them, so it never runs out while the eye is active. */
    private static final int SIGHT_TICKS = 220;

    /** Every eye is the same weightless head piece. */
    static final ArmorMaterial MATERIAL = () -> "quavivel:dojutsu";

    private ItemDojutsu() {
    }

    /** Per-stack placement of the eye texture on the face: a pixel offset and a scale. */
    public record EyeCalibration(float offsetX, float offsetY, float scale) {
        public static final EyeCalibration DEFAULT = new EyeCalibration(0.0F, 0.0F, 1.0F);
    }

    /** Reads the stack's calibration, kept within one pixel of offset and 0.5..1.5 of scale; DEFAULT when none is stored. */
    public static EyeCalibration getEyeCalibration(ItemStack stack) {
        if (stack == null || !stack.m_41782_() || !stack.m_41783_().m_128441_(CALIBRATION_KEY)) {
            return EyeCalibration.DEFAULT;
        }
        CompoundTag tag = stack.m_41783_().m_128469_(CALIBRATION_KEY);
        float scale = tag.m_128441_("Scale") ? tag.m_128457_("Scale") : 1.0F;
        return new EyeCalibration(Mth.m_14036_(tag.m_128457_("OffsetX"), -1.0F, 1.0F),
                Mth.m_14036_(tag.m_128457_("OffsetY"), -1.0F, 1.0F), Mth.m_14036_(scale, 0.5F, 1.5F));
    }

    /** Base of every eye item: a single helmet-slot piece with an owner lock. */
    public abstract static class Base extends ArmorItem {
        protected Base(Item.Properties properties) {
            super(MATERIAL, ArmorItem.Type.HELMET, properties.m_41487_(1));
        }

        /** The owner's UUID, or null for an eye nobody has claimed yet. */
        public UUID getOwnerId(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            return tag != null && tag.m_128403_(OWNER_KEY) ? tag.m_128342_(OWNER_KEY) : null;
        }

        public boolean isOwner(ItemStack stack, Player player) {
            UUID owner = getOwnerId(stack);
            return owner != null && player != null && owner.equals(player.m_20148_());
        }

        public void setOwner(ItemStack stack, Player player) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128362_(OWNER_KEY, player.m_20148_());
            tag.m_128359_(OWNER_NAME_KEY, player.m_7755_().getString());
        }

        /** Whether the eye currently gives its wearer sight (a blinded eye does not). */
        protected boolean givesSight(ItemStack stack) {
            return true;
        }

        /**
         * The active eye's tick, worn on the head or active in the dojutsu slots: an unclaimed eye becomes the wearer's,
         * and a seeing eye keeps night vision on (the slots remove it when they are switched off).
         */
        @Override
        public void onArmorTick(ItemStack stack, Level level, Player player) {
            if (level.m_5776_()) {
                return;
            }
            if (getOwnerId(stack) == null) {
                setOwner(stack, player);
            }
            MobEffectInstance sight = player.m_21124_(MobEffects.f_19611_);
            if (givesSight(stack) && (sight == null || sight.m_19557_() < SIGHT_TICKS - 20)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, SIGHT_TICKS, 0, false, false));
            }
        }

        /** The tick of an equipped eye that is not the active one: it is only claimed by its wearer. */
        public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
            if (!level.m_5776_() && getOwnerId(stack) == null) {
                setOwner(stack, player);
            }
        }

        /** The eye sheet is textures/<item id path>.png in the item's namespace. */
        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            var key = ForgeRegistries.ITEMS.getKey(this);
            return key == null ? null : key.m_135827_() + ":textures/" + key.m_135815_() + ".png";
        }
    }
}
