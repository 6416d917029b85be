/*
 * Registers the mod's blocks, items, block entity types, menu types, recipe types and serializers,
 * sound events, particle types and its creative tab into the vanilla built-in registries, all
 * while ModRegistries is being statically initialized. Each public field is built through
 * register, which runs its factory at once and returns a supplier fixed to the registered object.
 * Fields are therefore created in source order, and a later factory may call get() on any field
 * declared above it, as the block entity and block item factories do. Blocks take their properties
 * from blockKey and moundProperties, and items from itemProps. The bloomery, iron furnace and
 * nether forge share one block entity, menu and recipe class, told apart only by a
 * ChargeFurnaceType. Calling init forces this initialization and then registers the resource
 * condition types declared in CommonConfig.
 */
package com.quatetec.mazusfurnaces;

import com.quatetec.mazusfurnaces.bloom.BellowsBlock;
import com.quatetec.mazusfurnaces.bloom.BellowsBlockEntity;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlock;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBlockEntity;
import com.quatetec.mazusfurnaces.bloom.ClayBloomeryBuildBlock;
import com.quatetec.mazusfurnaces.bloom.CobBrickItem;
import com.quatetec.mazusfurnaces.bloom.HandBellowsItem;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlock;
import com.quatetec.mazusfurnaces.bloom.SteamBellowsBlockEntity;
import com.quatetec.mazusfurnaces.bloom.StoneBloomeryBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlock;
import com.quatetec.mazusfurnaces.charcoal.CharcoalMoundBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlock;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceBlockEntity;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceType;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;
import com.quatetec.mazusfurnaces.charge.RecyclingRecipe;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlock;
import com.quatetec.mazusfurnaces.kiln.ClayKilnBlockEntity;
import com.quatetec.mazusfurnaces.kiln.ClayKilnItem;
import com.quatetec.mazusfurnaces.kiln.EarthLiningItem;
import com.quatetec.mazusfurnaces.kiln.FertilizerItem;
import com.quatetec.mazusfurnaces.kiln.KilnMenu;
import com.quatetec.mazusfurnaces.kiln.KilnRecipe;
import com.quatetec.mazusfurnaces.kiln.PitKilnBlock;
import com.quatetec.mazusfurnaces.kiln.PitKilnBlockEntity;
import com.quatetec.mazusfurnaces.kiln.SulfurPowderItem;
import com.quatetec.mazusfurnaces.mold.SandMoldBlock;
import com.quatetec.mazusfurnaces.mold.SandMoldBlockEntity;
import com.quatetec.mazusfurnaces.mold.SandMoldMenu;
import com.quatetec.mazusfurnaces.mold.SandMoldRecipe;
import com.quatetec.mazusfurnaces.slag.SlagTapBlock;
import com.quatetec.mazusfurnaces.slag.SlagTapBlockEntity;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Holds only static fields and cannot be instantiated; nothing reaches a registry until the class
 * is first initialized, which a call to init guarantees.
 */
public final class ModRegistries {

    // ── Block keys & item props ───────────────────────────────────────────

    private static ResourceKey<Block> blockKey(String name) {
        // The block's properties must carry its registry key before the block is built; the name
        // given here has to match the name passed to register for that same block, for example
        // both "pit_kiln".
        return ResourceKey.create(Registries.BLOCK, MazusFurnaces.id(name));
    }

