// Stand-in for Minecraft (not served by any registry): a decoded image (PNG read with javax.imageio) whose pixels are read as ARGB.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not an image");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getPixel(int x, int y) {
        if (image == null) {
            throw new IllegalStateException("Image is closed");
        }
        return image.getRGB(x, y);
    }

    @Override
    public void close() {
        image = null;
    }
}
