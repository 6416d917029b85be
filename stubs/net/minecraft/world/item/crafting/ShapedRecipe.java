// Stand-in for Minecraft (not served by any registry): a shaped crafting recipe: a pattern (trimmed to its filled box) of key symbols, matched directly or mirrored.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private static final Codec<Character> SYMBOL = Codec.STRING.comapFlatMap(
            s -> s.length() == 1 && s.charAt(0) != ' '
                    ? DataResult.success(s.charAt(0))
                    : DataResult.error(() -> "A key symbol is one character, not a space: '" + s + "'"),
            String::valueOf);

    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.<ShapedRecipe>mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            Codec.STRING.listOf(1, 3).fieldOf("pattern").forGetter(recipe -> recipe.pattern),
            Codec.unboundedMap(SYMBOL, Ingredient.CODEC).fieldOf("key").forGetter(recipe -> recipe.key),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, ShapedRecipe::new)).validate(ShapedRecipe::validate);

    /**
     * This sends the raw pattern rows and the key map. Minecraft's shaped recipe instead sends the
     * trimmed width, height and one optional ingredient per cell.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                buf.writeUtf(recipe.group);
                buf.writeVarInt(recipe.pattern.size());
                recipe.pattern.forEach(buf::writeUtf);
                buf.writeVarInt(recipe.key.size());
                recipe.key.forEach((symbol, ingredient) -> {
                    buf.writeChar(symbol);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                });
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
            },
            buf -> {
                Recipe.CommonInfo commonInfo = Recipe.CommonInfo.STREAM_CODEC.decode(buf);
                String group = buf.readUtf();
                int rows = buf.readVarInt();
                List<String> pattern = new ArrayList<>(rows);
                for (int i = 0; i < rows; i++) pattern.add(buf.readUtf());
                int keys = buf.readVarInt();
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                for (int i = 0; i < keys; i++) key.put(buf.readChar(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipe(commonInfo, group, pattern, key, ItemStackTemplate.STREAM_CODEC.decode(buf));
            });

    /**
     * The parsed show_notification is stored but never read: showNotification() stays the
     * interface default, true. Minecraft's shaped recipe returns the parsed value.
     */
    private final Recipe.CommonInfo commonInfo;
    private final String group;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStackTemplate result;
    private final int width;
    private final int height;
    /** Row-major over the trimmed pattern; empty for a space. */
    private final List<Optional<Ingredient>> ingredients;

    public ShapedRecipe(Recipe.CommonInfo commonInfo, String group, List<String> pattern, Map<Character, Ingredient> key,
            ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.group = group;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) != ' ') {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        List<Optional<Ingredient>> cells = new ArrayList<>();
        if (maxX >= 0) {
            for (int y = minY; y <= maxY; y++) {
                String row = pattern.get(y);
                for (int x = minX; x <= maxX; x++) {
                    char symbol = x < row.length() ? row.charAt(x) : ' ';
                    cells.add(symbol == ' ' ? Optional.empty() : Optional.ofNullable(key.get(symbol)));
                }
            }
        }
        this.width = maxX < 0 ? 0 : maxX - minX + 1;
        this.height = maxY < 0 ? 0 : maxY - minY + 1;
        this.ingredients = List.copyOf(cells);
    }

    /** Rows of equal length, at most 3 wide, not all spaces, every symbol in the key and every key symbol used. */
    private static DataResult<ShapedRecipe> validate(ShapedRecipe recipe) {
        int rowWidth = recipe.pattern.get(0).length();
        for (String row : recipe.pattern) {
            if (row.length() != rowWidth || row.isEmpty() || row.length() > 3) {
                return DataResult.error(() -> "Pattern rows must be 1 to 3 symbols, all the same width: " + recipe.pattern);
            }
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ' && !recipe.key.containsKey(symbol)) {
                    return DataResult.error(() -> "Pattern symbol '" + symbol + "' is not in the key");
                }
            }
        }
        if (recipe.width == 0) {
            return DataResult.error(() -> "The pattern is empty");
        }
        for (char symbol : recipe.key.keySet()) {
            if (recipe.pattern.stream().noneMatch(row -> row.indexOf(symbol) >= 0)) {
                return DataResult.error(() -> "Key symbol '" + symbol + "' is not used by the pattern");
            }
        }
        return DataResult.success(recipe);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Optional<Ingredient>> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get(y * width + (mirrored ? width - 1 - x : x));
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.createFromOptionals(ingredients);
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // This always gives the misc tab. Minecraft picks the crafting tab from the recipe's
        // "category" field (building, redstone, equipment or misc), and this stub's codec does not
        // read that field.
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
