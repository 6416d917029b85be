// Stand-in for Minecraft (not served by any registry): whether an inventory change is also predicted on the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
