// Stand-in for Minecraft's ShaderInstance: a core shader whose definition shaders/core/<name>.json is read from the
// resource provider and must name its vertex and fragment programs; a missing or broken one fails, as in the game. No
// GL program is compiled.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.GsonHelper;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this(name.toString());
        // format is not used; the game binds the shader's vertex attributes from it.
        ResourceLocation file = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        try (Reader reader = provider.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString())).m_215508_()) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            GsonHelper.m_13906_(json, "vertex");
            GsonHelper.m_13906_(json, "fragment");
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Invalid shader " + file, e);
        }
    }

    /** One of the game's own core shaders, whose pack the stand-in does not hold. */
    ShaderInstance(String name) {
        this.name = name;
    }

    /** getName */
    public String m_173365_() {
        return name;
    }
}
