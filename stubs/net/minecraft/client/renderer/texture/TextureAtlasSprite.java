// Stand-in for Minecraft (not served by any registry): one sprite's square on its atlas; maps 0..1 sprite coordinates to atlas UVs.
package net.minecraft.client.renderer.texture;

public final class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float v0, float u1, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU(float offset) {
        return u0 + (u1 - u0) * offset;
    }

    public float getV(float offset) {
        return v0 + (v1 - v0) * offset;
    }

    /** Host: whether the atlas UV falls inside this sprite. */
    public boolean contains(float u, float v) {
        return u >= u0 && u <= u1 && v >= v0 && v <= v1;
    }

    @Override
    public String toString() {
        return contents.name().toString();
    }
}
