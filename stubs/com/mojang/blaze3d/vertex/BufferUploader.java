// Stand-in for Mojang's BufferUploader: nothing reaches a GPU; each draw's vertex count is tallied so a run can read it.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static long drawnVertices;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawnVertices += buffer.vertexCount();
    }

    public static long drawnVertices() {
        return drawnVertices;
    }

    private BufferUploader() {
    }
}
