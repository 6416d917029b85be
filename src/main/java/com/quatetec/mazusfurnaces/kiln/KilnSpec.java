package com.quatetec.mazusfurnaces.kiln;

import java.util.List;

import net.minecraft.world.item.ItemStack;

// The numeric traits that define a kiln tier.
public final class KilnSpec {

	/**
	 * Immutable, so set swaps all five traits at once rather than one field at a time.
	 */
	public record Values(
		// The hottest the kiln can ever get.
		int maxTemperature,
		// Degrees a kiln can gain per tick while hasFuel.
		float heatPerTick,
		// Degrees the kiln loses per tick while it has no fuel.
		float coolPerTick,
		// The lowest max temperature a fuel may have to be accepted.
		int minFuelTemperature,
		// The highest that the max temperature of a fuel can be.
		int maxFuelTemperature
	) {}
		
	// The textual name of the KilnSpec.
	private final String name;

	// The compiled value of each KilnSpecs value.
	private final Values defaults;

	// The current values which start as defaults, but can be replaced via set.
	private volatile Values values;
	
	private KilnSpec(String name, Values defaults) {
		this.name = name;
		this.defaults = defaults;
		this.values = defaults;
	}
		
	// The name of thisc KilnSpec.
	public String name() {
		return name;
	}

	// The compiled, built-in default.
	public Values defaults() {
		return defaults;
	}
	
	// Replaces the KilnSpec with new Values.
	public void set(Values values) {
		// No range checks are applied. The volatile field makes the new values visible to readers
		// on other threads, and defaults are kept for resetAll.
		this.values = values;
	}
	// Restores KilnSpecs to their built-in defaults
	public static void resetAll() {
		ALL.forEach(spec -> spec.values = spec.defaults);
		CLAY_BLOOMERY.values = CLAY_BLOOMERY.defaults;
	}
	
	// Not part of KilnSpec.ALL, so resetAll restores it separately.
	public static final KilnSpec CLAY_BLOOMERY = new KilnSpec("clay_bloomery", new Values(1100, 1.0F, 0.2F, 1000, 1200));
	
	// Sentinel value for no upper fuel temperature limit.
	public static final int NO_LIMIT = 100000;
	
	// Ambient temperature.
	public static final int AMBIENT = 20;
	
	// ---- The tiers -- lowest to highest -----------------------------------------------------------------------------------------------

	public static final KilnSpec PIT = new KilnSpec("pit_kiln", new Values(700, 1f, 1f, 0, 700));
	/**
	 * NO_LIMIT as the fuel ceiling means any fuel at or above minFuelTemperature is accepted.
	 */
	public static final KilnSpec CLAY = new KilnSpec("clay_kiln", new Values(1200, 1f, 0.5f, 0, NO_LIMIT));
	public static final KilnSpec CLAY_UPGRADED = new KilnSpec("clay_kiln_lined", new Values(1800, 1f, 0.4f, 0, NO_LIMIT));
	public static final KilnSpec BLOOMERY = new KilnSpec("bloomery", new Values(1050, 1f, 0.2f, 900, 1200));
	public static final KilnSpec IRON_FURNACE = new KilnSpec("iron_furnace", new Values(1400, 1.5f, 0.4f, 900, 1200));
	public static final KilnSpec IRON_FURNACE_UPGRADED = new KilnSpec("iron_furnace_lined", new Values(1800, 1.5f, 0.4f, 900, NO_LIMIT));
	public static final KilnSpec NETHER_FORGE = new KilnSpec("nether_forge", new Values(2000, 1f, 0.3f, 1500, NO_LIMIT));	

	// ---- All tiers except CLAY_BLOOMERY ------------------------------------

	public static final List<KilnSpec> ALL = List.of(
		KilnSpec.PIT, KilnSpec.CLAY, KilnSpec.CLAY_UPGRADED, KilnSpec.BLOOMERY, KilnSpec.IRON_FURNACE, 
		KilnSpec.IRON_FURNACE_UPGRADED, KilnSpec.NETHER_FORGE);

	// ---- Per-tier traits (read from the current {@link values}) ---------------------------------------------

	public int maxTemperature() {
		return values.maxTemperature();
	}

	public float heatPerTick() {
		return values.heatPerTick();
	}

	// Degrees the kiln loses per tick while empty.
	public float coolPerTick() {
		return values.coolPerTick();
	}

	// Bounds on a fuel's max temperature for this kiln to accept it.
	public int minFuelTemperature() {
		return values.minFuelTemperature();
	}

	public int maxFuelTemperature() {
		return values.maxFuelTemperature();
	}
	
	// Accepts fuel whose max temperature lies within this kiln's fuel temperature bounds
	public boolean acceptsFuel(ItemStack stack) {
		// A stack with no KilnFuel is rejected. Both bounds are inclusive, so the bloomery accepts
		// fuels whose max temperature is from 900 to 1200.
		final KilnFuel fuel = KilnFuel.of(stack);
		return fuel != null && fuel.maxTemperature() >= minFuelTemperature() 
							&& fuel.maxTemperature() <= maxFuelTemperature();
	}

	// How fast an item is being cooked relative to the recipe's min temperature.
	// The multiplier is 1 at that temperature and rises to 2 at the kiln's max temperature,
	// halving the cooking time
	public float speedMultiplier(float temperature, int minTemperature) {
		// For example, a clay kiln (max 1200) and a recipe minimum of 600 give a range of 600. At
		// 900 the multiplier is 1.5, below 600 it is 1, and at 1200 or above it is 2.
		float range = maxTemperature() - minTemperature;
		// When the recipe minimum is at or above the kiln's max, there is no range to scale over.
		// The multiplier then jumps from 1 straight to 2 once the minimum is reached.
		if(range <= 0F) {
			return temperature >= minTemperature ? 2F : 1F;
		}
		
		return 1F + Math.max(0F, Math.min(1F, (temperature - minTemperature) / range));
	}
	
}
