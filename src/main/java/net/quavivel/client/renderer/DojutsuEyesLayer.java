/*
 * Draws dojutsu eye textures on a player's head as an extra render layer, or replaces them with a
 * full Tenseigan chakra-mode head model. Each frame the entry point picks whose eyes to show and
 * takes the two eye stacks from DojutsuVisualCache, falling back to a Tenseigan worn in the head
 * slot. It then either renders the chakra-mode model, or draws each eye half and forehead mark as
 * textured quads attached to the head part. Glow passes go through EyeGlow, and during two named
 * genjutsu cinematics the Sharingan iris becomes a separate quad that fades in, spins about a
 * pivot and fades out, timed by NydoCinematicDirector. The only mutable state is a lazily built
 * head model that is reused across frames.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.quavivel.PlayerTracker;
import net.quavivel.client.DojutsuVisualCache;
import net.quavivel.client.cinematic.NydoCinematicActorRenderer;
import net.quavivel.client.cinematic.NydoCinematicDefinition;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.client.cinematic.NydoCinematicSceneActors;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemTenseigan;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class DojutsuEyesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Converts the pixel units used for every quad coordinate into model units (1/16), so x from
     * -4 to 4 spans the head's 8-pixel face.
     */
    private static final float MODEL_SCALE = 0.0625F;
    /**
     * Texel size of the eye sheet; u is divided by 64 and v by 16 to get texture coordinates, so
     * texel u 8 becomes 0.125 and v 16 becomes 1.0.
     */
    private static final float SHEET_WIDTH = 64.0F;
    private static final float SHEET_HEIGHT = 16.0F;
    private static final ResourceLocation TENSEIGAN_MODE_TEXTURE =
            new ResourceLocation("quavivel", "textures/tenseiganhelmet.png");
    private static final ResourceLocation SHARINGAN_LEFT_CINEMATIC =
            new ResourceLocation("quavivel", "genjutsu/sharingan_left");
    private static final ResourceLocation SHISUI_CINEMATIC =
            new ResourceLocation("quavivel", "genjutsu/shisui");
    /**
     * Built on first use by getTenseiganModeModel and then kept for the life of this layer, so the
     * model parts are created only once.
     */
    private TenseiganModeHeadModel<AbstractClientPlayer> tenseiganModeModel;

    public DojutsuEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    /**
     * Order matters here: the chakra-mode head replaces the eyes entirely and returns early,
     * otherwise both eye halves are drawn before both forehead marks, all sharing one pulsing glow
     * alpha.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.m_5833_()) {
            return;
        }

        // During a cinematic, NydoCinematicSceneActors may map the rendered entity to a source
        // player; the eyes then come from that source's cache, while the held item, cooldowns,
        // lighting and cinematic checks still use the rendered player.
        AbstractClientPlayer visualSource = player;
        Entity cinematicSource = NydoCinematicSceneActors.sourceOf(player);
        if (cinematicSource instanceof AbstractClientPlayer cinematicPlayer) {
            visualSource = cinematicPlayer;
        }

        DojutsuVisualCache.Snapshot snapshot = DojutsuVisualCache.get(visualSource);
        // Records whether the eyes came from the cache before the head-slot fallback replaces the
        // snapshot, because only cached eyes may trigger the chakra-mode head.
        boolean nativeEyeSnapshot = !snapshot.isEmpty();
        if (snapshot.isEmpty()) {
            snapshot = getFallbackPhysicalTenseiganSnapshot(visualSource);
            if (snapshot.isEmpty()) {
                return;
            }
        }

        ItemStack right = snapshot.eye(DojutsuSlotInventory.Eye.RIGHT);
        ItemStack left = snapshot.eye(DojutsuSlotInventory.Eye.LEFT);
        // The fallback path always passes f_41583_ here, so a Tenseigan found only in the head
        // slot is drawn as plain eyes and never as the chakra-mode model.
        ItemStack modeTenseigan = nativeEyeSnapshot
                ? getUsableTenseiganForChakraMode(player, right, left)
                : ItemStack.f_41583_;
        if (!modeTenseigan.m_41619_()) {
            renderTenseiganChakraModeHead(poseStack, bufferSource, player, modeTenseigan);
            return;
        }
        // With a base of 200 the alpha moves between 200 and 255; at the sine's midpoint t is 0.5,
        // giving round(200 + 55 × 0.5) = 228.
        int glowAlpha = EyeGlow.pulseAlpha(ageInTicks, 200);
        renderHalf(poseStack, bufferSource, packedLight, player, right, DojutsuSlotInventory.Eye.RIGHT, glowAlpha, partialTick);
        renderHalf(poseStack, bufferSource, packedLight, player, left, DojutsuSlotInventory.Eye.LEFT, glowAlpha, partialTick);
        renderForeheadMark(poseStack, bufferSource, packedLight, player, right, glowAlpha);
        renderForeheadMark(poseStack, bufferSource, packedLight, player, left, glowAlpha);
    }

    /**
     * Returns a snapshot with the head stack in both eye slots when it is a Tenseigan, otherwise
     * one holding two f_41583_ stacks, which the caller then tests with isEmpty and stops on.
     */
    private DojutsuVisualCache.Snapshot getFallbackPhysicalTenseiganSnapshot(AbstractClientPlayer player) {
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return head.m_41720_() instanceof ItemTenseigan.Base
                ? new DojutsuVisualCache.Snapshot(head, head, DojutsuSlotInventory.Eye.RIGHT)
                : new DojutsuVisualCache.Snapshot(ItemStack.f_41583_, ItemStack.f_41583_, DojutsuSlotInventory.Eye.RIGHT);
    }

    /**
     * Needs the rendered player's m_21205_ stack to be TENSEIGAN_CHAKRA_MODE and that item not
     * flagged by m_41519_ on m_36335_. If the head-slot stack already passes canUseChakraMode,
     * this returns f_41583_ and the layer draws no mode head; otherwise the right eye is checked
     * before the left.
     */
    private ItemStack getUsableTenseiganForChakraMode(AbstractClientPlayer player, ItemStack right, ItemStack left) {
        if (!player.m_21205_().m_150930_(ModItems.TENSEIGAN_CHAKRA_MODE.get())
                || player.m_36335_().m_41519_(ModItems.TENSEIGAN_CHAKRA_MODE.get())) {
            return ItemStack.f_41583_;
        }

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (ItemTenseigan.canUseChakraMode(head, player)) {
            return ItemStack.f_41583_;
        }
        if (ItemTenseigan.canUseChakraMode(right, player)) {
            return right;
        }
        if (ItemTenseigan.canUseChakraMode(left, player)) {
            return left;
        }
        return ItemStack.f_41583_;
    }

    private void renderTenseiganChakraModeHead(PoseStack poseStack, MultiBufferSource bufferSource,
                                               AbstractClientPlayer player, ItemStack tenseiganStack) {
        // m_102872_ is called on the parent model with the mode model before prepareTenseiganMode,
        // so the flags set by preparation are applied after whatever that call copies.
        TenseiganModeHeadModel<AbstractClientPlayer> model = getTenseiganModeModel();
        m_117386_().m_102872_(model);
        model.prepareTenseiganMode(tenseiganStack);
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(TENSEIGAN_MODE_TEXTURE));
        // 15728880 is the same packed light value EyeGlow uses for full light, so this head
        // ignores packedLight; the middle horn is drawn by a separate call into the same consumer.
        model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        model.renderMiddleHorn(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private TenseiganModeHeadModel<AbstractClientPlayer> getTenseiganModeModel() {
        if (tenseiganModeModel == null) {
            ModelPart root = ItemDojutsu.ClientModel.ModelHelmetSnug.createBodyLayer().m_171564_();
            tenseiganModeModel = new TenseiganModeHeadModel<>(root);
        }
        return tenseiganModeModel;
    }

    private void renderHalf(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                            AbstractClientPlayer player, ItemStack stack, DojutsuSlotInventory.Eye eye, int glowAlpha, float partialTick) {
        // Null, empty or non-ItemDojutsu stacks draw nothing for this half, so a snapshot with
        // only one eye renders just that side.
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemDojutsu.Base)) {
            return;
        }

        ResourceLocation texture = resolveTexture(player, stack);
        if (texture == null) {
            return;
        }

        ItemDojutsu.EyeCalibration calibration = ItemDojutsu.getEyeCalibration(stack);
        // The m_85836_ here is paired with the m_85849_ at the end of the method; every quad below
        // is placed relative to the head part applied by m_104299_.
        poseStack.m_85836_();
        m_117386_().f_102808_.m_104299_(poseStack);
        // Calibration offsets are in pixels and the y origin is -4, the top of the face; an
        // offsetY of 1 gives (-4 + 1) × 0.0625 = -0.1875.
        poseStack.m_252880_(calibration.offsetX() * MODEL_SCALE, (-4.0F + calibration.offsetY()) * MODEL_SCALE, 0.0F);
        poseStack.m_85841_(calibration.scale(), calibration.scale(), 1.0F);

        VertexConsumer baseConsumer = bufferSource.m_6299_(RenderType.m_110458_(texture));
        // The right eye covers x -4 to 0 and the left covers 0 to 4; each sheet region is split
        // the same way, taking the first 4 texels for the right eye and the next 4 for the left.
        float x1 = eye == DojutsuSlotInventory.Eye.RIGHT ? -4.0F : 0.0F;
        float x2 = eye == DojutsuSlotInventory.Eye.RIGHT ? 0.0F : 4.0F;
        float u1Base = eye == DojutsuSlotInventory.Eye.RIGHT ? 8.0F : 12.0F;
        float u2Base = eye == DojutsuSlotInventory.Eye.RIGHT ? 12.0F : 16.0F;
        float u1Overlay = eye == DojutsuSlotInventory.Eye.RIGHT ? 40.0F : 44.0F;
        float u2Overlay = eye == DojutsuSlotInventory.Eye.RIGHT ? 44.0F : 48.0F;
        float u1Highlight = eye == DojutsuSlotInventory.Eye.RIGHT ? 24.0F : 28.0F;
        float u2Highlight = eye == DojutsuSlotInventory.Eye.RIGHT ? 28.0F : 32.0F;

        // Layers sit at slightly different depths (base -4.18, overlay -4.215, highlight -4.245,
        // spinning iris -4.285) so that no two share a plane; all use full light instead of
        // packedLight.
        renderQuad(poseStack, baseConsumer, x1, x2, -4.0F, 4.0F, -4.18F, u1Base, u2Base, 8.0F, 16.0F, 15728880);
        if (shouldRenderOverlay(stack)) {
            VertexConsumer overlayConsumer = bufferSource.m_6299_(RenderType.m_234338_(texture));
            renderQuad(poseStack, overlayConsumer, x1, x2, -4.0F, 4.0F, -4.215F, u1Overlay, u2Overlay, 8.0F, 16.0F, 15728880);
        }
        if (shouldRenderHighlight(player, stack)) {
            CinematicIrisSpin irisSpin = cinematicIrisSpin(player, stack, partialTick);
            // The static iris fades out as the spinning one fades in: with a glow alpha of 228 and
            // a visibility of 0.5, it drops to round(228 × 0.5) = 114, and at full visibility it
            // is skipped.
            int staticIrisAlpha = Math.round(glowAlpha * (1.0F - irisSpin.visibility));
            if (staticIrisAlpha > 0) {
                EyeGlow.glowQuad(poseStack, bufferSource, texture, x1, x2, -4.0F, 4.0F, -4.245F,
                        u1Highlight, u2Highlight, 0.0F, 8.0F, SHEET_WIDTH, SHEET_HEIGHT, staticIrisAlpha);
            }
            // Matches the cutoff in cinematicIrisSpin, below which NONE is returned.
            if (irisSpin.visibility > 0.002F) {
                renderRotatingSeparatedIris(poseStack, bufferSource, texture, eye,
                        u1Highlight, u2Highlight, irisSpin);
            }
        }
        poseStack.m_85849_();
    }

    /**
     * Returns NONE unless a non-blinded Sharingan is worn, the active cinematic is one of the two
     * supported ids, the rendered player is the caster or its proxy, and either a staged actor is
     * being drawn or the player is a proxy.
     */
    private static CinematicIrisSpin cinematicIrisSpin(AbstractClientPlayer player,
                                                       ItemStack stack,
                                                       float partialTick) {
        if (!(stack.m_41720_() instanceof ItemSharingan.Base)
                || ItemSharingan.isBlinded(stack)) {
            return CinematicIrisSpin.NONE;
        }
        NydoCinematicDirector director = NydoCinematicDirector.get();
        NydoCinematicDefinition definition = director.definition();
        Entity casterEntity =
                director.resolveActor(NydoCinematicDefinition.ActorRole.CASTER);
        AbstractClientPlayer caster = casterEntity instanceof AbstractClientPlayer resolved
                ? resolved : null;
        boolean presentedCaster = caster == player
                || NydoCinematicSceneActors.isProxyOf(player, caster);
        boolean supportedScene = definition != null
                && (SHARINGAN_LEFT_CINEMATIC.equals(definition.id)
                || SHISUI_CINEMATIC.equals(definition.id));
        if (!supportedScene || !presentedCaster
                || (!NydoCinematicActorRenderer.isRenderingStagedActor()
                && !NydoCinematicSceneActors.isProxy(player))) {
            // The spin only applies to the caster while a supported scene stages them.
            return CinematicIrisSpin.NONE;
        }

        // For the Sharingan scene, the iris fades in between 14 and 18 and out between 55 and 61,
        // so at time 16 the visibility is smoothstep 0.5 × 1 = 0.5. The Shisui scene has two
        // windows, 2 to 48 and 326 to 360, combined with max.
        float time = (float) director.elapsed(partialTick);
        boolean shisui = SHISUI_CINEMATIC.equals(definition.id);
        float visibility = shisui
                ? Math.max(
                smoothstep(2.0F, 7.0F, time) * (1.0F - smoothstep(40.0F, 48.0F, time)),
                smoothstep(326.0F, 332.0F, time) * (1.0F - smoothstep(354.0F, 360.0F, time)))
                : smoothstep(14.0F, 18.0F, time) * (1.0F - smoothstep(55.0F, 61.0F, time));
        if (visibility <= 0.002F) {
            return CinematicIrisSpin.NONE;
        }
        // The angle eases from 0 to 10π (five turns) across 14 to 55, or for Shisui to 8π (four
        // turns) in each window; time 100 decides which Shisui window's ramp applies.
        double angle = shisui
                ? (time < 100.0F
                ? smoothstep(2.0F, 42.0F, time)
                : smoothstep(326.0F, 352.0F, time)) * Math.PI * 8.0
                : smoothstep(14.0F, 55.0F, time) * Math.PI * 10.0;
        return new CinematicIrisSpin(visibility, angle);
    }

    private static void renderRotatingSeparatedIris(PoseStack poseStack,
                                                    MultiBufferSource bufferSource,
                                                    ResourceLocation texture,
                                                    DojutsuSlotInventory.Eye eye,
                                                    float u1,
                                                    float u2,
                                                    CinematicIrisSpin spin) {
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_234338_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The pivot sits at the centre of each half's x range, at y 1.28125 inside the 8-pixel
        // span; the quad uses the highlight texels with v running from 0 to 8.
        float pivotX = eye == DojutsuSlotInventory.Eye.RIGHT ? -2.0F : 2.0F;
        float pivotY = 1.28125F;
        float x1 = eye == DojutsuSlotInventory.Eye.RIGHT ? -4.0F : 0.0F;
        float x2 = eye == DojutsuSlotInventory.Eye.RIGHT ? 0.0F : 4.0F;
        float cosine = (float) Math.cos(spin.angle);
        float sine = (float) Math.sin(spin.angle);
        // Alpha follows visibility alone, not the pulsing glow, so at visibility 0.5 every vertex
        // gets round(127.5) = 128.
        int alpha = Math.round(255.0F * spin.visibility);

        rotatedIrisVertex(consumer, matrix, normal, x1, 4.0F, -4.285F, u1, 8.0F,
                pivotX, pivotY, cosine, sine, alpha);
        rotatedIrisVertex(consumer, matrix, normal, x2, 4.0F, -4.285F, u2, 8.0F,
                pivotX, pivotY, cosine, sine, alpha);
        rotatedIrisVertex(consumer, matrix, normal, x2, -4.0F, -4.285F, u2, 0.0F,
                pivotX, pivotY, cosine, sine, alpha);
        rotatedIrisVertex(consumer, matrix, normal, x1, -4.0F, -4.285F, u1, 0.0F,
                pivotX, pivotY, cosine, sine, alpha);
    }

    /**
     * Rotates a corner about the pivot using the standard 2D rotation before emitting it. For the
     * right eye's (-4, 4) corner at a quarter turn, dx is -2 and dy is 2.71875, giving (-4.71875,
     * -0.71875).
     */
    private static void rotatedIrisVertex(VertexConsumer consumer,
                                          Matrix4f matrix,
                                          Matrix3f normal,
                                          float x,
                                          float y,
                                          float z,
                                          float u,
                                          float v,
                                          float pivotX,
                                          float pivotY,
                                          float cosine,
                                          float sine,
                                          int alpha) {
        float dx = x - pivotX;
        float dy = y - pivotY;
        float rotatedX = pivotX + dx * cosine - dy * sine;
        float rotatedY = pivotY + dx * sine + dy * cosine;
        vertex(consumer, matrix, normal, rotatedX, rotatedY, z, u, v,
                15728880, alpha);
    }

    /**
     * Visibility is a product or maximum of smoothstep values, so it stays in 0 to 1; angle is in
     * radians. NONE has zero visibility, so renderHalf draws the static iris at full glow alpha.
     */
    private record CinematicIrisSpin(float visibility, double angle) {
        private static final CinematicIrisSpin NONE = new CinematicIrisSpin(0.0F, 0.0D);
    }

    /**
     * Clamps the position between the edges to 0 to 1 and applies the cubic t²(3 - 2t); equal
     * edges are kept from dividing by zero by the 0.0001 floor. For example, smoothstep(2, 7, 4.5)
     * gives t = 0.5 and a result of 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float t = Math.max(0.0F, Math.min(1.0F,
                (value - edge0) / Math.max(0.0001F, edge1 - edge0)));
        return t * t * (3.0F - 2.0F * t);
    }

    private void renderForeheadMark(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                    AbstractClientPlayer player, ItemStack stack, int glowAlpha) {
        // The mark needs either Rinnesharingan flag on the stack and a ninja level of at least
        // 180; it is drawn with the eye's own texture from the 4×4 texel corner at u 0 to 4, v 0
        // to 4.
        if (stack == null || stack.m_41619_() || !shouldRenderForeheadMark(player, stack)) {
            return;
        }

        ResourceLocation texture = resolveTexture(player, stack);
        if (texture == null) {
            return;
        }

        poseStack.m_85836_();
        m_117386_().f_102808_.m_104299_(poseStack);
        EyeGlow.glowQuad(poseStack, bufferSource, texture, -1.94F, 2.06F, -6.62F, -2.62F, -4.225F,
                0.0F, 4.0F, 0.0F, 4.0F, SHEET_WIDTH, SHEET_HEIGHT, glowAlpha);
        poseStack.m_85849_();
    }

    /**
     * Only ArmorItem stacks yield a texture, taken from getArmorTexture for the head slot with a
     * null type; a null or blank string returns null, and every caller then skips drawing.
     */
    private static ResourceLocation resolveTexture(AbstractClientPlayer player, ItemStack stack) {
        if (!(stack.m_41720_() instanceof ArmorItem armor)) {
            return null;
        }
        String texture = armor.getArmorTexture(stack, player, EquipmentSlot.HEAD, null);
        if (texture == null || texture.isBlank()) {
            return null;
        }
        return new ResourceLocation(texture);
    }

    /**
     * A Tenseigan never gets the overlay and a Ketsuryugan gets it only while its eyes are
     * bleeding; every other dojutsu always gets it.
     */
    private static boolean shouldRenderOverlay(ItemStack stack) {
        if (stack.m_41720_() instanceof ItemTenseigan.Base) {
            return false;
        }
        if (stack.m_41720_() instanceof ItemKetsuryugan.Base) {
            return ItemKetsuryugan.isEyesBleeding(stack);
        }
        return true;
    }

    /**
     * A Byakugan glows only when the persistent flag "byakugan_activated" is set or m_20202_ is an
     * EntityHakkeshoKeiten.EC; a Sharingan glows unless blinded; all other eyes always glow.
     */
    private static boolean shouldRenderHighlight(AbstractClientPlayer player, ItemStack stack) {
        if (stack.m_41720_() instanceof ItemByakugan.Base) {
            return player.getPersistentData().m_128471_("byakugan_activated")
                    || player.m_20202_() instanceof EntityHakkeshoKeiten.EC;
        }
        if (stack.m_41720_() instanceof ItemSharingan.Base) {
            return !ItemSharingan.isBlinded(stack);
        }
        return true;
    }

    private static boolean shouldRenderForeheadMark(AbstractClientPlayer player, ItemStack stack) {
        boolean activated = ItemRinnegan.isRinnesharinganActivated(stack)
                || ItemByakugan.isRinnesharinganActivated(stack);
        return activated && PlayerTracker.getNinjaLevel(player) >= 180.0D;
    }

    private static void renderQuad(PoseStack poseStack, VertexConsumer consumer,
                                   float x1, float x2, float y1, float y2, float z,
                                   float u1, float u2, float v1, float v2, int light) {
        // Defaults to fully opaque vertices.
        renderQuad(poseStack, consumer, x1, x2, y1, y2, z, u1, u2, v1, v2, light, 255);
    }

    private static void renderQuad(PoseStack poseStack, VertexConsumer consumer,
                                   float x1, float x2, float y1, float y2, float z,
                                   float u1, float u2, float v1, float v2, int light, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Out-of-range alpha is clamped, so 300 becomes 255 and -5 becomes 0.
        int safeAlpha = Math.max(0, Math.min(255, alpha));

        // Corners are emitted as (x1, y2), (x2, y2), (x2, y1), (x1, y1), the same order EyeGlow
        // uses, so both kinds of quad face the same way.
        vertex(consumer, matrix, normal, x1, y2, z, u1, v2, light, safeAlpha);
        vertex(consumer, matrix, normal, x2, y2, z, u2, v2, light, safeAlpha);
        vertex(consumer, matrix, normal, x2, y1, z, u2, v1, light, safeAlpha);
        vertex(consumer, matrix, normal, x1, y1, z, u1, v1, light, safeAlpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, int light, int alpha) {
        // Positions are scaled by MODEL_SCALE here, and texel u and v are divided by the sheet
        // size here rather than by the caller; the normal points along negative z.
        consumer.m_252986_(matrix, x * MODEL_SCALE, y * MODEL_SCALE, z * MODEL_SCALE)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u / SHEET_WIDTH, v / SHEET_HEIGHT)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }

    /**
     * A snug helmet model turned into the chakra-mode head, with only its visibility flags
     * changed.
     */
    private static class TenseiganModeHeadModel<T extends AbstractClientPlayer>
            extends ItemDojutsu.ClientModel.ModelHelmetSnug<T> {

        private TenseiganModeHeadModel(ModelPart root) {
            super(root);
        }

        /**
         * The hide flags are set before prepareForSlot, and the f_104207_ assignments come after
         * it, so they override whatever prepareForSlot sets for those parts. Calibration is
         * applied with f_41583_ rather than the given stack.
         */
        private void prepareTenseiganMode(ItemStack stack) {
            applyEyeCalibration(ItemStack.f_41583_);
            headHide = false;
            headwearHide = true;
            highlightHide = false;
            foreheadHide = true;
            prepareForSlot(EquipmentSlot.HEAD);
            baseFace.f_104207_ = true;
            onface.f_104207_ = true;
            hornRight.f_104207_ = true;
            hornLeft.f_104207_ = true;
            hornMiddle.f_104207_ = true;
        }

        /**
         * Skipped when hornMiddle is not shown; prepareTenseiganMode turns it on, so in this layer
         * it is always drawn, positioned by f_102809_ within its own m_85836_ and m_85849_ pair.
         */
        private void renderMiddleHorn(PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                      int packedOverlay, float red, float green, float blue, float alpha) {
            if (!hornMiddle.f_104207_) {
                return;
            }
            poseStack.m_85836_();
            f_102809_.m_104299_(poseStack);
            hornMiddle.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
        }
    }
}
