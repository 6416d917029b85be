// Stand-in for Minecraft (not served by any registry): the game's built-in registries, themselves kept in REGISTRY.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(Registries.ROOT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<Block> BLOCK = createDefaulted(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = createDefaulted(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, key.identifier(), new Registry<T>(key));
    }

    private static <T> Registry<T> createDefaulted(ResourceKey<Registry<T>> key, String defaultPath) {
        return Registry.register(REGISTRY, key.identifier(), new Registry<T>(key, Identifier.withDefaultNamespace(defaultPath)));
    }

    /**
     * Host-side call, as the game's bootstrap: fills the registries with the vanilla content (component types,
     * blocks and items, sounds, particles, creative tabs) before anything looks entries up by id.
     */
    public static void bootStrap() {
        // Each toString call here only makes that class run its static fields, which registers
        // their entries. Minecraft's bootstrap does more: it also freezes the built-in registries
        // and validates them.
        DataComponents.CUSTOM_DATA.toString();
        Items.AIR.toString();
        SoundEvents.ITEM_PICKUP.toString();
        ParticleTypes.FLAME.toString();
        CreativeModeTabs.INGREDIENTS.toString();
    }
}
