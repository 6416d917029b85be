package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.example.StartExample;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.server.MinecraftServer;

/** The mod started once per test run, the way the start example starts it. */
public final class TestGame {

    private static MinecraftServer server;

    private TestGame() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            try {
                server = StartExample.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }
}
