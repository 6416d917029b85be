/*
 * Defines the three charge furnace kinds and maps each one to its kiln spec, its optional upgraded
 * spec, its tunable burn factor and fuel bonus, and its registered recipe type, serializer, block
 * entity type, menu type and item. The codec converts kinds to and from their id strings. Burn
 * factor and fuel bonus start at built-in defaults, can be overwritten through set, and are
 * restored by resetAll. Whether a kind has an upgrade slot depends only on its upgraded spec being
 * non-null, and that also decides the container size and the background texture.
 */
package com.quatetec.mazusfurnaces.charge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

/**
 * The kind of charge furnace. Lets one block, one recipe and one screen serve the three kinds (bloomery, iron
 * furnace, nether forge), which differ in kiln spec, upgrade slot, burn factor, fuel bonus and textures.
 */
public enum ChargeFurnaceType {
    BLOOMERY("bloomery", KilnSpec.BLOOMERY, null, 0.75F, 0),
    IRON_FURNACE("iron_furnace", KilnSpec.IRON_FURNACE, KilnSpec.IRON_FURNACE_UPGRADED, 0.5F, 200),
    NETHER_FORGE("nether_forge", KilnSpec.NETHER_FORGE, null, 1.0F, 0);

    /**
     * Decoding scans the constants in declaration order for a matching id, so "iron_furnace"
     * yields IRON_FURNACE and any other string yields an error result rather than an exception.
     * Encoding writes id(), so a decoded kind encodes back to the same string.
     */
    public static final Codec<ChargeFurnaceType> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                for (ChargeFurnaceType type : values()) {
                    if (type.name.equals(name)) {
                        return DataResult.success(type);
                    }
                }
                return DataResult.error(() -> "Fornalha desconhecida: " + name);
            },
            ChargeFurnaceType::id);

    /** Items accepted as furnace upgrades. */
    public static final TagKey<Item> UPGRADES = TagKey.create(Registries.ITEM,
            MazusFurnaces.id("furnace_upgrades"));

    private final String name;
    private final KilnSpec spec;
    /**
     * Null means the kind has no upgrade slot and spec(true) falls back to the base spec. Only
     * IRON_FURNACE passes a non-null value here.
     */
    private final @Nullable KilnSpec upgradedSpec;
    /**
     * The defaults are kept apart from the live values so that resetAll can restore them after set
     * has changed them.
     */
    private final float defaultBurnFactor;
    private final int defaultFuelBonus;
    /** Set from the server config; the defaults otherwise. */
    private volatile float burnFactor;
    private volatile int fuelBonus;

    ChargeFurnaceType(
            String name,
            KilnSpec spec,
            @Nullable KilnSpec upgradedSpec,
            float burnFactor,
            int fuelBonus) {
        this.name = name;
        this.spec = spec;
        this.upgradedSpec = upgradedSpec;
        this.defaultBurnFactor = burnFactor;
        this.defaultFuelBonus = fuelBonus;
        this.burnFactor = burnFactor;
        this.fuelBonus = fuelBonus;
    }

    public String id() {
        return this.name;
    }

    public KilnSpec spec() {
        return this.spec;
    }

    /** The upgraded spec when upgraded and this kind has one, otherwise the base spec. */
    public KilnSpec spec(boolean upgraded) {
        // For example, IRON_FURNACE with upgraded true returns IRON_FURNACE_UPGRADED, while
        // BLOOMERY with upgraded true returns BLOOMERY, because BLOOMERY has no upgraded spec.
        return upgraded && this.upgradedSpec != null ? this.upgradedSpec : this.spec;
    }

    /** The bloomery is the two-block tower. */
    public boolean isTower() {
        return this == BLOOMERY;
    }

    public boolean fullLoad() {
        return this == IRON_FURNACE;
    }

    public boolean hasDoor() {
        return this == IRON_FURNACE;
    }

    public boolean hasUpgradeSlot() {
        return this.upgradedSpec != null;
    }

    public static boolean isUpgrade(ItemStack stack) {
        return stack.is(UPGRADES);
    }

    public int containerSize() {
        // The upgrade slot adds one slot to the other 11, so IRON_FURNACE has 12 slots while
        // BLOOMERY and NETHER_FORGE have 11.
        return hasUpgradeSlot() ? 12 : 11;
    }

    public float burnFactor() {
        return this.burnFactor;
    }

    public int fuelBonus() {
        return this.fuelBonus;
    }

    public float defaultBurnFactor() {
        return this.defaultBurnFactor;
    }

    public int defaultFuelBonus() {
        return this.defaultFuelBonus;
    }

    /** Applies the configured burn factor and fuel bonus. */
    public void set(float burnFactor, int fuelBonus) {
        this.burnFactor = burnFactor;
        this.fuelBonus = fuelBonus;
    }

    /** Puts every kind back to its built-in values. */
    public static void resetAll() {
        for (ChargeFurnaceType type : values()) {
            type.set(type.defaultBurnFactor, type.defaultFuelBonus);
        }
    }

    public String containerKey() {
        return "container.mazusfurnaces." + this.name;
    }

    public Identifier background() {
        // The choice follows the upgrade slot, not the kind. NETHER_FORGE therefore uses the
        // bloomery texture, and only IRON_FURNACE gets the iron furnace texture.
        return hasUpgradeSlot()
                ? MazusFurnaces.id("textures/gui/iron_furnace.png")
                : MazusFurnaces.id("textures/gui/bloomery.png");
    }

    public RecipeType<ChargeRecipe> recipeType() {
        // The switch has no default branch, so a new constant will not compile until it has a case
        // here and in the four switches below. Each call looks up the registry entry through get()
        // at that moment.
        return switch (this) {
            case BLOOMERY -> ModRegistries.BLOOMERY_RECIPE.get();
            case IRON_FURNACE -> ModRegistries.IRON_FURNACE_RECIPE.get();
            case NETHER_FORGE -> ModRegistries.NETHER_FORGE_RECIPE.get();
        };
    }

    public RecipeSerializer<ChargeRecipe> serializer() {
        return switch (this) {
            case BLOOMERY -> ModRegistries.BLOOMERY_SERIALIZER.get();
            case IRON_FURNACE -> ModRegistries.IRON_FURNACE_SERIALIZER.get();
            case NETHER_FORGE -> ModRegistries.NETHER_FORGE_SERIALIZER.get();
        };
    }

    public BlockEntityType<ChargeFurnaceBlockEntity> blockEntityType() {
        return switch (this) {
            case BLOOMERY -> ModRegistries.BLOOMERY_BLOCK_ENTITY.get();
            case IRON_FURNACE -> ModRegistries.IRON_FURNACE_BLOCK_ENTITY.get();
            case NETHER_FORGE -> ModRegistries.NETHER_FORGE_BLOCK_ENTITY.get();
        };
    }

    public MenuType<ChargeFurnaceMenu> menuType() {
        return switch (this) {
            case BLOOMERY -> ModRegistries.BLOOMERY_MENU.get();
            case IRON_FURNACE -> ModRegistries.IRON_FURNACE_MENU.get();
            case NETHER_FORGE -> ModRegistries.NETHER_FORGE_MENU.get();
        };
    }

    public Item item() {
        return switch (this) {
            case BLOOMERY -> ModRegistries.BLOOMERY_ITEM.get();
            case IRON_FURNACE -> ModRegistries.IRON_FURNACE_ITEM.get();
            case NETHER_FORGE -> ModRegistries.NETHER_FORGE_ITEM.get();
        };
    }
}
