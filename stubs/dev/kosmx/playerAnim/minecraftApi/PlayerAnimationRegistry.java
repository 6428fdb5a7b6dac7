// Stand-in for PlayerAnimator's PlayerAnimationRegistry: clips read from assets/<ns>/player_animation/<path>.json
// (emotecraft format: beginTick, endTick, stopTick, isLoop, returnTick); a missing file gives null.
package dev.kosmx.playerAnim.minecraftApi;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, Optional<KeyframeAnimation>> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    public static synchronized KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load).orElse(null);
    }

    private static Optional<KeyframeAnimation> load(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/player_animation/" + id.m_135815_() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            // Only the emote's timing fields and the name are read here, so the keyframe moves in
            // the file are left out, unlike PlayerAnimator, which builds the whole animation from
            // those moves.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject emote = root.getAsJsonObject("emote");
            int begin = emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0;
            int end = emote.get("endTick").getAsInt();
            int stop = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : end;
            boolean loop = emote.has("isLoop") && Boolean.parseBoolean(emote.get("isLoop").getAsString());
            int returnTick = emote.has("returnTick") ? emote.get("returnTick").getAsInt() : begin;
            KeyframeAnimation animation = new KeyframeAnimation(begin, end, stop, loop, returnTick);
            animation.extraData.put("name", root.has("name") ? root.get("name").getAsString() : id.m_135815_());
            return Optional.of(animation);
        } catch (java.io.IOException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
