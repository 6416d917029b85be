// Stand-in for Minecraft (not served by any registry): a lid (or door) that swings a tenth of the way open or shut each tick.
package net.minecraft.world.level.block.entity;

public class ChestLidController {
    private boolean shouldBeOpen;
    private float openness;
    private float oOpenness;

    public void tickLid() {
        oOpenness = openness;
        if (!shouldBeOpen && openness > 0.0F) {
            openness = Math.max(openness - 0.1F, 0.0F);
        } else if (shouldBeOpen && openness < 1.0F) {
            openness = Math.min(openness + 0.1F, 1.0F);
        }
    }

    /** Openness between the last two ticks, 0 shut to 1 open. */
    public float getOpenness(float partialTicks) {
        return oOpenness + partialTicks * (openness - oOpenness);
    }

    public void shouldBeOpen(boolean open) {
        this.shouldBeOpen = open;
    }
}
