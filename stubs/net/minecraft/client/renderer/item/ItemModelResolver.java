// Stand-in for Minecraft (not served by any registry): resolves a stack's item model; no model files are read, so the model is the item's generated icon <ns>:item/<path> on the items atlas.
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    private final AtlasManager atlases;

    public ItemModelResolver(AtlasManager atlases) {
        this.atlases = atlases;
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
            @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        state.stack = stack.copy();
        state.context = context;
        if (stack.isEmpty()) {
            state.particle = null;
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        state.particle = new Material.Baked(atlases.getAtlasOrThrow(AtlasIds.ITEMS)
                .getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath())));
    }
}
