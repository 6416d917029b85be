package com.quatetec.mazusfurnaces.kiln;

import com.quatetec.mazusfurnaces.MazusFurnaces;
import com.quatetec.mazusfurnaces.ModRecipes;
import com.quatetec.mazusfurnaces.ModRegistries;
import com.quatetec.mazusfurnaces.charge.ChargeFurnaceMenu;
import com.quatetec.mazusfurnaces.charge.ChargeRecipe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

// Recipe book "place-recipe" request (client to server).
// The payload carries the picked recipe's registry key. The server resolves it and places the
// recipe into the menu the player has open.
public record PlaceKilnRecipePayload(ResourceKey<Recipe<?>> recipeId, boolean all) implements CustomPacketPayload {

	/**
	 * The client must register the same id for its requests to be received.
	 */
	public static final CustomPacketPayload.Type<PlaceKilnRecipePayload> TYPE =
		new CustomPacketPayload.Type<>(MazusFurnaces.id("place_kiln_recipe"));
	/**
	 * Encoded as the recipe key followed by the all flag, in that order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, PlaceKilnRecipePayload> STREAM_CODEC =
		StreamCodec.composite(
			ResourceKey.streamCodec(Registries.RECIPE),
			PlaceKilnRecipePayload::recipeId,
			ByteBufCodecs.BOOL,
			PlaceKilnRecipePayload::all,
			PlaceKilnRecipePayload::new
		);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(TYPE, STREAM_CODEC);
		// SyncRecipes is sent from the server below, so its clientbound type is registered here
		// alongside the request type.
		PayloadTypeRegistry.clientboundPlay().register(SyncRecipes.TYPE, SyncRecipes.STREAM_CODEC);

		ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			// Handle the request on the server thread.
			player.level().getServer().execute(() -> handle(payload, player));
		});

		// Send the kiln, charge furnace and sand mold recipes to the player whenever data pack
		// contents are synced.
		ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) ->
			ServerPlayNetworking.send(player, recipesFor(player)));
	}

	// Collects every kiln, charge furnace and sand mold recipe for the client.
	private static SyncRecipes recipesFor(ServerPlayer player) {
		List<RecipeHolder<?>> recipes = new ArrayList<>();
		// Only the recipe types listed here reach the client; a new kiln or furnace recipe type
		// must be added to this list.
		for (var type : List.of(
			ModRegistries.KILN_RECIPE.get(),
			ModRegistries.BLOOMERY_RECIPE.get(),
			ModRegistries.IRON_FURNACE_RECIPE.get(),
			ModRegistries.NETHER_FORGE_RECIPE.get(),
			ModRegistries.SAND_MOLD_RECIPE.get()
		)) {
			recipes.addAll(byType(player, type));
		}
		return new SyncRecipes(recipes);
	}

	// Every recipe of the given type.
	private static List<RecipeHolder<?>> byType(ServerPlayer player, RecipeType<?> type) {
		return List.copyOf(ModRecipes.byType(player.level(), (RecipeType) type));
	}

	private static void handle(PlaceKilnRecipePayload payload, ServerPlayer player) {
		// A key with no matching recipe is dropped without a reply.
		RecipeHolder<?> holder = ModRecipes.byKey(player.level(), payload.recipeId()).orElse(null);
		if (holder == null) {
			return;
		}
		// The recipe has to fit the open menu; otherwise the request is ignored.
		if (player.containerMenu instanceof KilnMenu menu && holder.value() instanceof KilnRecipe kiln) {
			menu.placeRecipe(player, kiln, payload.all());
		} else if (player.containerMenu instanceof ChargeFurnaceMenu menu && holder.value() instanceof ChargeRecipe charge && charge.kind() == menu.kind()) {
			// The charge menu also takes the recipe's identifier, unlike the kiln menu.
			menu.placeRecipe(player, holder.id().identifier(), charge, payload.all());
		}
	}

	// The kiln, charge furnace and sand mold recipes sent to the client on data pack sync.
	public record SyncRecipes(List<RecipeHolder<?>> recipes) implements CustomPacketPayload {

		public static final CustomPacketPayload.Type<SyncRecipes> TYPE =
			new CustomPacketPayload.Type<>(MazusFurnaces.id("sync_recipes"));
		/**
		 * Encodes the list with the full recipe holder codec, so it needs the registry-aware
		 * buffer.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SyncRecipes> STREAM_CODEC =
			RecipeHolder.STREAM_CODEC.apply(ByteBufCodecs.list()).map(SyncRecipes::new, SyncRecipes::recipes);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
