package com.quatetec.mazusfurnaces.charge;

import com.quatetec.mazusfurnaces.ModAdvancements;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.ProductStacking;
import com.quatetec.mazusfurnaces.api.FurnaceProduct;
import com.quatetec.mazusfurnaces.api.IronProduct;
import com.quatetec.mazusfurnaces.bloom.BellowsBlock;
import com.quatetec.mazusfurnaces.bloom.BellowsTier;
import com.quatetec.mazusfurnaces.bloom.StoneBloomeryBlock;
import com.quatetec.mazusfurnaces.kiln.KilnFuel;
import com.quatetec.mazusfurnaces.kiln.KilnSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the charge furnaces, parameterised by {@link ChargeFurnaceType}.
 * An accepted fuel burns from the charge grid and heats the furnace toward the
 * fuel's temperature; the best matching {@linkplain ChargeRecipe charge recipe}
 * cooks once the temperature reaches its minimum. On a stone bloomery tower the
 * block entity also drives the block state, the bellows check and the slag.
 */
public class ChargeFurnaceBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer {

    /** Charge slots: a 3x3 grid. */
    public static final int CHARGE_SLOTS = 9;
    public static final int SLOT_RESULT = 9;
    public static final int SLOT_BYPRODUCT = 10;
    /** Upgrade slot for kinds that have one. */
    public static final int SLOT_UPGRADE = 11;
    /** The fuel slot tried first; on a tower the only slot that takes fuel. */
    public static final int SLOT_PREFERRED_FUEL = 8;

    private static final int[] SLOTS_CHARGE = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final int[] SLOTS_OUTPUT = {SLOT_RESULT, SLOT_BYPRODUCT};

    private final ChargeFurnaceType kind;
    private NonNullList<ItemStack> items;
    private int litTime;
    private int litDuration;
    /** The maximum temperature of the current fuel. */
    private int fuelTemperature;
    /** How fast the current fuel heats the furnace, as a multiplier. */
    private float fuelHeatRate = 1;
    /**
     * Air whenever no fuel is burning.
     */
    private Item burning = Items.AIR;
    /** The previewed outputs of the current charge. */
    private ItemStack previewResult = ItemStack.EMPTY;
    private ItemStack previewByproduct = ItemStack.EMPTY;
    /** The furnace's temperature in °C; it rests at room temperature, 20 °C. */
    private float temperature = KilnSpec.AMBIENT;
    /** Cooking progress: advances each tick while hot enough, falls by 2 while too cold. */
    private float cookProgress;
    /** The current recipe's cooking time at the current temperature. */
    private int cookTotal;
    /** The current recipe's minimum temperature, 0 when nothing cooks. */
    private int recipeMinTemperature;
    /** Experience stored by this furnace, handed out like a vanilla furnace's. */
    private float storedExperience;
    /**
     * The recipe last cooked while lit. It may keep cooking on residual heat
     * after the fuel is out; the id is what survives a reload.
     */
    @Nullable private ChargeRecipe heatRecipe;
    @Nullable private String heatRecipeId;
    /**
     * Per charge slot, the fuel remainder item placed there; such slots are
     * hidden from recipes until the remainder is taken out.
     */
    private final Item[] remainders = new Item[CHARGE_SLOTS];
    /** Ticks left of the current bellows feed. */
    private int pumping;
    /** The grade of the bellows behind {@link #pumping}. */
    private BellowsTier pumpTier = BellowsTier.IRON;
    /** Whether a bellows is attached; a tower re-checks its side every second. */
    private boolean bellows;

