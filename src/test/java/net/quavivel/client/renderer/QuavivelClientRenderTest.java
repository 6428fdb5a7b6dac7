/*
 * Draws single frames through the booted host and checks which render types Quavivel's renderers
 * request, and how many vertices each gets, for the player and NPC eye layers, the three Susanoo
 * GeckoLib models and the projectiles. setUp puts the camera in first person and copies the
 * player's dojutsu slot data. tearDown removes every entity that spawn recorded, empties the main
 * hand, writes the copy back and ticks, so each test starts from the same player state. Eye
 * changes go through equipEyes and clearEyes, which sync the visual data and tick before the next
 * frame is drawn. frame() draws once and returns that frame's batch keyed by RenderType, and
 * vertices and requested pick entries out of it by the render type's string form.
 */
package net.quavivel.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;


/** Quavivel's client renderers as the running host draws them: one frame into the stand-in buffers per check. */
class QuavivelClientRenderTest {
    /**
     * Expected raw int bits of the float at index 9 of every vertex drawn with a sharingan_helmet
     * texture.
     */
    private static final int FULL_BRIGHT = 15728880;
    private Main game;
    private Minecraft client;
    /**
     * Every entity a test adds to the client level, including the hand-built ninja, so tearDown
     * can call m_146870_ on each of them.
     */
    private final List<Entity> spawned = new ArrayList<>();
    /**
     * Copy taken in setUp and written back in tearDown, so eye slots a test fills do not carry
     * into the next test.
     */
    private net.minecraft.nbt.CompoundTag dojutsuBefore;

    @BeforeEach
    void setUp() {
        game = HostBoot.game();
        client = game.client;
        client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The copy is taken after the camera is reset and before any test touches the eye slots.
        dojutsuBefore = DojutsuSlotInventory.copyData(game.player);
    }

    @AfterEach
    void tearDown() {
        // m_146870_ is the same call the tests use to take an entity out of the frame, so no
        // spawned mob shows up in a later test's counts.
        spawned.forEach(Entity::m_146870_);
        client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The Tenseigan case puts the chakra-mode item in the main hand, and this empties it
        // again.
        client.f_91074_.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The data is restored first and then synced to the player's own client view, and the tick
        // lets that sync arrive before the next test draws.
        DojutsuSlotInventory.replaceData(game.player, dojutsuBefore);
        DojutsuSlotInventory.syncVisualTo(game.player, game.player);
        game.tick();
    }

    /**
     * Creates the entity for the client level at height 0 and adds it there, so it is drawn by the
     * next frame() without any server round trip.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(client.f_91073_);
        entity.m_6034_(x, 0.0D, z);
        client.f_91073_.m_7967_(entity);
        spawned.add(entity);
        return entity;
    }

    /**
     * Only the render types drawn in this one renderFrame call are in the returned map, so counts
     * never add up across frames.
     */
    private Map<RenderType, BufferBuilder.RenderedBuffer> frame() {
        client.renderFrame();
        return client.m_91269_().m_110104_().lastBatch();
    }

    /** Vertices drawn this frame into render types whose description holds both parts. */
    private static int vertices(Map<RenderType, BufferBuilder.RenderedBuffer> frame, String type, String texture) {
        // Keys are matched on the prefix "RenderType[" + type + ":". The colon keeps
        // "entity_translucent" from also matching "entity_translucent_emissive". The sum is 0 when
        // nothing matches.
        return frame.entrySet().stream().filter(e -> e.getKey().toString().startsWith("RenderType[" + type + ":")
                && e.getKey().toString().contains(texture)).mapToInt(e -> e.getValue().vertexCount()).sum();
    }

    /**
     * True as soon as a matching render type is in the batch, whatever its vertex count, so a test
     * can check that a layer was asked for without counting its quads.
     */
    private static boolean requested(Map<RenderType, BufferBuilder.RenderedBuffer> frame, String type, String texture) {
        return frame.keySet().stream().anyMatch(t -> t.toString().startsWith("RenderType[" + type + ":")
                && t.toString().contains(texture));
    }

