package com.quatetec.mazusfurnaces;

/** Whether rain puts out the fires that burn open to the sky (server config {@code rainPutsOutFires}). */
public final class RainFire {

    private RainFire() {}

    public static boolean enabled() {
        return ServerConfig.RAIN_PUTS_OUT_FIRES.get();
    }
}