    final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case ChargeFurnaceMenu.DATA_LIT_TIME -> litTime;
                case ChargeFurnaceMenu.DATA_LIT_DURATION -> litDuration;
                // Scaled x10 to keep the fractional progress.
                case ChargeFurnaceMenu.DATA_COOK_PROGRESS -> (int) (cookProgress * 10);
                // Scaled by 10 like index 2, so the menu can compare progress with the total
                // directly.
                case ChargeFurnaceMenu.DATA_COOK_TOTAL -> cookTotal * 10;
                case ChargeFurnaceMenu.DATA_TEMPERATURE -> Math.round(temperature);
                case ChargeFurnaceMenu.DATA_RECIPE_MIN -> recipeMinTemperature;
                // The temperature the furnace heats toward while lit.
                case ChargeFurnaceMenu.DATA_HEAT_CEILING -> isLit() ? Math.min(spec().maxTemperature() + pumpBonus(),
                        fuelTemperature + kind.fuelBonus() + pumpBonus()) : 0;
                case ChargeFurnaceMenu.DATA_UPGRADED -> isUpgraded() ? 1 : 0;
                case ChargeFurnaceMenu.DATA_PUMPING -> pumping > 0 ? 1 : 0;
                case ChargeFurnaceMenu.DATA_BELLOWS -> bellows ? 1 : 0;
                default -> 0;
            };
        }

        // Read-only: the menu never writes furnace state.
        @Override public void set(int index, int value) {}

        @Override public int getCount() {
            // Must cover indices 0 to 9 above; the menu syncs only this many values.
            return ChargeFurnaceMenu.DATA_COUNT;
        }
    };

    /** Ticks between heating the metal pieces in the slots. */
    private static final int PIECE_HEAT_INTERVAL = 10;
    private int pieceTicks;

    public ChargeFurnaceBlockEntity(ChargeFurnaceType kind, BlockPos pos, BlockState state) {
        super(kind.blockEntityType(), pos, state);
        this.kind = kind;
        // Sized by kind, so kinds without an upgrade slot have fewer slots.
        this.items = NonNullList.withSize(kind.containerSize(), ItemStack.EMPTY);
    }

    public ChargeFurnaceType kind() {
        return kind;
    }

    /** The 3x3 charge grid. */
    private List<ItemStack> charge() {
        // A live view: writes through it change the furnace's own items.
        return items.subList(0, CHARGE_SLOTS);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            ChargeFurnaceBlockEntity furnace) {
        // A legacy bloomery is converted and does nothing else this tick.
        if (state.getBlock() instanceof StoneBloomeryBlock
                && StoneBloomeryBlock.isLegacy(state)) {
            if (level instanceof ServerLevel server) {
                // Conversion replaces the block, so this tick's furnace logic is skipped.
                StoneBloomeryBlock.convertLegacy(server, pos, state, furnace);
            }
            return;
        }
        boolean wasLit = furnace.isLit();
        furnace.forgetTakenRemainders();
        boolean changed = false;

        // The old fuel burns down before the fuel search below. A new fuel can then light on the
        // same tick the old one runs out, with no unlit gap.
        if (furnace.isLit()) {
            furnace.litTime--;
            // Clearing the burning item on the last tick stops fuel-pinned recipes from matching
            // an unlit furnace.
            if (furnace.litTime == 0) furnace.burning = Items.AIR;
        }

        // Fetched once and shared by the fuel choice and the recipe lookups.
        var recipes = List.copyOf(ModRecipes.byType(level, furnace.kind.recipeType()));

        if (!furnace.isLit()) {
            int fuelSlot = furnace.findFuelFor(recipes);
            if (fuelSlot >= 0) {
                ItemStack fuelStack = furnace.items.get(fuelSlot);
                KilnFuel fuel = KilnFuel.of(fuelStack);
                furnace.burning = fuelStack.getItem();
                // At least one tick, so a lit fuel is never consumed without lighting. For
                // example, a burn time of 1 × factor 0.4 rounds to 0 and becomes 1.
                furnace.litTime = Math.max(1, Math.round(fuel.burnTime() * furnace.kind.burnFactor()));
                furnace.litDuration = furnace.litTime;
                furnace.fuelTemperature = fuel.maxTemperature();
                furnace.fuelHeatRate = fuel.heatRate();
                // E.g. a lava bucket leaves its bucket behind.
                ItemStackTemplate remainderTemplate = fuelStack.getItem().getCraftingRemainder();
                ItemStack remainder = remainderTemplate == null ? ItemStack.EMPTY : remainderTemplate.create();
                fuelStack.shrink(1);
                if (!remainder.isEmpty()) {
                    furnace.returnRemainder(level, pos, fuelSlot, remainder);
                }
                changed = true;
            }
        }

        // While lit the best matching recipe cooks; once the fuel is out only
        // the recipe last cooked keeps going, on residual heat.
        ChargeRecipe recipe = furnace.currentRecipe(recipes);
        if (recipe != null) {
            // Only a recipe cooked while lit is remembered. Lit with no match clears the memory,
            // so the residual heat never cooks a recipe the current charge has left behind.
            furnace.rememberLot(recipe, recipes);
        } else if (furnace.isLit()) {
            furnace.forgetLot();
        } else {
            // Unlit, only the remembered recipe may continue, and only while its ingredients are
            // still in the charge.
            recipe = furnace.residualRecipe(recipes);
        }

        // Cooking needs a recipe whose outputs fit; otherwise progress resets below.
        boolean canCook = recipe != null && furnace.outputsFit(recipe);
        if (canCook) {
            var preview = scaled(recipe.preview(furnace.recipeCharge()), furnace.fullLoad(recipe));
            furnace.previewResult = preview.result();
            // A byproduct that goes into the product as slag is not previewed.
            furnace.previewByproduct = slagIntoProduct(preview) ? ItemStack.EMPTY : preview.byproduct();
        } else {
            furnace.previewResult = ItemStack.EMPTY;
            furnace.previewByproduct = ItemStack.EMPTY;
        }
        furnace.recipeMinTemperature = recipe == null ? 0 : recipe.minTemperature();

        // The temperature rises toward the fuel's ceiling while lit and falls
        // back to room temperature once the fuel is spent.
        float oldTemperature = furnace.temperature;
        KilnSpec spec = furnace.spec();
        int pump = furnace.pumpBonus();
        // This must stay the same formula as index 6 of the data. For example, max 1200 and fuel
        // 1000 with bonus 50 and pump 100 give min(1300, 1150) = 1150.
        float target = furnace.isLit()
                ? Math.min(spec.maxTemperature() + pump, furnace.fuelTemperature + furnace.kind.fuelBonus() + pump)
                : KilnSpec.AMBIENT;
        if (furnace.temperature < target) {
            // Clamped to the target so heating never overshoots. Cooling below is clamped the same
            // way.
            furnace.temperature = Math.min(target, furnace.temperature + furnace.heatRate(spec));
        } else if (furnace.temperature > target) {
            furnace.temperature = Math.max(target, furnace.temperature - spec.coolPerTick());
        }

        if (canCook && furnace.temperature >= furnace.recipeMinTemperature) {
            // The cooking time is recomputed every tick because it depends on the temperature and
            // the game time. A hotter furnace can finish a lot sooner than it started.
            furnace.cookTotal = recipe.cookingTime(furnace.recipeCharge(), furnace.temperature, level.getGameTime());
            // A running bellows speeds up cooking.
            furnace.cookProgress += furnace.pumping > 0 ? furnace.pumpTier.cook() : 1f;
            if (furnace.cookProgress >= furnace.cookTotal) {
                furnace.cookProgress = 0;
                furnace.craft(recipe);
                changed = true;
            }
        } else if (canCook) {
            // Too cold for this recipe: progress winds down.
            furnace.cookTotal = recipe.cookingTime(furnace.recipeCharge(), furnace.temperature, level.getGameTime());
            // For example, progress 7.5 falls to 5.5, then 3.5, and never below 0. Reheating in
            // time resumes the lot.
            furnace.cookProgress = Math.max(0f, furnace.cookProgress - 2f);
        } else {
            furnace.cookProgress = 0;
        }

        // Back at room temperature with no fuel, the residual recipe is dropped.
        if (!furnace.isLit() && furnace.temperature <= KilnSpec.AMBIENT) {
            furnace.forgetLot();
        }

        // Every tenth tick; the heat call is given the same interval so pieces warm at the same
        // overall rate.
        if (++furnace.pieceTicks % PIECE_HEAT_INTERVAL == 0 && furnace.heatPieces(level.getGameTime())) {
            changed = true;
        }

        if (furnace.pumping > 0) furnace.pumping--;

        // A tower updates its own block state; other furnaces only toggle LIT.
        if (state.hasProperty(StoneBloomeryBlock.READY)) {
            changed |= furnace.towerTick(level, pos, state);
            // towerTick may have replaced the block state, so it is read again for the opener
            // check and the save below.
            state = level.getBlockState(pos);
        } else if (wasLit != furnace.isLit()) {
            state = state.setValue(ChargeFurnaceBlock.LIT, furnace.isLit());
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }

        if (furnace.temperature >= 1800f && level.getGameTime() % 20 == 0 && level instanceof ServerLevel server) {
            ModAdvancements.awardNearby(server, pos, 16.0, "hot_surface");
        }

        // Once a second, drop viewers who are no longer looking at this furnace.
        if (furnace.openersCounter.getOpenerCount() > 0 && level.getGameTime() % 20 == 0) {
            // Viewers who walked away or closed the menu are dropped, so the door can close.
            furnace.openersCounter.recheckOpeners(level, pos, state);
        }

        // && binds tighter than ||. The furnace saves on any real change, but a temperature drift
        // alone saves only on a 20-tick boundary.
        if (changed || furnace.temperature != oldTemperature && level.getGameTime() % 20 == 0) {
            setChanged(level, pos, state);
        }
    }

    /** Heats the metal pieces in the charge and result slots toward the furnace's temperature. */
    private boolean heatPieces(long gameTime) {
        boolean changed = false;
        // Includes the result slot, so a finished piece keeps heating in place.
        for (int slot = 0; slot <= SLOT_RESULT; slot++) {
            ItemStack stack = items.get(slot);
            FurnaceProduct piece = FurnaceProduct.of(stack);
            if (piece != null && piece.heat(stack, temperature, PIECE_HEAT_INTERVAL, gameTime)) changed = true;
        }
        return changed;
    }

    public boolean isTower() {
        return getBlockState().getBlock() instanceof StoneBloomeryBlock;
    }

    /** Pumps at iron grade and marks a bellows as attached. */
    public void pump() {
        pump(BellowsTier.IRON);
        bellows = true;
    }

    /**
     * Pumps at the given grade. A weaker grade does not replace a stronger
     * feed that is still running.
     */
    public void pump(BellowsTier tier) {
        // A steam feed marks the bellows as attached without the tower's side check. On a tower
        // the check overwrites the flag at the next 20-tick boundary.
        if (tier == BellowsTier.STEAM) bellows = true;
        // A weaker grade is ignored while a stronger feed runs. The same grade refreshes the tick
        // count. A stronger grade replaces the feed at once.
        if (pumping > 0 && tier != pumpTier && tier.bonus() < pumpTier.bonus()) return;
        pumping = tier.ticks();
        pumpTier = tier;
        setChanged();
    }

    private int pumpBonus() {
        return pumping > 0 ? pumpTier.bonus() : 0;
    }

    public boolean isPumped() {
        return pumping > 0;
    }

    public BellowsTier pumpTier() {
        return pumpTier;
    }

    /** The furnace's temperature in °C. */
    public float temperature() {
        return temperature;
    }

    public boolean hasBellows() {
        return bellows;
    }

    /**
     * A tower's block-state upkeep: the LIT and READY properties, the bellows
     * at its side and dropping a buffered byproduct at the front.
     */
    private boolean towerTick(Level level, BlockPos pos, BlockState state) {
        boolean changed = false;
        ItemStack result = items.get(SLOT_RESULT);
        FurnaceProduct piece = FurnaceProduct.of(result);
        boolean ready = piece != null
                // A piece is ready once the charge is empty or it has all its bars.
                ? recipeCharge().get(0).isEmpty() || piece.bars(result) >= piece.maxBars()
                // Otherwise: clogged with slag, or a result with the charge used up.
                : !IronProduct.replaced()
                        && (clogged() || !result.isEmpty() && recipeCharge().get(0).isEmpty());
        if (state.getValue(StoneBloomeryBlock.LIT) != isLit()
                || state.getValue(StoneBloomeryBlock.READY) != ready) {
            // The sounds play only on the change from not ready to ready, not on every state
            // update.
            boolean opened = ready && !state.getValue(StoneBloomeryBlock.READY);
            level.setBlock(pos, state
                    .setValue(StoneBloomeryBlock.LIT, isLit())
                    .setValue(StoneBloomeryBlock.READY, ready), Block.UPDATE_ALL);
            if (opened) {
                level.playSound(null, pos, SoundEvents.DECORATED_POT_HIT,
                        SoundSource.BLOCKS, 0.8f, 0.7f);
                level.playSound(null, pos, SoundEvents.LAVA_POP,
                        SoundSource.BLOCKS, 0.6f, 0.9f);
            }
            changed = true;
        }
        // The bellows sits clockwise of the front and must face back toward the tower.
        if (level.getGameTime() % 20 == 0) {
            Direction tuyere = state.getValue(StoneBloomeryBlock.FACING).getClockWise();
            BlockState side = level.getBlockState(pos.relative(tuyere));
            bellows = side.getBlock() instanceof BellowsBlock
                    && side.getValue(BellowsBlock.FACING) == tuyere.getOpposite();
        }

        // A non-slag byproduct is dropped at the front once the result slot is empty.
        ItemStack buffered = items.get(SLOT_BYPRODUCT);
        // While slag sits in the tray it stays there to be collected. Only another byproduct is
        // pushed out, and only after the result is taken.
        if (!buffered.isEmpty() && result.isEmpty() && slag() == 0) {
            items.set(SLOT_BYPRODUCT, ItemStack.EMPTY);
            StoneBloomeryBlock.dropAtFront(
                    level, pos, state.getValue(StoneBloomeryBlock.FACING), buffered);
            changed = true;
        }
        return changed;
    }

    /**
     * Moves a legacy bloomery's charge into the tower layout: fuel into the
     * fuel slot, everything else into slot 0. Returns what did not fit,
     * together with the byproduct.
     */
    public List<ItemStack> migrateLegacyCharge(Level level) {
        List<ItemStack> spill = new ArrayList<>();
        List<ItemStack> carrying = new ArrayList<>();
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            if (!items.get(slot).isEmpty()) carrying.add(items.get(slot));
            items.set(slot, ItemStack.EMPTY);
            remainders[slot] = null;
        }
        for (ItemStack stack : carrying) {
            int seat = spec().acceptsFuel(stack) && !isIngredient(level, stack)
                    && !FurnaceProduct.is(stack) ? SLOT_PREFERRED_FUEL : 0;
            ItemStack current = items.get(seat);
            if (current.isEmpty()) {
                items.set(seat, stack);
            } else if (ItemStack.isSameItemSameComponents(current, stack)
                    && current.getCount() < current.getMaxStackSize()) {
                // For example, 60 of 64 already seated plus a stack of 10 moves 4. The other 6 are
                // spilled.
                int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                current.grow(moved);
                stack.shrink(moved);
                if (!stack.isEmpty()) spill.add(stack);
            } else {
                spill.add(stack);
            }
        }
        if (!items.get(SLOT_BYPRODUCT).isEmpty()) {
            spill.add(items.get(SLOT_BYPRODUCT));
            items.set(SLOT_BYPRODUCT, ItemStack.EMPTY);
        }
        setChanged();
        return spill;
    }

    /** Whether any recipe of this furnace's type uses the stack as an ingredient. */
    private boolean isIngredient(Level level, ItemStack stack) {
        return ModRecipes.byType(level, kind.recipeType()).stream()
                .anyMatch(r -> r.value().isIngredient(stack));
    }

    /** Slot 0 takes the charge, the preferred fuel slot takes fuel; nothing else is accepted. */
    public boolean towerSlotAccepts(int slot, ItemStack stack) {
        // Fuel is refused in slot 0 unless it is also a furnace product or an ingredient of this
        // furnace's recipes.
        if (slot == 0) return !spec().acceptsFuel(stack)
                || FurnaceProduct.is(stack)
                || (level != null && isIngredient(level, stack));
        return slot == SLOT_PREFERRED_FUEL && spec().acceptsFuel(stack);
    }

    /** Whether the byproduct is sulfur slag that goes into a furnace product. */
    private static boolean slagIntoProduct(ChargeRecipe.Outputs outputs) {
        return FurnaceProduct.is(outputs.result())
                && outputs.byproduct().is(ModRegistries.SULFUR_SLAG.get());
    }

    public KilnSpec spec() {
        return kind.spec(isUpgraded());
    }

    /** Degrees gained per tick, scaled by the fuel and the bellows. */
    private float heatRate(KilnSpec spec) {
        return spec.heatPerTick() * fuelHeatRate * (pumping > 0 ? pumpTier.heat() : 1f);
    }

    /** True once the upgrade slot holds an upgrade item. */
    public boolean isUpgraded() {
        return kind.hasUpgradeSlot() && ChargeFurnaceType.isUpgrade(items.get(SLOT_UPGRADE));
    }

    public boolean isLit() {
        return litTime > 0;
    }

    /** The previewed outputs of the current charge; empty when nothing can cook. */
    public ChargeRecipe.Outputs previewOutputs() {
        return new ChargeRecipe.Outputs(previewResult, previewByproduct);
    }

    /**
     * Puts a fuel's crafting remainder back: onto a remainder already in the
     * charge, else into the emptied fuel slot, else into a free charge slot;
     * with no room it pops out above the furnace.
     */
    private void returnRemainder(Level level, BlockPos pos,
            int fuelSlot, ItemStack remainder) {
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            ItemStack stack = items.get(slot);
            // The remainder is merged into the first marked remainder slot of the same item that
            // still has room.
            if (remainders[slot] != null && stack.is(remainder.getItem())
                    && stack.getCount() < stack.getMaxStackSize()) {
                stack.grow(remainder.getCount());
                return;
            }
        }
        // The fuel slot is reused first when burning emptied it, which keeps the remainder where
        // the fuel was.
        int target = items.get(fuelSlot).isEmpty() ? fuelSlot : -1;
        for (int slot = 0; target < 0 && slot < CHARGE_SLOTS; slot++) {
            if (items.get(slot).isEmpty()) target = slot;
        }
        if (target < 0) {
            // With no free charge slot, the remainder pops out two blocks up.
            Block.popResource(level, pos.above(2), remainder);
            return;
        }
        items.set(target, remainder);
        // Marking the slot hides the remainder from recipes and from fuel reservation.
        remainders[target] = remainder.getItem();
    }

    /** Forgets the remainder marks of slots whose remainder was taken out. */
    private void forgetTakenRemainders() {
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            // Once the marked item is gone, the mark is cleared, so anything placed there later
            // counts as charge again.
            if (remainders[slot] != null && !items.get(slot).is(remainders[slot])) {
                remainders[slot] = null;
            }
        }
    }

    /**
     * The charge as recipes see it: slots holding a remainder or a furnace
     * product count as empty. Copies the list only when a slot is hidden.
     */
    private List<ItemStack> recipeCharge() {
        List<ItemStack> charge = charge();
        List<ItemStack> view = null;
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            if (remainders[slot] != null || FurnaceProduct.is(charge.get(slot))) {
                // Copy-on-write: the returned list may be the live grid. Both hold the same stack
                // objects, so shrinking one of them shrinks the real items.
                if (view == null) view = new ArrayList<>(charge);
                view.set(slot, ItemStack.EMPTY);
            }
        }
        return view == null ? charge : view;
    }

    /** Remembers the recipe being cooked, and its id for saving. */
    private void rememberLot(ChargeRecipe recipe, List<RecipeHolder<ChargeRecipe>> recipes) {
        // An identity check skips the id search on every tick the same recipe keeps cooking.
        if (recipe == heatRecipe) return;
        heatRecipe = recipe;
        heatRecipeId = null;
        for (RecipeHolder<ChargeRecipe> recipeHolder : recipes) {
            if (recipeHolder.value() == recipe) {
                heatRecipeId = recipeHolder.id().toString();
                break;
            }
        }
    }

    private void forgetLot() {
        heatRecipe = null;
        heatRecipeId = null;
    }

    /**
     * The recipe that may still cook in an unlit furnace: the remembered one,
     * resolved from its saved id if needed, while its charge is still there.
     */
    @Nullable
    private ChargeRecipe residualRecipe(List<RecipeHolder<ChargeRecipe>> recipes) {
        if (heatRecipe == null && heatRecipeId != null) {
            for (RecipeHolder<ChargeRecipe> recipeHolder : recipes) {
                if (recipeHolder.id().toString().equals(heatRecipeId)) {
                    heatRecipe = recipeHolder.value();
                    break;
                }
            }
            // The recipe no longer exists.
            if (heatRecipe == null) heatRecipeId = null;
        }
        return heatRecipe != null && heatRecipe.chargeHasIngredients(recipeCharge())
                ? heatRecipe : null;
    }

    /** The most specific recipe that accepts the burning fuel and the charge; null when unlit. */
    @Nullable
    private ChargeRecipe currentRecipe(List<RecipeHolder<ChargeRecipe>> recipes) {
        if (!isLit()) return null;
        ChargeRecipe best = null;
        for (RecipeHolder<ChargeRecipe> recipeHolder : recipes) {
            ChargeRecipe recipe = recipeHolder.value();
            if (recipe.acceptsBurning(burning)
                    && recipe.chargeHasIngredients(recipeCharge())
                    && (best == null || specificity(recipe) > specificity(best))) best = recipe;
        }
        return best;
    }

    /** Larger number = more specific = preferred: fuel-pinned, then more ingredients. */
    private static int specificity(ChargeRecipe recipe) {
        // For example, a fuel-pinned recipe with 1 ingredient scores 101 and beats an unpinned one
        // with 3, which scores 3.
        return (recipe.fuel().isPresent() ? 100 : 0) + recipe.ingredients().size();
    }

    /**
     * The slot to burn fuel from, or -1. Slots a recipe would use as
     * ingredients are skipped; the preferred fuel slot is tried first, then
     * the hottest usable fuel in the grid.
     */
    private int findFuelFor(List<RecipeHolder<ChargeRecipe>> recipes) {
        boolean[] reserved = new boolean[CHARGE_SLOTS];
        for (RecipeHolder<ChargeRecipe> recipeHolder : recipes) {
            // Every matching recipe reserves its ingredient slots, so fuel that a recipe needs as
            // an ingredient is never burned.
            List<int[]> assignment = recipeHolder.value().slotAssignment(recipeCharge());
            if (assignment == null) continue; // recipe does not match: reserves nothing
            for (int[] chargeSlots : assignment) {
                for (int slot : chargeSlots) reserved[slot] = true;
            }
        }
        // The preferred slot wins whenever it is free of reservation and usable, even if a hotter
        // fuel sits elsewhere.
        if (!reserved[SLOT_PREFERRED_FUEL] && usableFuel(SLOT_PREFERRED_FUEL, recipes)) return SLOT_PREFERRED_FUEL;
        int bestSlot = -1;
        int bestTemperature = -1;
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            if (reserved[slot]) continue;
            if (!spec().acceptsFuel(items.get(slot))) continue;
            int fuelTemperature = KilnFuel.of(items.get(slot)).maxTemperature();
            // Strictly greater, so the lowest slot wins a tie. The costly usable check runs only
            // for a hotter candidate.
            if (fuelTemperature > bestTemperature && usableFuel(slot, recipes)) {
                bestSlot = slot;
                bestTemperature = fuelTemperature;
            }
        }
        return bestSlot;
    }

    /**
     * Whether burning one item from this slot would do something: heat a
     * piece, or run a recipe on the remaining charge whose outputs fit.
     * The item is taken out temporarily while checking.
     */
    private boolean usableFuel(int slot, List<RecipeHolder<ChargeRecipe>> recipes) {
        ItemStack stack = items.get(slot);
        if (!spec().acceptsFuel(stack)) return false;
        ItemStack test = stack.copyWithCount(1);
        // One item is taken out for the check, so recipes see the charge that would be left after
        // this fuel lights. A fuel that is also the only ingredient then does not count as usable.
        stack.shrink(1);
        boolean usable = hasPieceToHeat();
        for (RecipeHolder<ChargeRecipe> recipeHolder : recipes) {
            ChargeRecipe recipe = recipeHolder.value();
            if (recipe.acceptsBurning(test.getItem())
                    && recipe.chargeHasIngredients(recipeCharge())
                    && outputsFit(recipe)) {
                usable = true;
                break;
            }
        }
        stack.grow(1);
        // shrink(1) on a single item empties the slot, and growing it back may not bring it back.
        // In that case the one-item copy is put back in the slot, so the check never uses up the
        // fuel.
        if (stack.isEmpty()) items.set(slot, test);
        return usable;
    }

    /** Whether a furnace product sits in the charge. */
    private boolean hasPieceToHeat() {
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            if (FurnaceProduct.is(items.get(slot))) return true;
        }
        return false;
    }

    /** Whether the recipe's outputs fit the output slots and the furnace is not clogged. */
    private boolean outputsFit(ChargeRecipe recipe) {
        // Scaled like the real craft, so a full load needs room for all its batches at once.
        ChargeRecipe.Outputs outputs = scaled(recipe.preview(recipeCharge()), fullLoad(recipe));
        return fits(items.get(SLOT_RESULT), outputs.result())
                && (slagIntoProduct(outputs) || fits(items.get(SLOT_BYPRODUCT), outputs.byproduct()))
                && !clogged();
    }

    /** The sulfur slag in a tower's byproduct slot; 0 elsewhere. */
    public int slag() {
        ItemStack tray = items.get(SLOT_BYPRODUCT);
        // Slag counts only on a tower with the iron product in use. Elsewhere the tray holds an
        // ordinary byproduct.
        return isTower() && !IronProduct.replaced()
                && tray.is(ModRegistries.SULFUR_SLAG.get()) ? tray.getCount() : 0;
    }

    public static final int MAX_SLAG = 64;

    private static final int SLAG_PER_ORE = 4;

    /** Whether this much slag clogs the furnace. */
    public static boolean clogs(int slag) {
        // 61 to 64 slag clogs. A tray of exactly 60 can still take another craft.
        return slag > 60;
    }

    private boolean clogged() {
        return clogs(slag());
    }

    /**
     * Hands the slag to the player, or drops it at the front if the
     * inventory is full. Returns false when there is no slag.
     */
    public boolean collectSlag(Player player) {
        if (level == null || slag() == 0) return false;
        ItemStack yield = items.get(SLOT_BYPRODUCT);
        items.set(SLOT_BYPRODUCT, ItemStack.EMPTY);
        // Whatever the inventory could not take is dropped at the front, so no slag is lost.
        if (!player.addItem(yield) || !yield.isEmpty()) {
            StoneBloomeryBlock.dropAtFront(
                    level, worldPosition, getBlockState().getValue(
                            StoneBloomeryBlock.FACING), yield);
        }
        level.playSound(null, worldPosition, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 0.8f, 0.8f);
        setChanged();
        return true;
    }

    private static boolean fits(ItemStack slot, ItemStack add) {
        // An empty slot takes anything, and nothing always fits.
        if (slot.isEmpty() || add.isEmpty()) return true;
        // Furnace products decide themselves whether they merge.
        FurnaceProduct piece = FurnaceProduct.of(add);
        if (piece != null) return piece.canMerge(slot, add);
        return ProductStacking.sameProduct(slot, add)
                && slot.getCount() + add.getCount() <= slot.getMaxStackSize();
    }

    private void craft(ChargeRecipe recipe) {
        int batches = fullLoad(recipe);
        ChargeRecipe.Outputs outputs;
        if (batches > 0) {
            outputs = scaled(recipe.preview(recipeCharge()), batches);
            // A full load uses one item from every charge slot.
            for (ItemStack stack : recipeCharge()) stack.shrink(1);
        } else {
            outputs = recipe.craft(recipeCharge());
            // One batch for the experience below.
            batches = 1;
        }
        merge(SLOT_RESULT, outputs.result());
        // Slag goes into the product itself instead of the byproduct slot.
        FurnaceProduct made = FurnaceProduct.of(items.get(SLOT_RESULT));
        if (made != null && slagIntoProduct(outputs)) {
            // The byproduct's count is added to the product as slag, and nothing goes to the
            // byproduct slot.
            made.addSlag(items.get(SLOT_RESULT), outputs.byproduct().getCount());
        } else {
            merge(SLOT_BYPRODUCT, outputs.byproduct());
        }
        // For example, 0.7 experience × 3 batches stores 2.1.
        storedExperience += recipe.experience() * batches;
    }

    /**
     * The number of batches a full grid makes at once, or 0. Only for kinds
     * with full loads and plain single-ingredient recipes whose count divides
     * the 9 slots, and only when every charge slot matches the ingredient.
     */
    private int fullLoad(ChargeRecipe recipe) {
        // The exact class is required, so subclasses of ChargeRecipe never load in bulk.
        if (!kind.fullLoad() || recipe.getClass() != ChargeRecipe.class
                || recipe.separateSlots() || recipe.ingredients().size() != 1) {
            return 0;
        }
        int need = recipe.ingredients().get(0).count();
        // For example, need 3 gives 3 batches and need 9 gives 1. Need 2 leaves a remainder of 1
        // and gives 0.
        if (need <= 0 || CHARGE_SLOTS % need != 0) return 0;
        for (ItemStack stack : recipeCharge()) {
            if (stack.isEmpty() || !recipe.ingredients().get(0).ingredient().test(stack)) return 0;
        }
        return CHARGE_SLOTS / need;
    }

    /** One batch's outputs multiplied by the batch count. */
    private static ChargeRecipe.Outputs scaled(ChargeRecipe.Outputs one, int batches) {
        // 0 and 1 both mean a single batch, unscaled.
        if (batches <= 1) return one;
        return new ChargeRecipe.Outputs(times(one.result(), batches), times(one.byproduct(), batches));
    }

    private static ItemStack times(ItemStack stack, int batches) {
        return stack.isEmpty() ? stack : stack.copyWithCount(stack.getCount() * batches);
    }

    private void merge(int slot, ItemStack add) {
        if (add.isEmpty()) return;
        ItemStack current = items.get(slot);
        // Furnace products merge themselves, at the furnace's temperature.
        FurnaceProduct piece = FurnaceProduct.of(add);
        if (piece != null) {
            // Furnace products merge at the furnace's current temperature.
            items.set(slot, piece.merge(current, add, temperature, level));
            return;
        }
        if (current.isEmpty()) items.set(slot, add.copy());
        else current.grow(add.getCount());
    }

    /** Gives the stored experience to the player, vanilla-furnace style. */
    public void popExperience(ServerPlayer player) {
        int amount = Mth.floor(storedExperience);
        float fraction = Mth.frac(storedExperience);
        // The fractional part is awarded by chance. For example, 2.3 gives 2, or 3 with a 30%
        // chance.
        if (fraction != 0f && player.getRandom().nextFloat() < fraction) {
            amount++;
        }
        storedExperience = 0f;
        ExperienceOrb.award(player.level(), player.position(), amount);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel server) {
            dropExperience(server, pos);
        }
        // Experience is dropped while the block entity still holds it.
        super.preRemoveSideEffects(pos, state);
    }

    /** Spawns the stored experience as orbs, so breaking the furnace does not lose it. */
    public void dropExperience(ServerLevel level, BlockPos pos) {
        int amount = Mth.floor(storedExperience);
        // The same rounding as popExperience, with no orbs when it rounds to 0.
        if (level.getRandom().nextFloat() < Mth.frac(storedExperience)) amount++;
        storedExperience = 0f;
        if (amount > 0) ExperienceOrb.award(level, Vec3.atCenterOf(pos), amount);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable(kind.containerKey());
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ChargeFurnaceMenu(kind, containerId, inventory, this, data);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /** Charge slots take anything; the upgrade slot only an upgrade. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (isTower()) return towerSlotAccepts(slot, stack);
        return slot < CHARGE_SLOTS
                || slot == SLOT_UPGRADE && kind.hasUpgradeSlot() && ChargeFurnaceType.isUpgrade(stack);
    }

    /**
     * Tower faces reach only the charge slot and the fuel slot.
     */
    private static final int[] TOWER_CHARGE = {0, SLOT_PREFERRED_FUEL};
    private static final int[] TOWER_OUTPUT = {SLOT_RESULT, SLOT_BYPRODUCT};
    private static final int[] TOWER_OUTPUT_PIECE = {SLOT_RESULT};
    /** Block event id carrying the opener count to clients. */
    private static final int EVENT_OPENERS = 1;

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (isTower()) {
            // A tower takes input from every side except below, and gives output only below. With
            // the iron product replaced, only the result slot is exposed.
            return side != Direction.DOWN
                    ? TOWER_CHARGE
                    : IronProduct.replaced()
                            ? TOWER_OUTPUT_PIECE : TOWER_OUTPUT;
        }
        return side == Direction.DOWN ? SLOTS_OUTPUT : SLOTS_CHARGE;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The upgrade installs by hand only.
        if (slot == SLOT_UPGRADE) return false;
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        if (isTower()) return side == Direction.DOWN
                && (slot == SLOT_RESULT || slot == SLOT_BYPRODUCT && !IronProduct.replaced());
        return side == Direction.DOWN && slot >= SLOT_RESULT;
    }

    // Door opening animation, chest style.
    private final ChestLidController doorController = new ChestLidController();

    /** Counts the players viewing this furnace; plays the door sounds and tells clients the count. */
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        @Override protected void onOpen(Level level, BlockPos pos, BlockState state) {
            playDoorSound(level, pos, SoundEvents.IRON_DOOR_OPEN);
        }

        @Override protected void onClose(Level level, BlockPos pos, BlockState state) {
            playDoorSound(level, pos, SoundEvents.IRON_DOOR_CLOSE);
        }

        @Override protected void openerCountChanged(Level level, BlockPos pos, BlockState state,
                int before, int now) {
            // The count goes to clients as a block event and arrives in triggerEvent, which drives
            // the door animation.
            level.blockEvent(pos, state.getBlock(), EVENT_OPENERS, now);
        }

        @Override public boolean isOwnContainer(Player player) {
            return player.containerMenu instanceof ChargeFurnaceMenu menu
                    && menu.isFor(ChargeFurnaceBlockEntity.this);
        }
    };

    /** Plays a door sound at the door's position; kinds without a door stay silent. */
    private void playDoorSound(Level level, BlockPos pos, SoundEvent sound) {
        if (!kind.hasDoor()) return;
        Direction facing = getBlockState().getValue(ChargeFurnaceBlock.FACING);
        Vec3 hinge = ChargeFurnaceBlock.modelToWorld(
                pos, facing, 16.0, 5.0, -2.0);
        level.playSound(null, hinge.x, hinge.y, hinge.z, sound, SoundSource.BLOCKS,
                0.6f, 0.9f + level.getRandom().nextFloat() * 0.1f);
    }

    @Override
    public void startOpen(ContainerUser user) {
        // The cast assumes every user is a Player.
        Player player = (Player) user.getLivingEntity();
        // Spectators never count as openers, so they never open the door.
        if (!remove && !player.isSpectator() && level != null) {
            openersCounter.incrementOpeners(player, level, worldPosition, getBlockState(),
                    user.getContainerInteractionRange());
        }
    }

    @Override
    public void stopOpen(ContainerUser user) {
        Player player = (Player) user.getLivingEntity();
        if (!remove && !player.isSpectator() && level != null) {
            openersCounter.decrementOpeners(player, level, worldPosition, getBlockState());
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_OPENERS) {
            clientOpeners = param;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    private int clientOpeners;

    public static void clientTick(Level level, BlockPos pos, BlockState state,
            ChargeFurnaceBlockEntity furnace) {
        // Clients animate the door only from the count sent by the server.
        furnace.doorController.shouldBeOpen(furnace.clientOpeners > 0);
        furnace.doorController.tickLid();
    }

    public float getDoorOpenness(float partialTicks) {
        return doorController.getOpenness(partialTicks);
    }

    // No state is carried over to or from the item form.
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        ContainerHelper.saveAllItems(tag, items);
        tag.putInt("LitTime", litTime);
        tag.putInt("LitDuration", litDuration);
        tag.putInt("FuelTemperature", fuelTemperature);
        tag.putFloat("FuelHeatRate", fuelHeatRate);
        tag.putString("Burning", BuiltInRegistries.ITEM.getKey(burning).toString());
        tag.putFloat("TemperatureC", temperature);
        tag.putFloat("CookProgress", cookProgress);
        tag.putInt("CookTotal", cookTotal);
        tag.putFloat("StoredExperience", storedExperience);
        if (heatRecipeId != null) tag.putString("HeatRecipe", heatRecipeId);
        // Remainder slots are saved as a bit mask over the charge slots.
        int remainderSlots = 0;
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            // One bit per charge slot. For example, marks on slots 0 and 8 save as 1 + 256 = 257.
            if (remainders[slot] != null) remainderSlots |= 1 << slot;
        }
        tag.putInt("RemainderSlots", remainderSlots);
        tag.putInt("Pumping", pumping);
        tag.putString("PumpTier", pumpTier.name());
        tag.putBoolean("Bellows", bellows);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // A fresh list, so slots missing from the saved data load empty instead of keeping old
        // stacks.
        this.items = NonNullList.withSize(this.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, this.items);
        this.litTime = tag.getIntOr("LitTime", 0);
        this.litDuration = tag.getIntOr("LitDuration", 0);
        this.fuelTemperature = tag.getIntOr("FuelTemperature", 0);
        this.fuelHeatRate = tag.getFloatOr("FuelHeatRate", 1f);
        Identifier burningId = Identifier.tryParse(tag.getStringOr("Burning", ""));
        this.burning = burningId == null
                ? Items.AIR : BuiltInRegistries.ITEM.getValue(burningId);
        this.temperature = tag.getFloatOr("TemperatureC", KilnSpec.AMBIENT);
        this.cookProgress = tag.getFloatOr("CookProgress", 0f);
        this.cookTotal = tag.getIntOr("CookTotal", 0);
        this.storedExperience = tag.getFloatOr("StoredExperience", 0f);
        this.heatRecipe = null;
        String savedHeatRecipeId = tag.getStringOr("HeatRecipe", "");
        // A remainder mark is only restored where its slot still holds an item.
        int remainderSlots = tag.getIntOr("RemainderSlots", 0);
        for (int slot = 0; slot < CHARGE_SLOTS; slot++) {
            ItemStack stack = items.get(slot);
            // The mark takes whatever item the slot now holds. An empty slot is never marked.
            remainders[slot] = (remainderSlots & 1 << slot) != 0 && !stack.isEmpty()
                    ? stack.getItem() : null;
        }
        this.heatRecipeId = savedHeatRecipeId.isEmpty() ? null : savedHeatRecipeId;
        this.pumping = tag.getIntOr("Pumping", 0);
        this.pumpTier = BellowsTier.byName(tag.getStringOr("PumpTier", ""));
        this.bellows = tag.getBooleanOr("Bellows", false);
    }
}
