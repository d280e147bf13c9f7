// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    // POSITION_TEX
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
    // POSITION_COLOR_TEX_LIGHTMAP
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex_lightmap");
    // POSITION_COLOR
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    // POSITION_COLOR_NORMAL
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");
    // NEW_ENTITY
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
}
