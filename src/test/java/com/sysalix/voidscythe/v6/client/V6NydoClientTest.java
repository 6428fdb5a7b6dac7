/*
 * Checks in one pass that client start-up registered the expansion's keys, the dojutsu wheel
 * overlay, the Amaterasu block's render layer, particle providers and entity renderers. Four
 * particles are spawned and then aged 40 ticks until none remain. Renderer coverage is found by
 * reflecting over the public fields of V6Entities and looping over every TechniqueEntity kind.
 * Last, vertices renders single entities into a fresh buffer source and sums the vertices drawn
 * with a given texture.
 */
package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;
import com.sysalix.voidscythe.v6.vfx.DonorParticle;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.gilgameshexpansion.TechniqueEntity;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** What V6NydoClient registers at client start is in place: keys, overlay, block layer, particles and renderers. */
class V6NydoClientTest {
    private final Main game = HostBoot.game();

    @Test
    void clientStartRegistersEverything() throws ReflectiveOperationException {
        // Key mappings are compared by identity against the array held in the client options.
        List<KeyMapping> keys = Arrays.asList(game.client.f_91066_.f_92059_);
        // The four dojutsu keys and the hollowfication toggle must all be present.
        for (KeyMapping key : new KeyMapping[] {DojutsuKeys.PRIMARY, DojutsuKeys.SECONDARY, DojutsuKeys.SUMMON_PATH,
                DojutsuKeys.CYCLE, HollowficationKeys.TOGGLE}) {
            assertTrue(keys.contains(key), key.m_90860_());
        }
        assertTrue(game.client.f_91065_.overlays().stream().map(NamedGuiOverlay::id)
                .anyMatch(new ResourceLocation("voidscythe", "dojutsu_wheel")::equals));
        // The Amaterasu block's default state must map to the render type RenderType.m_110463_()
        // returns.
        assertEquals(RenderType.m_110463_(),
                ItemBlockRenderTypes.m_109282_(V6NydoRegistries.AMATERASU_BLOCK.get().m_49966_()));

        // Each technique particle type makes a DonorParticle that fades out within its lifetime.
        for (RegistryObject<?> type : List.of(VfxRegistries.BLUE_WHITE, VfxRegistries.RED_BLACK, VfxRegistries.BLACK,
                VfxRegistries.VOID_SHADOW)) {
            // Each is spawned at height 80 with a small upward speed, and the provider must return
            // a DonorParticle for each type.
            Particle particle = game.client.f_91061_.m_107370_((net.minecraft.core.particles.SimpleParticleType) type.get(),
                    0.0, 80.0, 0.0, 0.0, 0.05, 0.0);
            assertInstanceOf(DonorParticle.class, particle);
        }
        // Forty ticks is the budget for all four to expire; any particle still alive leaves the
        // list non-empty.
        for (int i = 0; i < 40; i++) {
            game.tick();
        }
        assertTrue(game.client.f_91061_.particles().isEmpty(), "the particles died of age");

        // Every V6 entity type has a renderer, and so does each technique of the bridge.
        for (Field field : V6Entities.class.getFields()) {
            // Fields whose value is not a registered entity type are skipped, and the field name
            // labels a failure.
            if (field.get(null) instanceof RegistryObject<?> registered && registered.get() instanceof EntityType<?> type) {
                // The dispatcher looks up a renderer for an entity, so an instance is created in
                // the client level first.
                assertNotNull(game.client.m_91290_().m_114382_(type.m_20615_(game.client.f_91073_)), field.getName());
            }
        }
        for (TechniqueEntity.Kind kind : TechniqueEntity.Kind.values()) {
            // Bridge techniques are reached by kind through LegendaryTechniqueBridge.type.
            assertNotNull(game.client.m_91290_().m_114382_(LegendaryTechniqueBridge.type(kind).m_20615_(game.client.f_91073_)));
        }

        // The v6 renderers draw their entities.
        vertices(V6Entities.RASENGAN.get(), "menma_orb.png");
        // The return value is ignored; vertices throws when nothing matched, and that is what
        // fails the test.
        vertices(V6Entities.MENMA_RASENRINGU.get(), "menma_rasenringu.png");
        // A new summon must draw with the DIVINE_DOG_WHITE texture, named by the lowercased enum
        // constant.
        vertices(V6Entities.TEN_SHADOWS_SUMMON.get(), "ten_shadows/"
                + TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE.name().toLowerCase() + ".png");
        // A shadow clone draws with the wide Steve player skin.
        vertices(V6Entities.KAGE_BUNSHIN.get(), "player/wide/steve.png");
        vertices(LegendaryTechniqueBridge.type(TechniqueEntity.Kind.HOLLOW_PURPLE), "technique/limitless_hollow_purple.png");
    }

    /** Renders a new entity of the type and returns the vertices drawn with the texture (which must be asked for). */
    private int vertices(EntityType<?> type, String texture) {
        // The entity is created in the client level and drawn at the origin with partial tick 1.0,
        // a fresh pose and light 0xF000F0.
        Entity entity = type.m_20615_(game.client.f_91073_);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        game.client.m_91290_().m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, new PoseStack(), buffers, 0xF000F0);
        // lastBatch is read only after m_109911_ runs on the same buffers, so it reflects this
        // single render.
        buffers.m_109911_();
        // Sums vertex counts over every render type whose name contains the texture; for example,
        // two matching types with 4 vertices each give 8, and no match throws an AssertionError.
        return buffers.lastBatch().entrySet().stream()
                .filter(entry -> entry.getKey().toString().contains(texture))
                .mapToInt(entry -> entry.getValue().vertexCount())
                .reduce(Integer::sum).orElseThrow(() -> new AssertionError("nothing drawn with " + texture));
    }
}
