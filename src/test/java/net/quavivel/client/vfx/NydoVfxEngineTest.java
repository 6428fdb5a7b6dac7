/*
 * Drives NydoVfxEngine through the booted host: triggers come in through NydoVfx.play on the
 * server level or through engine.enqueue, are admitted on the next tick, then simulated and drawn,
 * and each step is counted in Diagnostics. Before each test, boot empties the engine and resets
 * its counters, so every count starts at zero. The tests cover a combat hit playing and then
 * retiring, a resource reload that rejects malformed definition files, drawing within the vertex
 * budget, culling behind the camera, and the admission rules for the 128-message queue and the
 * 256-effect cap.
 */
package net.quavivel.client.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferUploader;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.NydoVfxTriggerMessage;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuImpactGeometry;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuVfx;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NydoVfxEngineTest {
    /**
     * Obtained through NydoVfxEngine.get(); boot() clears its effects and diagnostics before each
     * test.
     */
    private final NydoVfxEngine engine = NydoVfxEngine.get();
    private Main game;

    @BeforeEach
    void boot() {
        game = HostBoot.game();
        engine.clear();
        engine.resetDiagnostics();
    }

    /**
     * Every argument other than the effect id and position is fixed, so triggers differ only in
     * what plays and where, which is what priority and distance admission compare.
     */
    private static NydoVfxTriggerMessage trigger(ResourceLocation effect, double x, double y, double z) {
        return new NydoVfxTriggerMessage(effect, new Vec3(x, y, z), new Vec3(0, 0, -1), -1, -1, 1.0F, 7L, 0);
    }

    @Test
    void combatHitPlaysTaijutsuVfxThroughTheChannel() {
        // As CombatFeedback does: the contact on the target's hitbox, then NydoVfx.play on the server level.
        AABB target = new AABB(-0.3, 0.0, 2.7, 0.3, 1.8, 3.3);
        Vec3 eye = new Vec3(0.0, 1.2, 0.0);
        // The box's m_82399_() is passed as the aim point, and the assertion then pins the contact
        // to the near face.
        NydoTaijutsuImpactGeometry.Contact contact = NydoTaijutsuImpactGeometry.resolve(target, eye, new Vec3(0, 0, 1), target.m_82399_());
        assertEquals(2.7, contact.point().f_82481_, 1.0E-9);
        // The contact point and incoming direction from resolve go straight into the server-side
        // play call, and game.player is passed along with the level.
        NydoVfx.play(game.server.m_129783_(), NydoTaijutsuVfx.HIT_WHITE, contact.point(), contact.incoming(), game.player, null, 1.0F, 0, 96.0);

        // One tick is enough for the message to reach the client and be admitted as exactly one
        // effect with live particles.
        game.tick();
        NydoVfxEngine.Diagnostics admitted = engine.diagnostics();
        assertEquals(1, admitted.activeEffects());
        assertTrue(admitted.activeParticles() > 0);
        // 40 further ticks are enough for HIT_WHITE to end, as the zero counts below require.
        for (int i = 0; i < 40; i++) game.tick();
        NydoVfxEngine.Diagnostics retired = engine.diagnostics();
        assertEquals(0, retired.activeEffects());
        assertEquals(0, retired.activeParticles());
        assertEquals(0L, retired.droppedTriggers());
    }

    @Test
    void definitionsLoadAndAnInvalidFileIsRejected(@TempDir Path pack) throws IOException {
        // At least four built-in definitions are loaded, and LIFT_WHITE is one of them.
        assertTrue(NydoVfxRegistry.size() >= 4);
        assertNotNull(NydoVfxRegistry.get(NydoTaijutsuVfx.LIFT_WHITE));
        Path folder = Files.createDirectories(pack.resolve("assets/quavivel/nydo_vfx/test"));
        // This file parses as JSON but carries content the loader refuses. The second file is cut
        // off mid-array and is not valid JSON.
        Files.writeString(folder.resolve("unknown_key.json"), "{\"emitters\":[{\"burst\":1}],\"colour\":1}");
        Files.writeString(folder.resolve("not_json.json"), "{\"emitters\": [");
        // Counts taken before the reload, so the assertions compare deltas and do not depend on
        // how many definitions ship.
        int loaded = NydoVfxRegistry.size();
        int rejected = NydoVfxRegistry.rejectedResources();

        game.client.m_91098_().addPack(pack);
        // m_91391_ runs the reload with the temporary pack added, and both files are read from
        // assets/quavivel/nydo_vfx/test.
        game.client.m_91391_();

        // Both files are rejected and neither is added: the rejected count grows by 2 while the
        // registry size and the engine's loaded count stay the same.
        assertEquals(rejected + 2, NydoVfxRegistry.rejectedResources());
        assertEquals(loaded, NydoVfxRegistry.size());
        assertEquals(loaded, engine.diagnostics().loadedDefinitions());
        game.tick();
    }

    @Test
    void renderDrawsVisibleParticlesWithinBudget() {
        // BufferUploader's counter spans the whole host, so only its growth over this tick is
        // compared.
        long drawnBefore = BufferUploader.drawnVertices();
        // At (0, 1.5, 3), straight ahead of the player, who looks toward +Z.
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_HEAVY, 0.0, 1.5, 3.0));
        game.tick();
        NydoVfxEngine.Diagnostics frame = engine.diagnostics();
        assertTrue(frame.renderedParticles() > 0);
        assertTrue(frame.drawCalls() >= 1);
        // The engine's reported vertices must be above zero and within the budget for
        // ParticleStatus.ALL.
        assertTrue(frame.renderedVertices() > 0
                && frame.renderedVertices() <= NydoVfxLimits.vertexBudget(ParticleStatus.ALL));
        // The host must have uploaded at least as many vertices as the engine says it drew.
        assertTrue(BufferUploader.drawnVertices() - drawnBefore >= frame.renderedVertices());
        // Every ShaderMode constant needs its core shader; a mode added without a shipped
        // definition fails here.
        for (NydoVfxDefinition.ShaderMode mode : NydoVfxDefinition.ShaderMode.values()) {
            assertNotNull(NydoVfxClientEvents.shader(mode), "core shader of " + mode + " loaded from its shipped definition");
        }

        // Behind the camera (the player looks toward +Z) the effect is simulated but culled.
        engine.clear();
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_HEAVY, 0.0, 1.5, -6.0));
        game.tick();
        assertTrue(engine.diagnostics().activeParticles() > 0);
        // Particles stay alive, but none are drawn.
        assertEquals(0, engine.diagnostics().renderedParticles());
    }

    @Test
    void admissionCapsEvictAndDropUnknownIds() throws ReflectiveOperationException {
        ResourceLocation unknown = NydoVfx.id("nydotaijutsu/not_there");
        engine.enqueue(trigger(unknown, 0, 1, 2));
        engine.enqueue(trigger(unknown, 0, 1, 2));
        game.tick();
        // Both triggers for the unknown id are dropped when the tick admits them, and neither
        // becomes an effect.
        assertEquals(2L, engine.diagnostics().droppedTriggers());
        assertEquals(0, engine.diagnostics().activeEffects());

        // Queue of 128: a higher priority evicts one queued message, an equal priority is dropped.
        engine.resetDiagnostics();
        // Exactly 128 LIGHT triggers fill the queue, spaced 0.3 apart along X.
        for (int i = 0; i < 128; i++) engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_LIGHT, 1 + i * 0.3, 1, 0));
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_HEAVY, 1, 1, 0));
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_LIGHT, 1, 1, 0));
        // 128 queued, plus HEAVY taking one LIGHT's place (1 evicted), plus the last LIGHT turned
        // away (1 rejected), gives 2 dropped with 128 still queued.
        assertEquals(2L, engine.diagnostics().droppedTriggers());
        game.tick();
        assertEquals(128, engine.diagnostics().activeEffects());

        // Effect cap of 256: the lowest priority goes first, the farthest of it; a farther equal priority is dropped.
        engine.clear();
        engine.resetDiagnostics();
        // 128 effects admitted on this tick and 127 more on the next make 255 active, one short of
        // the cap.
        for (int i = 0; i < 128; i++) engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_LIGHT, 1 + i * 0.2, 1, 0));
        game.tick();
        for (int i = 0; i < 127; i++) engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_LIGHT, 30 + i * 0.2, 1, 0));
        game.tick();
        // WHITE fills the last free place, HEAVY then pushes out the farthest LIGHT, at x = 30 +
        // 126 × 0.2 = 55.2, and the LIGHT at x 95 is farther than every live LIGHT, so it is
        // turned away.
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE, 90, 1, 0));
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_HEAVY, 2, 1, 0));
        engine.enqueue(trigger(NydoTaijutsuVfx.HIT_WHITE_LIGHT, 95, 1, 0));
        game.tick();
        assertEquals(256, engine.diagnostics().activeEffects());
        // Of these steps only the far LIGHT shows in droppedTriggers; the eviction to make room
        // for HEAVY does not.
        assertEquals(1L, engine.diagnostics().droppedTriggers());
        // Filtering out priority 1 leaves the two higher-priority effects, which must be at the
        // front of the engine's list in the order 3, then 2.
        assertEquals(List.of(3, 2), priorities().stream().filter(p -> p > 1).toList());
    }

    /** Priorities of the live effects in the engine's order (highest first). */
    private List<Integer> priorities() throws ReflectiveOperationException {
        Field effects = NydoVfxEngine.class.getDeclaredField("effects");
        effects.setAccessible(true);
        List<Integer> result = new ArrayList<>();
        for (Object effect : (List<?>) effects.get(engine)) {
            Field definition = effect.getClass().getDeclaredField("definition");
            definition.setAccessible(true);
            result.add(((NydoVfxDefinition) definition.get(effect)).priority);
        }
        return result;
    }
}
