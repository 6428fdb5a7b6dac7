// Stand-in for Minecraft's ShaderInstance: a named core shader and its vertex format; no GL program is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
    }

    /** getName */
    public String m_173365_() {
        return name;
    }
}
