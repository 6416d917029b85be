// Stand-in for Minecraft (not served by any registry): a particle drawn as one camera-facing quad: sprite, size, colour and alpha; drawing records one line.
package net.minecraft.client.particle;

import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected TextureAtlasSprite sprite;

    /** The pass a particle is drawn in. */
    public enum Layer {
        TRANSLUCENT
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    public abstract Layer getLayer();

    public Particle scale(float scale) {
        quadSize *= scale;
        return this;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Host: draws the quad as one line: sprite, layer, position between last and this tick, size, colour, light. */
    public void extract(SubmitNodeCollector out, float partialTick) {
        out.add(String.format(Locale.ROOT, "particle %s %s at (%.3f,%.3f,%.3f) size %.3f rgba %.3f,%.3f,%.3f,%.3f light %d",
                sprite, getLayer().name().toLowerCase(Locale.ROOT), xo + (x - xo) * partialTick,
                yo + (y - yo) * partialTick, zo + (z - zo) * partialTick, quadSize, rCol, gCol, bCol, alpha,
                getLightCoords(partialTick)));
    }
}
