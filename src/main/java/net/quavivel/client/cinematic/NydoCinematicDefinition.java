package net.quavivel.client.cinematic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * One cinematic: its id, how long it runs in ticks and the sounds it cues. JSON:
 * {"duration": 1..6000, "sounds": [{"tick": t, "sound": "namespace:path", "volume": v, "pitch": p}]}.
 */
public final class NydoCinematicDefinition {
    /** The parts a scene casts; the director maps each to an entity when the scene starts. */
    public enum ActorRole {
        CASTER,
        TARGET
    }

    /** A sound played when the scene clock reaches tick. */
    public record SoundCue(int tick, ResourceLocation sound, float volume, float pitch) {
    }

    public final ResourceLocation id;
    public final int durationTicks;
    public final List<SoundCue> sounds;

    private NydoCinematicDefinition(ResourceLocation id, int durationTicks, List<SoundCue> sounds) {
        this.id = id;
        this.durationTicks = durationTicks;
        this.sounds = List.copyOf(sounds);
    }

    public static NydoCinematicDefinition parse(ResourceLocation id, JsonElement element) {
        if (element == null || !element.isJsonObject()) throw new JsonParseException(id + " must be a JSON object");
        JsonObject object = element.getAsJsonObject();
        for (String key : object.keySet()) {
            if (!key.equals("duration") && !key.equals("sounds")) throw new JsonParseException(id + " contains unknown key '" + key + "'");
        }
        int duration = GsonHelper.m_13824_(object, "duration", 100);
        if (duration < 1 || duration > 6000) throw new JsonParseException(id + ".duration must be inside [1,6000]");
        List<SoundCue> sounds = new ArrayList<>();
        if (object.has("sounds")) {
            JsonArray cues = GsonHelper.m_13933_(object, "sounds");
            for (int i = 0; i < cues.size(); i++) {
                String path = id + ".sounds[" + i + "]";
                if (!cues.get(i).isJsonObject()) throw new JsonParseException(path + " must be a JSON object");
                JsonObject cue = cues.get(i).getAsJsonObject();
                int tick = GsonHelper.m_13824_(cue, "tick", 0);
                if (tick < 0 || tick >= duration) throw new JsonParseException(path + ".tick must be inside the scene");
                sounds.add(new SoundCue(tick, new ResourceLocation(GsonHelper.m_13906_(cue, "sound")),
                        GsonHelper.m_13820_(cue, "volume", 1.0F), GsonHelper.m_13820_(cue, "pitch", 1.0F)));
            }
        }
        return new NydoCinematicDefinition(id, duration, sounds);
    }
}
