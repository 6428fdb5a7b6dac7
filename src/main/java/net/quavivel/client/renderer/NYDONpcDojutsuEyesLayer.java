/*
 * Draws dojutsu eye textures on the ninja mob model's head, but only for entities that implement
 * the NPC dojutsu host interface and have its visual switched on. For each eye, right then left,
 * the host supplies an item stack. The armor texture path of that stack is resolved and up to
 * three flat quads are drawn just in front of the face: a base layer, an optional overlay and an
 * optional pulsing glow. The quads follow the head's transform, are shifted and scaled by the
 * stack's eye calibration, and sample a 64x16 sheet where each eye takes a 4-pixel-wide column
 * inside each layer's 8-pixel block.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemTenseigan;
import net.quavivel.npc.NYDONpcDojutsuHost;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class NYDONpcDojutsuEyesLayer<T extends EntityNinjaMob.Base> extends RenderLayer<T, ModelNinja<T>> {

    /**
     * Converts model pixels to block units (1/16), so an x of -4 pixels becomes -0.25.
     */
    private static final float MODEL_SCALE = 0.0625F;

    /**
     * Pixel u coordinates are divided by this, so u 40 becomes 0.625 on the sheet.
     */
    private static final float SHEET_WIDTH = 64.0F;

    /**
     * Pixel v coordinates are divided by this, so the rows 8..16 map to 0.5..1.0.
     */
    private static final float SHEET_HEIGHT = 16.0F;

    public NYDONpcDojutsuEyesLayer(RenderLayerParent<T, ModelNinja<T>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            T entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // Entities that don't implement the host interface carry no dojutsu, so the layer draws
        // nothing for them.
        if (!(entity instanceof NYDONpcDojutsuHost host)) {
            return;
        }
        if (!host.nydoNpcDojutsuVisualEnabled()) {
            return;
        }

        // Each renderEye call pushes and pops its own pose, so one eye's transforms never leak
        // into the other's.
        this.renderEye(
                poseStack,
                buffers,
                entity,
                host.nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye.RIGHT),
                DojutsuSlotInventory.Eye.RIGHT,
                ageInTicks
        );
        this.renderEye(
                poseStack,
                buffers,
                entity,
                host.nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye.LEFT),
                DojutsuSlotInventory.Eye.LEFT,
                ageInTicks
        );
    }

    private void renderEye(
            PoseStack poseStack,
            MultiBufferSource buffers,
            T entity,
            ItemStack stack,
            DojutsuSlotInventory.Eye eye,
            float ageInTicks
    ) {
        // The stack must be non-empty and its item must be both a dojutsu and an armor item; the
        // armor cast is what supplies the texture path.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemDojutsu.Base) || !(stack.m_41720_() instanceof ArmorItem armor)) {
            return;
        }

        // The path is asked for as if the stack were worn in the head slot.
        String texturePath = armor.getArmorTexture(stack, entity, EquipmentSlot.HEAD, null);
        if (texturePath == null || texturePath.isBlank()) {
            return;
        }

        ResourceLocation texture;
        // A malformed path makes the ResourceLocation constructor throw; catching it skips this
        // eye rather than breaking the whole render pass.
        try {
            texture = new ResourceLocation(texturePath);
        } catch (RuntimeException exception) {
            return;
        }

        ItemDojutsu.EyeCalibration calibration = ItemDojutsu.getEyeCalibration(stack);

        // Matched by the pop at the end of this method, so the head and calibration transforms
        // stay local to this eye.
        poseStack.m_85836_();
        // Applies the head part's transform, so the eye quads turn and tilt with the head.
        this.m_117386_().f_102808_.m_104299_(poseStack);
        // The base offset is 4 pixels along -Y plus the calibration; for example, offsetY 1 and
        // offsetX 0 give a Y shift of (-4 + 1) * 0.0625 = -0.1875.
        poseStack.m_252880_(
                calibration.offsetX() * MODEL_SCALE,
                (-4.0F + calibration.offsetY()) * MODEL_SCALE,
                0.0F
        );
        // Only X and Y are scaled, so the small depth gaps between the layers stay the same.
        poseStack.m_85841_(calibration.scale(), calibration.scale(), 1.0F);

        // The right eye covers model x -4..0 and the left eye 0..4, which together span the
        // 8-pixel-wide face.
        float x1 = eye == DojutsuSlotInventory.Eye.RIGHT ? -4.0F : 0.0F;
        float x2 = eye == DojutsuSlotInventory.Eye.RIGHT ? 0.0F : 4.0F;

        // Each layer has an 8-pixel block on the sheet, with the right eye in its first 4 pixels
        // and the left eye in the next 4: base at u 8..16, highlight at 24..32, overlay at 40..48.
        float u1Base = eye == DojutsuSlotInventory.Eye.RIGHT ? 8.0F : 12.0F;
        float u2Base = eye == DojutsuSlotInventory.Eye.RIGHT ? 12.0F : 16.0F;

        float u1Overlay = eye == DojutsuSlotInventory.Eye.RIGHT ? 40.0F : 44.0F;
        float u2Overlay = eye == DojutsuSlotInventory.Eye.RIGHT ? 44.0F : 48.0F;

        float u1Highlight = eye == DojutsuSlotInventory.Eye.RIGHT ? 24.0F : 28.0F;
        float u2Highlight = eye == DojutsuSlotInventory.Eye.RIGHT ? 28.0F : 32.0F;

        VertexConsumer baseConsumer = buffers.m_6299_(RenderType.m_110458_(texture));
        // The base quad sits at z -4.18 and samples the lower rows, v 8..16.
        renderQuad(poseStack, baseConsumer, x1, x2, -4.0F, 4.0F, -4.18F, u1Base, u2Base, 8.0F, 16.0F);

        if (shouldRenderOverlay(stack)) {
            VertexConsumer overlayConsumer = buffers.m_6299_(RenderType.m_234338_(texture));
            // At z -4.215 this quad lies slightly in front of the base, so it draws over it
            // without fighting for depth.
            renderQuad(poseStack, overlayConsumer, x1, x2, -4.0F, 4.0F, -4.215F, u1Overlay, u2Overlay, 8.0F, 16.0F);
        }

        if (shouldRenderHighlight(stack)) {
            // The glow is the outermost layer at z -4.245, uses the upper rows v 0..8, and takes
            // its alpha from a pulse driven by ageInTicks.
            EyeGlow.glowQuad(poseStack, buffers, texture, x1, x2, -4.0F, 4.0F, -4.245F,
                u1Highlight, u2Highlight, 0.0F, 8.0F, SHEET_WIDTH, SHEET_HEIGHT,
                EyeGlow.pulseAlpha(ageInTicks, 0xC8));
        }

        poseStack.m_85849_();
    }

    /**
     * Tenseigan stacks never get the overlay, Ketsuryugan stacks get it only while the eyes are
     * bleeding, and every other dojutsu always gets it.
     */
    private static boolean shouldRenderOverlay(ItemStack stack) {
        if (stack.m_41720_() instanceof ItemTenseigan.Base) {
            return false;
        }
        return !(stack.m_41720_() instanceof ItemKetsuryugan.Base) || ItemKetsuryugan.isEyesBleeding(stack);
    }

    /**
     * The highlight is skipped only for a Sharingan stack that is blinded.
     */
    private static boolean shouldRenderHighlight(ItemStack stack) {
        return !(stack.m_41720_() instanceof ItemSharingan.Base) || !ItemSharingan.isBlinded(stack);
    }

    /**
     * Draws one textured quad from pixel coordinates; vertex applies the scaling to block units
     * and to sheet UVs.
     */
    private static void renderQuad(
            PoseStack poseStack,
            VertexConsumer consumer,
            float x1,
            float x2,
            float y1,
            float y2,
            float z,
            float u1,
            float u2,
            float v1,
            float v2
    ) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The corners go (x1,y2), (x2,y2), (x2,y1), (x1,y1) around the quad, with each UV corner
        // matched to its position corner.
        vertex(consumer, matrix, normal, x1, y2, z, u1, v2);
        vertex(consumer, matrix, normal, x2, y2, z, u2, v2);
        vertex(consumer, matrix, normal, x2, y1, z, u2, v1);
        vertex(consumer, matrix, normal, x1, y1, z, u1, v1);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v
    ) {
        // Vertex colour is opaque white and the light value is full brightness, so the eyes ignore
        // the packedLight given to the layer; the normal points along -Z, out of the face.
        consumer.m_252986_(matrix, x * MODEL_SCALE, y * MODEL_SCALE, z * MODEL_SCALE)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u / SHEET_WIDTH, v / SHEET_HEIGHT)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, 0.0F, 0.0F, -1.0F)
            .m_5752_();
    }
}
