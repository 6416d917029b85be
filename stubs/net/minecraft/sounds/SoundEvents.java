// Stand-in for Minecraft (not served by any registry): the vanilla sounds the mod plays, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only the sounds listed here exist in this stub and its registry, a small part of the game's
 * SoundEvents.
 */
public final class SoundEvents {
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent FIRE_AMBIENT = register("block.fire.ambient");
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent FLINTANDSTEEL_USE = register("item.flintandsteel.use");
    public static final SoundEvent LAVA_POP = register("block.lava.pop");
    public static final SoundEvent LAVA_AMBIENT = register("block.lava.ambient");
    public static final SoundEvent BUCKET_EMPTY_LAVA = register("item.bucket.empty_lava");
    public static final SoundEvent SAND_BREAK = register("block.sand.break");
    public static final SoundEvent SAND_PLACE = register("block.sand.place");
    public static final SoundEvent GRAVEL_BREAK = register("block.gravel.break");
    public static final SoundEvent WOOD_PLACE = register("block.wood.place");
    public static final SoundEvent MUD_BRICKS_PLACE = register("block.mud_bricks.place");
    public static final SoundEvent ROOTED_DIRT_PLACE = register("block.rooted_dirt.place");
    public static final SoundEvent ROOTED_DIRT_HIT = register("block.rooted_dirt.hit");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("block.rooted_dirt.break");
    public static final SoundEvent DECORATED_POT_HIT = register("block.decorated_pot.hit");
    public static final SoundEvent DECORATED_POT_SHATTER = register("block.decorated_pot.shatter");
    public static final SoundEvent DECORATED_POT_PLACE = register("block.decorated_pot.place");
    public static final SoundEvent DECORATED_POT_INSERT = register("block.decorated_pot.insert");
    public static final SoundEvent CAMPFIRE_CRACKLE = register("block.campfire.crackle");
    public static final SoundEvent BLASTFURNACE_FIRE_CRACKLE = register("block.blastfurnace.fire_crackle");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");
    public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door.close");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(register("ui.button.click"));

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