    /**
     * Slots are switched on before the insert, and both eyes point at the one slot that insert
     * returns. The sync and tick must come before frame(), or the frame would still show the old
     * eyes.
     */
    private void equipEyes(Item item) {
        DojutsuSlotInventory.setEnabled(game.player, true);
        int slot = DojutsuSlotInventory.insert(game.player, new ItemStack(item), false);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.LEFT, slot);
        DojutsuSlotInventory.setEyeSlot(game.player, DojutsuSlotInventory.Eye.RIGHT, slot);
        DojutsuSlotInventory.syncVisualTo(game.player, game.player);
        game.tick();
    }

    /**
     * Only the eye assignments are cleared. The synced state is then drawn as "no eyes", which is
     * what the first assertion of the player test relies on.
     */
    private void clearEyes() {
        DojutsuSlotInventory.clearEyeForNormalWheel(game.player, DojutsuSlotInventory.Eye.LEFT);
        DojutsuSlotInventory.clearEyeForNormalWheel(game.player, DojutsuSlotInventory.Eye.RIGHT);
        DojutsuSlotInventory.syncVisualTo(game.player, game.player);
        game.tick();
    }

    @Test
    void playerEyeLayerDrawsSyncedEyesFullBright() {
        // In first person the player's own model is not drawn, so the eye layer only shows from
        // behind.
        client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        clearEyes();
        // Baseline: with the eyes cleared, no eye quads are requested at all.
        assertFalse(requested(frame(), "entity_cutout_no_cull", "sharingan_helmet"), "no eyes, nothing drawn");

        equipEyes(ModItems.SHARINGAN_HELMET.get());
        var drawn = frame();
        // Base quad per eye, the overlay quad per eye plus EyeGlow's first pass, and EyeGlow's eyes pass.
        assertEquals(8, vertices(drawn, "entity_cutout_no_cull", "sharingan_helmet"));
        // Two passes of one 4-vertex quad per eye: 2 × 2 × 4 = 16, against 2 × 4 = 8 for each
        // single-pass type.
        assertEquals(16, vertices(drawn, "entity_translucent_emissive", "sharingan_helmet"));
        assertEquals(8, vertices(drawn, "eyes", "sharingan_helmet"));
        // Every vertex of any render type naming sharingan_helmet is checked, whichever of the
        // three passes drew it.
        drawn.forEach((type, buffer) -> {
            if (type.toString().contains("sharingan_helmet")) {
                buffer.vertices().forEach(v -> assertEquals(FULL_BRIGHT, Float.floatToRawIntBits(v[9])));
            }
        });
        // Cleared before the next eye is equipped, so only one eye item's textures show in each
        // frame.
        clearEyes();

        // An active Byakugan shows its highlight too: the server's flag reaches the client with the eyes.
        equipEyes(ModItems.BYAKUGAN_HELMET.get());
        // Only the eyes pass is counted here; its 8 vertices are one quad for each of the two
        // eyes.
        assertEquals(8, vertices(frame(), "eyes", "byakugan_helmet"));
        clearEyes();

        // Tenseigan with the chakra-mode item in hand: the head model instead of eye quads.
        equipEyes(ModItems.TENSEIGAN_HELMET.get());
        // The chakra-mode item in the main hand switches the layer from the eye quads to the head
        // model.
        client.f_91074_.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.TENSEIGAN_CHAKRA_MODE.get()));
        drawn = frame();
        // The head model's texture is matched as "tenseiganhelmet", while the eye quads would use
        // "tenseigan_helmet", so the two checks cannot match the same render type.
        assertTrue(requested(drawn, "entity_translucent", "tenseiganhelmet"));
        assertEquals(0, vertices(drawn, "entity_cutout_no_cull", "tenseigan_helmet"));
        clearEyes();
    }

    @Test
    void npcEyeLayerDrawsOnlyForDojutsuHosts() {
        // A ninja spawned through its type, wearing the Sharingan on its head, draws the same
        // eight-vertex base and eyes passes as the player.
        EntityNinjaMob.Base carrier = spawn(ModEntities.NINJA.get(), 3.0D, 3.0D);
        carrier.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        var drawn = frame();
        assertEquals(8, vertices(drawn, "entity_cutout_no_cull", "sharingan_helmet"));
        assertEquals(8, vertices(drawn, "eyes", "sharingan_helmet"));

        // The carrier is removed first, so the next frame cannot count its quads.
        carrier.m_146870_();
        // Built with the Base constructor rather than the type's factory. As the assertion message
        // says, it lacks the host interface, so the same helmet in the same spot draws no eyes.
        EntityNinjaMob.Base plain = new EntityNinjaMob.Base(ModEntities.NINJA.get(), client.f_91073_);
        plain.m_6034_(3.0D, 0.0D, 3.0D);
        plain.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.SHARINGAN_HELMET.get()));
        client.f_91073_.m_7967_(plain);
        // Added by hand because spawn() is bypassed, so tearDown still removes it.
        spawned.add(plain);
        assertFalse(requested(frame(), "entity_cutout_no_cull", "sharingan_helmet"), "no host interface, no eyes");
    }

    @SuppressWarnings("unchecked")
    @Test
    void susanooRenderersPoseBonesAndScaleGlowByImpact() throws ReflectiveOperationException {
        EntitySusanooSkeleton.EntityCustom cage = spawn(ModEntities.SUSANOO_SKELETON.get(), 0.0D, 8.0D);
        // With f_20883_ and f_20884_ at 0 and f_20885_ at 30, the head bone's Y rotation is
        // expected to be 30° in radians, about 0.5236.
        cage.f_20883_ = 0.0F;
        cage.f_20884_ = 0.0F;
        cage.f_20885_ = 30.0F;
        var drawn = frame();
        // The dispatcher returns a general renderer, so the cast needs the unchecked suppression
        // on this method.
        GeoEntityRenderer<EntitySusanooSkeleton.EntityCustom> renderer =
                (GeoEntityRenderer<EntitySusanooSkeleton.EntityCustom>) client.m_91290_().m_114382_(cage);
        GeoBone head = renderer.getGeoModel().getBone("bipedHead").orElseThrow();
        assertEquals(Math.toRadians(30.0D), head.getRotY(), 1.0E-4D);
        assertFalse(renderer.getGeoModel().getBone("bipedRightLeg").isPresent(), "phase one is the legless cage");
        // The emissive body pass is matched on the full texture path and the additive glow pass on
        // the file name only.
        assertTrue(requested(drawn, "entity_translucent_emissive", "textures/entity/susanoo_cage.png"));
        assertTrue(requested(drawn, "quavivel_additive_entity", "susanoo_cage.png"));
        // Without an impact the glow pass is 1.035 times the body; a fresh impact grows it to 1.07.
        assertEquals(1.035F, head.getModelSpaceMatrix().getScale(new Vector3f()).x, 1.0E-4F);
        GeoBone body = renderer.getGeoModel().getBone("bipedBody").orElseThrow();
        // The body's translation is taken before any impact, as the base for the pivot check
        // further down.
        float bodyY = body.getModelSpaceMatrix().m31();
        // PHASE_ONE_IMPACT_TICK is private and static, so it is read with reflection and get(null)
        // and then cast to its accessor type.
        Field impact = EntitySusanooSkeleton.EntityCustom.class.getDeclaredField("PHASE_ONE_IMPACT_TICK");
        impact.setAccessible(true);
        // Stores the level's game time minus one as the impact tick, which makes a one-tick-old
        // impact. The game time is a long, and the cast to int truncates it.
        cage.m_20088_().m_135381_((EntityDataAccessor<Integer>) impact.get(null), (int) client.f_91073_.m_46467_() - 1);
        frame();
        float glow = cage.getSusanooImpactGlow(1.0F);
        // The glow is read at partial tick 1.0 to match the frame. With glow 1 the scale is 1.035
        // + 0.035 = 1.07, and with glow 0.5 it is 1.0525.
        assertEquals(1.035F + glow * 0.035F, head.getModelSpaceMatrix().getScale(new Vector3f()).x, 1.0E-4F);
        // The glow shell grows about the cage's own origin: only the body's 1.5-block pivot is scaled.
        assertEquals(bodyY + glow * 0.035F * 1.5F, body.getModelSpaceMatrix().m31(), 1.0E-4F);

        // The clothed Susanoo is spawned before the cage is removed, and the next frame then draws
        // only the clothed one.
        EntitySusanooClothed.EntityCustom clothed = spawn(ModEntities.SUSANOO_CLOTHED.get(), 8.0D, 0.0D);
        cage.m_146870_();
        frame();
        var clothedModel = ((GeoEntityRenderer<EntitySusanooClothed.EntityCustom>) client.m_91290_().m_114382_(clothed))
                .getGeoModel();
        // The legs bone and the sword's hidden flag follow the entity's own hasLegs and
        // shouldShowSword, whatever values those return.
        assertEquals(clothed.hasLegs(), clothedModel.getBone("bipedRightLeg").isPresent());
        assertEquals(!clothed.shouldShowSword(), clothedModel.getBone("sword").orElseThrow().isHidden());

        EntitySusanooWinged.EntityCustom winged = spawn(ModEntities.SUSANOO_WINGED.get(), -8.0D, 0.0D);
        clothed.m_146870_();
        frame();
        var wingedModel = ((GeoEntityRenderer<EntitySusanooWinged.EntityCustom>) client.m_91290_().m_114382_(winged))
                .getGeoModel();
        // rightWing's Z rotation is -0.44 at swing progress 0 and -0.44 - 0.52 = -0.96 at progress
        // 1.
        assertEquals(-0.44F - winged.getWingSwingProgress() * 0.52F, wingedModel.getBone("rightWing").orElseThrow().getRotZ(),
                1.0E-4F);
    }

    @Test
    void projectilesDrawTheirItemOrSphere() {
        spawn(ModEntities.KUNAI_PROJECTILE.get(), 2.0D, 0.0D);
        spawn(ModEntities.SHURIKEN_PROJECTILE.get(), -2.0D, 0.0D);
        spawn(ModEntities.KUNAI_EXPLOSIVE_PROJECTILE.get(), 0.0D, 2.0D);
        spawn(ModEntities.CHIBAKU_TENSEI_BALL.get(), 0.0D, -10.0D);
        var drawn = frame();
        // One item sprite quad per projectile, and the 40 x 80 quad sphere of the ball's core.
        assertEquals(12, vertices(drawn, "entity_cutout", "textures/atlas/blocks.png"));
        // 40 × 80 quads × 4 vertices = 12,800 vertices, all in entity_solid with white_square.png.
        assertEquals(40 * 80 * 4, vertices(drawn, "entity_solid", "white_square.png"));
    }
}
