// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the code names.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Elements here are bare names, not the typed and sized elements that Minecraft's formats hold.
 */
public class DefaultVertexFormat {
    /** POSITION_COLOR_TEX_LIGHTMAP */
    public static final VertexFormat f_85820_ = new VertexFormat("POSITION_COLOR_TEX_LIGHTMAP", List.of("Position", "Color", "UV0", "UV2"));
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", List.of("Position", "Color", "UV0", "UV2", "Normal"));

    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", List.of("Position", "Color"));

    private DefaultVertexFormat() {
    }
}
