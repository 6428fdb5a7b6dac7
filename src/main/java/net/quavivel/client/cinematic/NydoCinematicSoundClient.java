package net.quavivel.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Plays the running scene's sound cues as its clock passes them, at the caster (or the viewer). */
public final class NydoCinematicSoundClient {
    private static NydoCinematicDefinition scene;
    private static int playedThrough = -1;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        NydoCinematicDirector director = NydoCinematicDirector.get();
        Minecraft minecraft = Minecraft.m_91087_();
        if (director.definition() != scene) {
            scene = director.definition();
            playedThrough = -1;
        }
        if (scene == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        int now = director.ageTicks();
        Entity caster = director.resolveActor(NydoCinematicDefinition.ActorRole.CASTER);
        Entity at = caster != null ? caster : minecraft.f_91074_;
        for (NydoCinematicDefinition.SoundCue cue : scene.sounds) {
            // Each cue plays once, even when the clock moved several ticks since the last check.
            if (cue.tick() > playedThrough && cue.tick() <= now) {
                minecraft.f_91073_.m_6263_(minecraft.f_91074_, at.m_20185_(), at.m_20186_(), at.m_20189_(),
                        SoundEvent.m_262824_(cue.sound()), SoundSource.MASTER, cue.volume(), cue.pitch());
            }
        }
        playedThrough = now;
    }

    private NydoCinematicSoundClient() {
    }
}
