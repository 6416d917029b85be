// Stand-in for Minecraft's renderer (not served by any registry): a named way of drawing, recorded with each draw call.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
