// Stand-in for Minecraft's MultiBufferSource: hands a renderer the vertex consumer of a render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The frame's buffer source: one buffer per render type, finished together by endBatch. */
    class BufferSource implements MultiBufferSource {
        private final java.util.Map<RenderType, com.mojang.blaze3d.vertex.BufferBuilder> building = new java.util.LinkedHashMap<>();
        private final java.util.Map<RenderType, com.mojang.blaze3d.vertex.BufferBuilder.RenderedBuffer> drawn = new java.util.LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each type keeps its own builder; the game shares one among unfixed types and ends
            // the last batch on a switch.
            return building.computeIfAbsent(type, t -> {
                com.mojang.blaze3d.vertex.BufferBuilder builder = new com.mojang.blaze3d.vertex.BufferBuilder(256);
                builder.m_166779_(t.m_173186_(), t.m_110508_());
                return builder;
            });
        }

        /** endBatch: each open buffer is finished with its render type's state set up; the stand-in keeps what the
         *  batch drew until the next one, so a run can read the frame */
        public void m_109911_() {
            drawn.clear();
            building.forEach((type, builder) -> {
                type.m_110185_();
                drawn.put(type, builder.m_231175_());
                type.m_110188_();
            });
            building.clear();
        }

        /** What the last finished batch drew, by render type. */
        public java.util.Map<RenderType, com.mojang.blaze3d.vertex.BufferBuilder.RenderedBuffer> lastBatch() {
            return drawn;
        }
    }
}
