/*
 * Turns a recipe JSON object into an ItemStack by looking up its id in BuiltInRegistries, throwing
 * JsonSyntaxException for unknown or rejected items.
 */
package com.quatetec.mazusfurnaces;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RecipeJson {
    private RecipeJson() {
    }

    public static ItemStack itemStack(JsonObject json) {
        // The "item" key wins when both are present; "id" is read only when "item" is missing.
        String id = json.has("item") ? GsonHelper.m_13906_(json, "item") : GsonHelper.m_13906_(json, "id");
        // An id with no registry entry fails here instead of producing a stack.
        Item item = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(id))
                .orElseThrow(() -> new JsonSyntaxException("Unknown item '" + id + "'"));

        if (item == Items.f_41852_) {
            throw new JsonSyntaxException("Empty result");
        }
        return new ItemStack(item, GsonHelper.m_13824_(json, "count", 1));
    }
}
