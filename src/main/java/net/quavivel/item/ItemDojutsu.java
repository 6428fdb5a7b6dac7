package net.quavivel.item;

import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/** The eye (dojutsu) items: worn on the head or equipped from the dojutsu slots, locked to the player who owns them. */
public final class ItemDojutsu {
    public static final String OWNER_KEY = "DojutsuOwner";
    /**
     * Only the name is stored here, for display. Ownership is decided by OWNER_KEY alone.
     */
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
        /**
         * The identity placement: no offset and unit scale.
         */
        public static final EyeCalibration DEFAULT = new EyeCalibration(0.0F, 0.0F, 1.0F);
    }

    /** Reads the stack's calibration, kept within one pixel of offset and 0.5..1.5 of scale; DEFAULT when none is stored. */
    public static EyeCalibration getEyeCalibration(ItemStack stack) {
        // A null stack, a stack without a tag, or a tag without the calibration compound all give
        // DEFAULT.
        if (stack == null || !stack.m_41782_() || !stack.m_41783_().m_128441_(CALIBRATION_KEY)) {
            return EyeCalibration.DEFAULT;
        }
        CompoundTag tag = stack.m_41783_().m_128469_(CALIBRATION_KEY);
        // Scale is read only when present, because a missing float reads as 0, which the clamp
        // would raise to 0.5. A missing offset reads as 0, which is already the default.
        float scale = tag.m_128441_("Scale") ? tag.m_128457_("Scale") : 1.0F;
        // Example: a stored OffsetX of 3.0 and Scale of 2.0 come back as 1.0 and 1.5.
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
            // A stack with no tag at all is unclaimed.
            CompoundTag tag = stack.m_41783_();
            // Only a stored UUID under the key counts as an owner.
            return tag != null && tag.m_128403_(OWNER_KEY) ? tag.m_128342_(OWNER_KEY) : null;
        }

        public boolean isOwner(ItemStack stack, Player player) {
            UUID owner = getOwnerId(stack);
            // An unclaimed eye and a null player both give false, so an unclaimed eye has no owner
            // at all.
            return owner != null && player != null && owner.equals(player.m_20148_());
        }

        /**
         * Overwrites any earlier owner. The ticks below call this only for unclaimed eyes. The
         * stored name is a snapshot taken at claim time.
         */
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
            // Runs on the server only, so the owner tag and the effect are written by one side.
            if (level.m_5776_()) {
                return;
            }
            // The first wearer claims the eye. A claimed eye is never reassigned here, even when
            // someone else wears it.
            if (getOwnerId(stack) == null) {
                setOwner(stack, player);
            }
            MobEffectInstance sight = player.m_21124_(MobEffects.f_19611_);
            // Example: 220 ticks are granted and reapplied once fewer than 200 remain, so the
            // effect stays within 200..220. The null check covers a wearer without night vision.
            if (givesSight(stack) && (sight == null || sight.m_19557_() < SIGHT_TICKS - 20)) {
                // Amplifier 0, not ambient, no particles.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, SIGHT_TICKS, 0, false, false));
            }
        }

        /** The tick of an equipped eye that is not the active one: it is only claimed by its wearer. */
        public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
            // A passive eye never gives sight; it only gets claimed.
            if (!level.m_5776_() && getOwnerId(stack) == null) {
                setOwner(stack, player);
            }
        }

        /** The eye sheet is textures/<item id path>.png in the item's namespace. */
        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // An unregistered item gets a null texture. Example: the id quavivel:foo gives
            // quavivel:textures/foo.png.
            var key = ForgeRegistries.ITEMS.getKey(this);
            return key == null ? null : key.m_135827_() + ":textures/" + key.m_135815_() + ".png";
        }
    }

    /** Client models of the eye items. */
    public static final class ClientModel {
        private ClientModel() {
        }

        /**
         * The eye helmet, fitted snugly to the head: the eye plate (base face) on the front of the head with the
         * highlight plate (onface) over it, a forehead mark, and the horns of the Tenseigan chakra mode (the middle
         * horn sits on the hat and is drawn on its own).
         */
        @OnlyIn(Dist.CLIENT)
        public static class ModelHelmetSnug<T extends LivingEntity> extends HumanoidModel<T> {
            public final ModelPart baseFace;
            public final ModelPart onface;
            public final ModelPart forehead;
            public final ModelPart hornRight;
            public final ModelPart hornLeft;
            public final ModelPart hornMiddle;
            public boolean headHide;
            public boolean headwearHide;
            public boolean highlightHide;
            public boolean foreheadHide;

            public ModelHelmetSnug(ModelPart root) {
                super(root);
                // The face parts are children of the head, so they turn with it. horn_middle is
                // taken from the root, matching where createBodyLayer adds it. The names must
                // match that method's names.
                this.baseFace = f_102808_.m_171324_("base_face");
                this.onface = f_102808_.m_171324_("onface");
                this.forehead = f_102808_.m_171324_("forehead");
                this.hornRight = f_102808_.m_171324_("horn_right");
                this.hornLeft = f_102808_.m_171324_("horn_left");
                this.hornMiddle = root.m_171324_("horn_middle");
            }

            /** The humanoid mesh grown a little, plus the eye plates (pivot at the eyes' centre) and horns, on a 64x16 sheet. */
            public static LayerDefinition createBodyLayer() {
                // Inflating the mesh by 0.1 keeps the helmet just outside the head it covers.
                MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.1F), 0.0F);
                PartDefinition root = mesh.m_171576_();
                PartDefinition head = root.m_171597_("head");
                // The plates are flat 8x8 faces. z = -4.15 and -4.2 put them just in front of the
                // head's front face at -4, with onface nearer so it draws over base_face. A pivot
                // y of -4 is the point applyEyeCalibration places from.
                head.m_171599_("base_face", CubeListBuilder.m_171558_().m_171514_(8, 8).m_171481_(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 0.0F),
                        PartPose.m_171419_(0.0F, -4.0F, -4.15F));
                head.m_171599_("onface", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 0.0F),
                        PartPose.m_171419_(0.0F, -4.0F, -4.2F));
                head.m_171599_("forehead", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 0.0F),
                        PartPose.m_171419_(0.0F, -7.0F, -4.2F));
                // The horns tilt outward by 0.35 rad, the right one negative and the left one
                // positive.
                head.m_171599_("horn_right", CubeListBuilder.m_171558_().m_171514_(48, 0).m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                        PartPose.m_171423_(-3.0F, -8.0F, -2.0F, 0.0F, 0.0F, -0.35F));
                head.m_171599_("horn_left", CubeListBuilder.m_171558_().m_171514_(48, 0).m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                        PartPose.m_171423_(3.0F, -8.0F, -2.0F, 0.0F, 0.0F, 0.35F));
                // This horn sits on the root rather than the head, so it does not follow the
                // head's rotation.
                root.m_171599_("horn_middle", CubeListBuilder.m_171558_().m_171514_(56, 0).m_171481_(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                        PartPose.m_171419_(0.0F, -8.0F, -3.0F));
                // The UVs above must fit in 64x16. Example: horn_middle at u 56 with a 2x7x2 box
                // takes 2*(2+2)=8 columns (56..64) and 2+7=9 rows.
                return LayerDefinition.m_171565_(mesh, 64, 16);
            }

            /** Places the eye plates by the stack's calibration: offset in pixels from the eyes' centre, scaled about it. */
            public void applyEyeCalibration(ItemStack stack) {
                EyeCalibration calibration = getEyeCalibration(stack);
                // Both plates get the same placement, so the highlight stays aligned over the eye.
                for (ModelPart plate : new ModelPart[] {baseFace, onface}) {
                    // The position is assigned, not added, so calling this every frame does not
                    // drift. y starts from the -4 pivot set in createBodyLayer.
                    plate.f_104200_ = calibration.offsetX();
                    plate.f_104201_ = -4.0F + calibration.offsetY();
                    plate.f_233553_ = calibration.scale();
                    plate.f_233554_ = calibration.scale();
                }
            }

            /** Shows only what the slot wears, minus the parts the hide flags take away; the horns stay off. */
            public void prepareForSlot(EquipmentSlot slot) {
                // Every listed part is set on each call, so the flags from a previous slot never
                // carry over.
                m_8009_(false);
                boolean head = slot == EquipmentSlot.HEAD;
                f_102808_.f_104207_ = head && !headHide;
                f_102809_.f_104207_ = head && !headwearHide;
                // The base face ignores the hide flags and is off only outside the head slot.
                baseFace.f_104207_ = head;
                onface.f_104207_ = head && !highlightHide;
                forehead.f_104207_ = head && !foreheadHide;
                // The horns are always off here. Anything that draws them must turn them on after
                // this call.
                hornRight.f_104207_ = false;
                hornLeft.f_104207_ = false;
                hornMiddle.f_104207_ = false;
            }
        }
    }
}
