package com.quatetec.mazusfurnaces;

import com.mojang.serialization.MapCodec;
import com.quatetec.mazusfurnaces.example.StartExample;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;

/** The mod started once per test run, the way the start example starts it. */
public final class TestGame {

    /** Whether the test pack's recipes (src/test/resources, condition mazusfurnaces_test:recipes) load. */
    public static boolean testRecipes;
    private static MinecraftServer server;

    private TestGame() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            ResourceConditions.register(TestRecipes.TYPE);
            try {
                server = StartExample.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    private record TestRecipes() implements ResourceCondition {
        static final ResourceConditionType<TestRecipes> TYPE = ResourceConditionType.create(
                Identifier.fromNamespaceAndPath("mazusfurnaces_test", "recipes"), MapCodec.unit(new TestRecipes()));

        @Override public ResourceConditionType<?> getType() { return TYPE; }
        @Override public boolean test(RegistryOps.RegistryInfoLookup registryInfo) { return testRecipes; }
    }
}
