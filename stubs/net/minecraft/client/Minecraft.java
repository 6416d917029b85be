// Stand-in for Minecraft (not served by any registry): the client; so far it only runs tasks handed to its thread (here, at once).
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