    /**
     * Item counterpart of blockKey: returns fresh properties that already carry the item registry
     * key, so callers can chain further settings such as stacksTo, useBlockDescriptionPrefix or
     * cookingFuel onto it.
     */
    private static Item.Properties itemProps(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, MazusFurnaces.id(name)));
    }

    // ── Sounds ────────────────────────────────────────────────────────────

    public static final Supplier<SoundEvent> CLAY_BLOOMERY_BLOW = register(BuiltInRegistries.SOUND_EVENT,
            "block.clay_bloomery.blow",
            () -> SoundEvent.createVariableRangeEvent(MazusFurnaces.id("block.clay_bloomery.blow")));

    /**
     * As with CLAY_BLOOMERY_BLOW, the registry path doubles as the sound id, so the sound
     * definition must use this exact name; a variable range event is heard over a distance that
     * follows the volume it is played at.
     */
    public static final Supplier<SoundEvent> BELLOWS_PUMP = register(BuiltInRegistries.SOUND_EVENT,
            "block.bellows.pump",
            () -> SoundEvent.createVariableRangeEvent(MazusFurnaces.id("block.bellows.pump")));

    // ── Model parts ───────────────────────────────────────────────────────

    public static final Supplier<ModelPartsBlock> MODEL_PARTS = register(BuiltInRegistries.BLOCK, "model_parts",
            () -> new ModelPartsBlock(BlockBehaviour.Properties.of().setId(blockKey("model_parts"))
                    .noLootTable()
                    .noOcclusion()
                    .strength(-1.0F, 3600000.0F)));

    // ── Pit kiln ──────────────────────────────────────────────────────────

    public static final Supplier<PitKilnBlock> PIT_KILN = register(BuiltInRegistries.BLOCK, "pit_kiln",
            () -> new PitKilnBlock(BlockBehaviour.Properties.of().setId(blockKey("pit_kiln"))
                    .mapColor(MapColor.DIRT).strength(0.8F).sound(SoundType.ROOTED_DIRT)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(PitKilnBlock.LIT) ? 7 : 0)));

    /**
     * No BlockItem is registered for PIT_KILN in this class; the creative tab lists this item, not
     * the kiln block.
     */
    public static final Supplier<EarthLiningItem> EARTH_LINING = register(BuiltInRegistries.ITEM, "earth_lining",
            () -> new EarthLiningItem(itemProps("earth_lining")));

    /**
     * Must stay below PIT_KILN: register runs this factory during static initialization, so
     * PIT_KILN.get() only works if that field has already been assigned its registered block.
     */
    public static final Supplier<BlockEntityType<PitKilnBlockEntity>> PIT_KILN_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "pit_kiln",
                    () -> FabricBlockEntityTypeBuilder.create(PitKilnBlockEntity::new, PIT_KILN.get()).build());

    /**
     * Shares the KilnMenu class with CLAY_KILN_MENU; the two menu types differ only in the factory
     * method each passes to MenuType.
     */
    public static final Supplier<MenuType<KilnMenu>> PIT_KILN_MENU = register(BuiltInRegistries.MENU, "pit_kiln",
            () -> new MenuType<>(KilnMenu::pitKiln, FeatureFlags.VANILLA_SET));

    // ── Charcoal mound ────────────────────────────────────────────────────

    public static final Supplier<CharcoalMoundBlock> CHARCOAL_MOUND = register(BuiltInRegistries.BLOCK, "charcoal_mound",
            () -> new CharcoalMoundBlock(moundProperties("charcoal_mound"), CharcoalMoundBlock.Size.SMALL));

    /**
     * useBlockDescriptionPrefix makes the item use the block's translation key, so a single name
     * entry covers both the block and its item.
     */
    public static final Supplier<BlockItem> CHARCOAL_MOUND_ITEM = register(BuiltInRegistries.ITEM, "charcoal_mound",
            () -> new BlockItem(CHARCOAL_MOUND.get(),
                    itemProps("charcoal_mound").useBlockDescriptionPrefix()));

    /**
     * Built from the same moundProperties as CHARCOAL_MOUND; the Size argument is the only thing
     * that sets the two mound blocks apart.
     */
    public static final Supplier<CharcoalMoundBlock> LARGE_CHARCOAL_MOUND = register(BuiltInRegistries.BLOCK, "large_charcoal_mound",
            () -> new CharcoalMoundBlock(moundProperties("large_charcoal_mound"), CharcoalMoundBlock.Size.LARGE));

    /**
     * Like CHARCOAL_MOUND_ITEM, this depends on its block field being declared and registered
     * above it.
     */
    public static final Supplier<BlockItem> LARGE_CHARCOAL_MOUND_ITEM = register(BuiltInRegistries.ITEM, "large_charcoal_mound",
            () -> new BlockItem(LARGE_CHARCOAL_MOUND.get(),
                    itemProps("large_charcoal_mound").useBlockDescriptionPrefix()));

    /**
     * A plain Block with no subclass; requiresCorrectToolForDrops means it yields no drops unless
     * broken with a suitable tool, which vanilla decides from block tags.
     */
    public static final Supplier<Block> CHARCOAL_BLOCK = register(BuiltInRegistries.BLOCK, "charcoal_block",
            () -> new Block(BlockBehaviour.Properties.of().setId(blockKey("charcoal_block"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()
                    .strength(5.0F, 6.0F)
                    .sound(SoundType.STONE)));

    /**
     * Charcoal block BlockItem - cookingFuel makes it a furnace fuel.
     */
    public static final Supplier<BlockItem> CHARCOAL_BLOCK_ITEM = register(BuiltInRegistries.ITEM, "charcoal_block",
            () -> new BlockItem(CHARCOAL_BLOCK.get(),
                    itemProps("charcoal_block").useBlockDescriptionPrefix()
                            .cookingFuel(ContextIntProviders.COOKING_TIME_COAL_BLOCK)));

    /**
     * A single block entity type is valid for both mound sizes, so CharcoalMoundBlockEntity can
     * live in either block; both mound fields must be assigned before this factory runs.
     */
    public static final Supplier<BlockEntityType<CharcoalMoundBlockEntity>> CHARCOAL_MOUND_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "charcoal_mound",
                    () -> FabricBlockEntityTypeBuilder.create(CharcoalMoundBlockEntity::new,
                            CHARCOAL_MOUND.get(), LARGE_CHARCOAL_MOUND.get()).build());

    /**
     * Shared by both mound sizes; as a static method it can be declared below the fields that call
     * it, unlike a field. Each call builds new properties keyed with the given name, so the two
     * mounds never share one properties object.
     */
    private static BlockBehaviour.Properties moundProperties(String name) {
        // IMMOVEABLE stops pistons from moving the mound, and CharcoalMoundBlock.lightLevel
        // computes the light from each block state instead of using a fixed value.
        return BlockBehaviour.Properties.of().setId(blockKey(name))
                .mapColor(MapColor.TERRACOTTA_BROWN)
                .strength(1.0F, 3.0F)
                .sound(SoundType.MUD_BRICKS)
                .noOcclusion()
                .pushReaction(PushReaction.IMMOVEABLE)
                .lightLevel(CharcoalMoundBlock::lightLevel);
    }

    // ── Mound particles ───────────────────────────────────────────────────

    public static final Supplier<SimpleParticleType> MOUND_SMOKE_WHITE =
            register(BuiltInRegistries.PARTICLE_TYPE, "mound_smoke_white", () -> FabricParticleTypes.simple(true));
    /**
     * Passes true for Fabric's always-spawn flag, the same as MOUND_SMOKE_WHITE; each colour is
     * registered as its own particle type under its own id.
     */
    public static final Supplier<SimpleParticleType> MOUND_SMOKE_YELLOW =
            register(BuiltInRegistries.PARTICLE_TYPE, "mound_smoke_yellow", () -> FabricParticleTypes.simple(true));
    /**
     * Same always-spawn flag as the white and yellow smoke types.
     */
    public static final Supplier<SimpleParticleType> MOUND_SMOKE_BLUE =
            register(BuiltInRegistries.PARTICLE_TYPE, "mound_smoke_blue", () -> FabricParticleTypes.simple(true));
    /**
     * Uses the no-argument simple(), so unlike the three smoke types it keeps Fabric's default
     * spawn behaviour.
     */
    public static final Supplier<SimpleParticleType> MOUND_VAPOR =
            register(BuiltInRegistries.PARTICLE_TYPE, "mound_vapor", () -> FabricParticleTypes.simple());

    // ── Clay kiln ─────────────────────────────────────────────────────────

    public static final Supplier<ClayKilnBlock> CLAY_KILN = register(BuiltInRegistries.BLOCK, "clay_kiln",
            () -> new ClayKilnBlock(BlockBehaviour.Properties.of().setId(blockKey("clay_kiln"))
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .strength(2.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DECORATED_POT)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(ClayKilnBlock.LIT) ? 13 : 0)));

    /**
     * A ClayKilnItem rather than a plain BlockItem, still bound to CLAY_KILN and using the block's
     * description key; the creative tab also uses it as its icon.
     */
    public static final Supplier<ClayKilnItem> CLAY_KILN_ITEM = register(BuiltInRegistries.ITEM, "clay_kiln",
            () -> new ClayKilnItem(CLAY_KILN.get(),
                    itemProps("clay_kiln").useBlockDescriptionPrefix()));

    /**
     * Bound only to CLAY_KILN, so this block entity type is valid in no other block.
     */
    public static final Supplier<BlockEntityType<ClayKilnBlockEntity>> CLAY_KILN_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "clay_kiln",
                    () -> FabricBlockEntityTypeBuilder.create(ClayKilnBlockEntity::new, CLAY_KILN.get()).build());

    /**
     * Second user of KilnMenu; KilnMenu::clayKiln is the factory that distinguishes it from the
     * pit kiln menu.
     */
    public static final Supplier<MenuType<KilnMenu>> CLAY_KILN_MENU = register(BuiltInRegistries.MENU, "clay_kiln",
            () -> new MenuType<>(KilnMenu::clayKiln, FeatureFlags.VANILLA_SET));

    // ── Bloomery ──────────────────────────────────────────────────────────

    public static final Supplier<StoneBloomeryBlock> BLOOMERY = register(BuiltInRegistries.BLOCK, "bloomery",
            () -> new StoneBloomeryBlock(BlockBehaviour.Properties.of().setId(blockKey("bloomery"))
                    .mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                    .strength(3.0F, 8.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DECORATED_POT)
                    .noOcclusion()
                    .randomTicks()
                    .lightLevel(StoneBloomeryBlock::lightLevel)));

    /**
     * Item form of the bloomery; it must follow BLOOMERY because its factory reads BLOOMERY.get()
     * during initialization.
     */
    public static final Supplier<BlockItem> BLOOMERY_ITEM = register(BuiltInRegistries.ITEM, "bloomery",
            () -> new BlockItem(BLOOMERY.get(), itemProps("bloomery").useBlockDescriptionPrefix()));

    /**
     * The block entity class is shared with the iron furnace and nether forge; the lambda fixes
     * ChargeFurnaceType.BLOOMERY into every new instance, because the builder's factory only
     * receives the position and state.
     */
    public static final Supplier<BlockEntityType<ChargeFurnaceBlockEntity>> BLOOMERY_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "bloomery",
                    () -> FabricBlockEntityTypeBuilder.create(
                            (p, s) -> new ChargeFurnaceBlockEntity(ChargeFurnaceType.BLOOMERY, p, s),
                            BLOOMERY.get()).build());

    /**
     * Shares ChargeFurnaceMenu with the other two charge furnaces; ChargeFurnaceMenu::bloomery is
     * the only difference.
     */
    public static final Supplier<MenuType<ChargeFurnaceMenu>> BLOOMERY_MENU =
            register(BuiltInRegistries.MENU, "bloomery",
                    () -> new MenuType<>(ChargeFurnaceMenu::bloomery, FeatureFlags.VANILLA_SET));

    /**
     * Each charge furnace gets its own recipe type, so ChargeRecipe instances for the bloomery are
     * kept apart from iron furnace and nether forge recipes even though they share a class.
     */
    public static final Supplier<RecipeType<ChargeRecipe>> BLOOMERY_RECIPE =
            register(BuiltInRegistries.RECIPE_TYPE, "bloomery", () -> simpleRecipeType("bloomery"));

    /**
     * The serializer is built with the same ChargeFurnaceType as the block entity; toSerializer
     * turns the ChargeRecipe.Serializer into the RecipeSerializer stored in the registry.
     */
    public static final Supplier<RecipeSerializer<ChargeRecipe>> BLOOMERY_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "bloomery",
                    () -> new ChargeRecipe.Serializer(ChargeFurnaceType.BLOOMERY).toSerializer());

    // ── Iron furnace ──────────────────────────────────────────────────────

    public static final Supplier<ChargeFurnaceBlock> IRON_FURNACE = register(BuiltInRegistries.BLOCK, "iron_furnace",
            () -> new ChargeFurnaceBlock(BlockBehaviour.Properties.of().setId(blockKey("iron_furnace"))
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 12.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(ChargeFurnaceBlock.LIT) && state.getValue(ChargeFurnaceBlock.PART) == 0 ? 13 : 0),
                    ChargeFurnaceType.IRON_FURNACE));

    /**
     * Item form of IRON_FURNACE, declared after the block because its factory calls
     * IRON_FURNACE.get().
     */
    public static final Supplier<BlockItem> IRON_FURNACE_ITEM = register(BuiltInRegistries.ITEM, "iron_furnace",
            () -> new BlockItem(IRON_FURNACE.get(), itemProps("iron_furnace").useBlockDescriptionPrefix()));

    /**
     * Same shared block entity class as the bloomery, with ChargeFurnaceType.IRON_FURNACE fixed in
     * by the lambda.
     */
    public static final Supplier<BlockEntityType<ChargeFurnaceBlockEntity>> IRON_FURNACE_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "iron_furnace",
                    () -> FabricBlockEntityTypeBuilder.create(
                            (p, s) -> new ChargeFurnaceBlockEntity(ChargeFurnaceType.IRON_FURNACE, p, s),
                            IRON_FURNACE.get()).build());

    /**
     * Menu type for the iron furnace, created by ChargeFurnaceMenu::ironFurnace.
     */
    public static final Supplier<MenuType<ChargeFurnaceMenu>> IRON_FURNACE_MENU =
            register(BuiltInRegistries.MENU, "iron_furnace",
                    () -> new MenuType<>(ChargeFurnaceMenu::ironFurnace, FeatureFlags.VANILLA_SET));

    /**
     * Separate recipe type for the iron furnace, built by simpleRecipeType under the
     * "iron_furnace" id.
     */
    public static final Supplier<RecipeType<ChargeRecipe>> IRON_FURNACE_RECIPE =
            register(BuiltInRegistries.RECIPE_TYPE, "iron_furnace", () -> simpleRecipeType("iron_furnace"));

    /**
     * Serializer paired with IRON_FURNACE_RECIPE through the shared
     * ChargeFurnaceType.IRON_FURNACE.
     */
    public static final Supplier<RecipeSerializer<ChargeRecipe>> IRON_FURNACE_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "iron_furnace",
                    () -> new ChargeRecipe.Serializer(ChargeFurnaceType.IRON_FURNACE).toSerializer());

    // ── Sand mold ─────────────────────────────────────────────────────────

    public static final Supplier<SandMoldBlock> SAND_MOLD = register(BuiltInRegistries.BLOCK, "sand_mold",
            () -> new SandMoldBlock(BlockBehaviour.Properties.of().setId(blockKey("sand_mold"))
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /**
     * Item form of SAND_MOLD; the block itself is flammable through ignitedByLava.
     */
    public static final Supplier<BlockItem> SAND_MOLD_ITEM = register(BuiltInRegistries.ITEM, "sand_mold",
            () -> new BlockItem(SAND_MOLD.get(), itemProps("sand_mold").useBlockDescriptionPrefix()));

    /**
     * Bound only to SAND_MOLD, so a SandMoldBlockEntity exists only inside that block.
     */
    public static final Supplier<BlockEntityType<SandMoldBlockEntity>> SAND_MOLD_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "sand_mold",
                    () -> FabricBlockEntityTypeBuilder.create(SandMoldBlockEntity::new, SAND_MOLD.get()).build());

    /**
     * Unlike the other menus this is an ExtendedMenuType: when the menu is opened, a BlockPos is
     * sent encoded with BlockPos.STREAM_CODEC, and the client-side SandMoldMenu is constructed
     * from that position.
     */
    public static final Supplier<MenuType<SandMoldMenu>> SAND_MOLD_MENU =
            register(BuiltInRegistries.MENU, "sand_mold",
                    () -> new ExtendedMenuType<>((id, inv, pos) -> new SandMoldMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    // ── Slag tap ──────────────────────────────────────────────────────────

    public static final Supplier<SlagTapBlock> SLAG_TAP = register(BuiltInRegistries.BLOCK, "slag_tap",
            () -> new SlagTapBlock(BlockBehaviour.Properties.of().setId(blockKey("slag_tap"))
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .lightLevel(state -> state.getValue(SlagTapBlock.LIT) ? 5 : 0)
                    .noOcclusion()));

    /**
     * Item form of SLAG_TAP; its block gives light level 5 only while LIT is true.
     */
    public static final Supplier<BlockItem> SLAG_TAP_ITEM = register(BuiltInRegistries.ITEM, "slag_tap",
            () -> new BlockItem(SLAG_TAP.get(), itemProps("slag_tap").useBlockDescriptionPrefix()));

    /**
     * A plain Item with no behaviour of its own registered here.
     */
    public static final Supplier<Item> IRON_NOZZLE = register(BuiltInRegistries.ITEM, "iron_nozzle",
            () -> new Item(itemProps("iron_nozzle")));

    /**
     * Bound only to SLAG_TAP; placed after it so SLAG_TAP.get() already holds the block.
     */
    public static final Supplier<BlockEntityType<SlagTapBlockEntity>> SLAG_TAP_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "slag_tap",
                    () -> FabricBlockEntityTypeBuilder.create(SlagTapBlockEntity::new, SLAG_TAP.get()).build());

    // ── Obsidian lining ───────────────────────────────────────────────────

    public static final Supplier<Item> OBSIDIAN_LINING = register(BuiltInRegistries.ITEM, "obsidian_lining",
            () -> new Item(itemProps("obsidian_lining").stacksTo(1)));

    // ── Nether forge ──────────────────────────────────────────────────────

    public static final Supplier<ChargeFurnaceBlock> NETHER_FORGE = register(BuiltInRegistries.BLOCK, "nether_forge",
            () -> new ChargeFurnaceBlock(BlockBehaviour.Properties.of().setId(blockKey("nether_forge"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(30.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(ChargeFurnaceBlock.LIT) && state.getValue(ChargeFurnaceBlock.PART) == 0 ? 14 : 0),
                    ChargeFurnaceType.NETHER_FORGE));

    /**
     * Item form of NETHER_FORGE, whose lower part, PART 0, gives light level 14 while lit, one
     * more than the iron furnace.
     */
    public static final Supplier<BlockItem> NETHER_FORGE_ITEM = register(BuiltInRegistries.ITEM, "nether_forge",
            () -> new BlockItem(NETHER_FORGE.get(), itemProps("nether_forge").useBlockDescriptionPrefix()));

    /**
     * Same shared block entity class again, this time with ChargeFurnaceType.NETHER_FORGE fixed
     * into each instance.
     */
    public static final Supplier<BlockEntityType<ChargeFurnaceBlockEntity>> NETHER_FORGE_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "nether_forge",
                    () -> FabricBlockEntityTypeBuilder.create(
                            (p, s) -> new ChargeFurnaceBlockEntity(ChargeFurnaceType.NETHER_FORGE, p, s),
                            NETHER_FORGE.get()).build());

    /**
     * Menu type for the nether forge, created by ChargeFurnaceMenu::netherForge.
     */
    public static final Supplier<MenuType<ChargeFurnaceMenu>> NETHER_FORGE_MENU =
            register(BuiltInRegistries.MENU, "nether_forge",
                    () -> new MenuType<>(ChargeFurnaceMenu::netherForge, FeatureFlags.VANILLA_SET));

    /**
     * Third ChargeRecipe type; keeping it separate stops nether forge recipes from matching in the
     * other two furnaces through this type.
     */
    public static final Supplier<RecipeType<ChargeRecipe>> NETHER_FORGE_RECIPE =
            register(BuiltInRegistries.RECIPE_TYPE, "nether_forge", () -> simpleRecipeType("nether_forge"));

    /**
     * Serializer paired with NETHER_FORGE_RECIPE through ChargeFurnaceType.NETHER_FORGE.
     */
    public static final Supplier<RecipeSerializer<ChargeRecipe>> NETHER_FORGE_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "nether_forge",
                    () -> new ChargeRecipe.Serializer(ChargeFurnaceType.NETHER_FORGE).toSerializer());

    // ── Sulfur and fertilizer ─────────────────────────────────────────────

    public static final Supplier<Item> SULFUR_SLAG = register(BuiltInRegistries.ITEM, "sulfur_slag",
            () -> new Item(itemProps("sulfur_slag")));

    /**
     * SulfurPowderItem subclass, so its behaviour lives in that class rather than in these
     * properties.
     */
    public static final Supplier<SulfurPowderItem> SULFUR_POWDER = register(BuiltInRegistries.ITEM, "sulfur_powder",
            () -> new SulfurPowderItem(itemProps("sulfur_powder")));

    /**
     * FertilizerItem subclass built from default item properties plus its registry key.
     */
    public static final Supplier<FertilizerItem> FERTILIZER = register(BuiltInRegistries.ITEM, "fertilizer",
            () -> new FertilizerItem(itemProps("fertilizer")));

    // ── Clay bloomery ─────────────────────────────────────────────────────

    /** The two-block clay bloomery; only the lower half gives light. */
    public static final Supplier<ClayBloomeryBlock> CLAY_BLOOMERY = register(BuiltInRegistries.BLOCK, "clay_bloomery",
            () -> new ClayBloomeryBlock(BlockBehaviour.Properties.of().setId(blockKey("clay_bloomery"))
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(1.0F, 3.0F)
                    .sound(SoundType.MUD_BRICKS)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(state -> {
                        // Checked first, so LIT, READY and COOLED on an upper-half state never
                        // affect the result.
                        if (state.getValue(ClayBloomeryBlock.HALF) != DoubleBlockHalf.LOWER) return 0;
                        // Burning takes priority over the READY and COOLED checks: a lit lower
                        // half gives 10 even when READY is also set.
                        if (state.getValue(ClayBloomeryBlock.LIT)) return 10;
                        // Worked case: LIT false, READY true and COOLED false gives 6; once COOLED
                        // becomes true the same state falls through to 0.
                        if (state.getValue(ClayBloomeryBlock.READY) && !state.getValue(ClayBloomeryBlock.COOLED)) return 6;
                        // Covers an unlit lower half that is either not ready or already cooled.
                        return 0;
                    })));

    /**
     * Item form of the two-block CLAY_BLOOMERY; it must come after the block field it reads.
     */
    public static final Supplier<BlockItem> CLAY_BLOOMERY_ITEM = register(BuiltInRegistries.ITEM, "clay_bloomery",
            () -> new BlockItem(CLAY_BLOOMERY.get(), itemProps("clay_bloomery").useBlockDescriptionPrefix()));

    /**
     * Bound only to CLAY_BLOOMERY, so one block entity type serves whichever half of the bloomery
     * the block class places it in.
     */
    public static final Supplier<BlockEntityType<ClayBloomeryBlockEntity>> CLAY_BLOOMERY_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "clay_bloomery",
                    () -> FabricBlockEntityTypeBuilder.create(ClayBloomeryBlockEntity::new, CLAY_BLOOMERY.get()).build());

    // ── Bellows ───────────────────────────────────────────────────────────

    public static final Supplier<BellowsBlock> BELLOWS = register(BuiltInRegistries.BLOCK, "bellows",
            () -> new BellowsBlock(BlockBehaviour.Properties.of().setId(blockKey("bellows"))
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /**
     * Item form of BELLOWS, which like the sand mold is wooden and ignitedByLava.
     */
    public static final Supplier<BlockItem> BELLOWS_ITEM = register(BuiltInRegistries.ITEM, "bellows",
            () -> new BlockItem(BELLOWS.get(), itemProps("bellows").useBlockDescriptionPrefix()));

    /**
     * Bound only to BELLOWS; follows it in source order so BELLOWS.get() is already set.
     */
    public static final Supplier<BlockEntityType<BellowsBlockEntity>> BELLOWS_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "bellows",
                    () -> FabricBlockEntityTypeBuilder.create(BellowsBlockEntity::new, BELLOWS.get()).build());

    // ── Steam bellows ─────────────────────────────────────────────────────

    public static final Supplier<SteamBellowsBlock> STEAM_BELLOWS = register(BuiltInRegistries.BLOCK, "steam_bellows",
            () -> new SteamBellowsBlock(BlockBehaviour.Properties.of().setId(blockKey("steam_bellows"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.0F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * Item form of STEAM_BELLOWS, which unlike the wooden bellows needs the correct tool to drop.
     */
    public static final Supplier<BlockItem> STEAM_BELLOWS_ITEM = register(BuiltInRegistries.ITEM, "steam_bellows",
            () -> new BlockItem(STEAM_BELLOWS.get(), itemProps("steam_bellows").useBlockDescriptionPrefix()));

    /**
     * Bound only to STEAM_BELLOWS, the block field declared just above.
     */
    public static final Supplier<BlockEntityType<SteamBellowsBlockEntity>> STEAM_BELLOWS_BLOCK_ENTITY =
            register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "steam_bellows",
                    () -> FabricBlockEntityTypeBuilder.create(SteamBellowsBlockEntity::new, STEAM_BELLOWS.get()).build());

    // ── Materials ─────────────────────────────────────────────────────────

    public static final Supplier<Item> WOOD_CHIPS = register(BuiltInRegistries.ITEM, "wood_chips",
            () -> new Item(itemProps("wood_chips")
                    .cookingFuel(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, MazusFurnaces.id("cooking/time_wood_chips")))));

    /**
     * A plain item with no fuel setting, unlike WOOD_CHIPS above, whose burn time comes from a
     * context int provider key in the mod's namespace that is resolved from data rather than from
     * a fixed number.
     */
    public static final Supplier<Item> STRAW = register(BuiltInRegistries.ITEM, "straw",
            () -> new Item(itemProps("straw")));

    /**
     * CobBrickItem subclass; its behaviour lives in that class rather than in these properties.
     */
    public static final Supplier<CobBrickItem> COB_BRICK = register(BuiltInRegistries.ITEM, "cob_brick",
            () -> new CobBrickItem(itemProps("cob_brick")));

    // ── Clay bloomery build block ─────────────────────────────────────────

    public static final Supplier<ClayBloomeryBuildBlock> CLAY_BLOOMERY_BUILD = register(BuiltInRegistries.BLOCK, "clay_bloomery_build",
            () -> new ClayBloomeryBuildBlock(BlockBehaviour.Properties.of().setId(blockKey("clay_bloomery_build"))
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .instabreak()
                    .sound(SoundType.MUD_BRICKS)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)));

    // ── Tuyere & nozzle parts ─────────────────────────────────────────────

    public static final Supplier<Item> CLAY_TUYERE = register(BuiltInRegistries.ITEM, "clay_tuyere",
            () -> new Item(itemProps("clay_tuyere")));

    /**
     * A plain Item, as are CLAY_TUYERE, CLAY_NOZZLE and NOZZLE; none of them has behaviour defined
     * here.
     */
    public static final Supplier<Item> TUYERE = register(BuiltInRegistries.ITEM, "tuyere",
            () -> new Item(itemProps("tuyere")));

    /**
     * A plain Item listed in the creative tab next to the other tuyere and nozzle parts.
     */
    public static final Supplier<Item> CLAY_NOZZLE = register(BuiltInRegistries.ITEM, "clay_nozzle",
            () -> new Item(itemProps("clay_nozzle")));

    /**
     * Last of the four plain part items.
     */
    public static final Supplier<Item> NOZZLE = register(BuiltInRegistries.ITEM, "nozzle",
            () -> new Item(itemProps("nozzle")));

    // ── Hand bellows ──────────────────────────────────────────────────────

    public static final Supplier<HandBellowsItem> HAND_BELLOWS = register(BuiltInRegistries.ITEM, "hand_bellows",
            () -> new HandBellowsItem(itemProps("hand_bellows")));

    // ── Particles ─────────────────────────────────────────────────────────

    public static final Supplier<SimpleParticleType> SPARK =
            register(BuiltInRegistries.PARTICLE_TYPE, "spark", () -> FabricParticleTypes.simple());

    // ── Recipe types & serializers ────────────────────────────────────────

    public static final Supplier<RecipeType<KilnRecipe>> KILN_RECIPE =
            register(BuiltInRegistries.RECIPE_TYPE, "kiln", () -> simpleRecipeType("kiln"));

    /**
     * Registers the shared SERIALIZER constant held by KilnRecipe; the factory returns that
     * existing instance instead of building a new one.
     */
    public static final Supplier<RecipeSerializer<KilnRecipe>> KILN_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "kiln", () -> KilnRecipe.SERIALIZER);

    /**
     * Recipe type for sand mold recipes, created by simpleRecipeType under the "sand_mold" id.
     */
    public static final Supplier<RecipeType<SandMoldRecipe>> SAND_MOLD_RECIPE =
            register(BuiltInRegistries.RECIPE_TYPE, "sand_mold", () -> simpleRecipeType("sand_mold"));

    /**
     * Same pattern as KILN_SERIALIZER, registering SandMoldRecipe's existing SERIALIZER instance.
     */
    public static final Supplier<RecipeSerializer<SandMoldRecipe>> SAND_MOLD_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "sand_mold", () -> SandMoldRecipe.SERIALIZER);

    /**
     * Only a serializer is registered for recycling recipes; this class registers no RecipeType
     * for them.
     */
    public static final Supplier<RecipeSerializer<RecyclingRecipe>> RECYCLING_SERIALIZER =
            register(BuiltInRegistries.RECIPE_SERIALIZER, "recycling", () -> RecyclingRecipe.SERIALIZER);

    // ════════════════════════════════════════════════════════════════════
    //  Creative tab
    // ════════════════════════════════════════════════════════════════════

    private ModRegistries() {}

    /**
     * Although declared after the private constructor it is still a static field, so it is built
     * in source order after every item it lists; the icon and displayItems lambdas run later, when
     * the tab contents are requested, not during registration.
     */
    public static final Supplier<CreativeModeTab> CREATIVE_TAB = register(BuiltInRegistries.CREATIVE_MODE_TAB, "main",
            () -> FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mazusfurnaces"))
                    .icon(() -> new ItemStack(CLAY_KILN_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The order of the accept calls is the order the items appear in the tab;
                        // blocks with no item here, such as MODEL_PARTS, PIT_KILN and
                        // CLAY_BLOOMERY_BUILD, never appear.
                        output.accept(EARTH_LINING.get());
                        output.accept(CHARCOAL_MOUND_ITEM.get());
                        output.accept(LARGE_CHARCOAL_MOUND_ITEM.get());
                        output.accept(CHARCOAL_BLOCK_ITEM.get());
                        // CLAY_KILN_ITEM appears here as an entry as well as serving as the tab
                        // icon.
                        output.accept(CLAY_KILN_ITEM.get());
                        output.accept(CLAY_BLOOMERY_ITEM.get());
                        output.accept(BLOOMERY_ITEM.get());
                        output.accept(IRON_FURNACE_ITEM.get());
                        output.accept(NETHER_FORGE_ITEM.get());
                        // OBSIDIAN_LINING is a plain Item limited by stacksTo(1), so the tab
                        // offers it as a single-item stack.
                        output.accept(OBSIDIAN_LINING.get());
                        output.accept(SAND_MOLD_ITEM.get());
                        output.accept(SLAG_TAP_ITEM.get());
                        output.accept(IRON_NOZZLE.get());
                        // HAND_BELLOWS is already an item, so it is passed directly instead of
                        // through a BlockItem field.
                        output.accept(HAND_BELLOWS.get());
                        output.accept(BELLOWS_ITEM.get());
                        output.accept(STEAM_BELLOWS_ITEM.get());
                        output.accept(COB_BRICK.get());
                        output.accept(CLAY_TUYERE.get());
                        output.accept(TUYERE.get());
                        output.accept(CLAY_NOZZLE.get());
                        output.accept(NOZZLE.get());
                        output.accept(STRAW.get());
                        output.accept(WOOD_CHIPS.get());
                        output.accept(SULFUR_SLAG.get());
                        output.accept(SULFUR_POWDER.get());
                        output.accept(FERTILIZER.get());
                    })
                    .build());

    // ── Initialization ────────────────────────────────────────────────────

    static void init() {
        // Calling init triggers class initialization first, so every static field above has
        // already registered its object before these three condition types are registered.
        ResourceConditions.register(CommonConfig.KeepVanillaFurnace.TYPE);
        ResourceConditions.register(CommonConfig.FurnaceItem.TYPE);
        ResourceConditions.register(CommonConfig.KeepVanillaNetheriteIngot.TYPE);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static <T extends Recipe<?>> RecipeType<T> simpleRecipeType(String name) {
        // The string form of the namespaced id is computed once and captured by the anonymous
        // class below.
        String id = MazusFurnaces.id(name).toString();
        // Each call creates a new anonymous RecipeType whose only override is toString, so it must
        // be called exactly once per id; two calls with the same name would yield two distinct
        // type objects.
        return new RecipeType<T>() {
            @Override public String toString() { return id; }
        };
    }

    /**
     * The bound T extends R lets a field keep its exact type, for example ClayKilnBlock, while
     * registering into a Registry<Block>.
     */
    private static <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
        // The factory runs immediately rather than lazily, so the Supplier wrapper defers nothing;
        // registration happens while ModRegistries initializes, under the id built by
        // MazusFurnaces.id.
        T value = Registry.register(registry, MazusFurnaces.id(name), factory.get());
        // Every get() on the returned supplier yields the same registered instance that
        // Registry.register returned.
        return () -> value;
    }
}
