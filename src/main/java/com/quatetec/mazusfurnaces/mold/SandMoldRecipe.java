/*
 * Defines a sand-box mold recipe: a 1x1 to 3x3 drawing of metal cells and key-item cells that is
 * matched against a 3x3 array of cell strings rather than a crafting grid. cells() and slots() lay
 * the drawing out from the grid's top-left corner, while matches(String[]) trims both the placed
 * cells and the drawing to their occupied boxes, checks that the sizes agree, and then compares
 * them cell by cell, both directly and mirrored left to right. The nested Serializer reads the
 * recipe from data through codecs that check pattern shape and key symbols, and validate() then
 * makes sure every symbol in the drawing has a key entry. The same recipe is written to and read
 * from the network in a fixed field order.
 */
package com.quatetec.mazusfurnaces.mold;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quatetec.mazusfurnaces.ModRegistries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Receita da caixa de areia: um desenho de 1x1 até 3x3 com casas de metal
 * ('#') e casas de itens da chave, para um dos metais (ferro, ouro ou cobre).
 *
 * <p>O casamento usa a grelha 3x3 de casas (ver {@link #matches(String[])}),
 * não a grelha de crafting; o desenho pode estar em qualquer posição da
 * grelha, direto ou espelhado.</p>
 */
public class SandMoldRecipe implements Recipe<CraftingInput> {

    /**
     * The metal whose ingot fills the '#' cells; slots() turns it into Ingredient.of(metal.ingot).
     */
    private final MoldRecipes.Metal metal;
    /** Linhas de 1 a 3 de comprimento, ' ' = casa livre, '#' = casa de metal. */
    private final List<String> pattern;
    /** Símbolo → ingrediente das casas que não são metal. */
    private final Map<Character, Ingredient> key;
    private final ItemStackTemplate result;
    /** Item que marca esta receita. Se estiver vazio, o item do resultado
     * assume o papel. */
    private final Optional<Ingredient> stamp;

    public SandMoldRecipe(MoldRecipes.Metal metal, List<String> pattern, Map<Character, Ingredient> key, ItemStackTemplate result, Optional<Ingredient> stamp) {
        this.metal = metal;
        // Both collections are copied into immutable ones, so the getters hand out views that
        // callers cannot change.
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
        this.stamp = stamp;
    }

    public MoldRecipes.Metal metal() {
        return metal;
    }

    public List<String> pattern() {
        return pattern;
    }

    public Map<Character, Ingredient> key() {
        return key;
    }

    public ItemStack result() {
        return result.create();
    }

    public ItemStackTemplate resultTemplate() {
        return result;
    }

    public Optional<Ingredient> stamp() {
        return stamp;
    }

    public int width() {
        return pattern.get(0).length();
    }

    public int height() {
        return pattern.size();
    }

    public boolean stampedBy(ItemStack held) {
        // An empty held stack never matches. With a stamp, the stamp ingredient decides; without
        // one, the held stack must be the result's item.
        return !held.isEmpty() && stamp.map(i -> i.test(held)).orElseGet(() -> held.is(result.item()));
    }

    /**
     * As casas do desenho na grelha 3x3: o id do item de cada casa, "#" para
     * as casas de metal e "" para as livres.
     */
    public String[] cells() {
        // Cell (x, y) maps to index y*3+x; the drawing is written from the top-left corner without
        // trimming, and cells outside it keep whatever MoldRecipes.empty() puts there.
        String[] cells = MoldRecipes.empty();
        for (int y = 0; y < height(); y++) {
            for (int x = 0; x < width(); x++) {
                cells[y * 3 + x] = cell(pattern.get(y).charAt(x));
            }
        }
        return cells;
    }

    private String cell(char c) {
        if (c == ' ') {
            return "";
        }
        if (c == '#') {
            return "#";
        }
        // A key cell shows the id of the first item its ingredient yields, or "" if it yields
        // none; validate() guarantees the key has the symbol.
        return key.get(c).items().findFirst().map(h -> MoldRecipes.id(h.value())).orElse("");
    }

    /**
     * Se as casas colocadas dão esta receita, direto ou espelhado. As bordas vazias
     * servem de margem: o desenho não precisa ocupar a área inteira de 3x3,
     * desde que a área ocupada tenha o tamanho exato do desenho aparado.
     */
    public boolean matches(String[] cells) {
        // These start outside the 0..2 range so the first non-empty cell sets all four bounds; if
        // none is found, maxX stays -1.
        int minX = 3;
        int minY = 3;
        int maxX = -1;
        int maxY = -1;

        for (int i = 0; i < 9; i++) {
            if (!cells[i].isEmpty()) {
                minX = Math.min(minX, i % 3);
                maxX = Math.max(maxX, i % 3);
                minY = Math.min(minY, i / 3);
                maxY = Math.max(maxY, i / 3);
            }
        }

        // A área ocupada tem de ter o tamanho do desenho aparado.
        if (maxX < 0 || maxX - minX + 1 != trimmedWidth() || maxY - minY + 1 != trimmedHeight()) {
            return false;
        }

        // The mirrored attempt lets "a#" at indexes 4 and 5 also satisfy the example drawing
        // above.
        return matchesAt(cells, minX, minY, false) || matchesAt(cells, minX, minY, true);
    }

    private boolean matchesAt(String[] cells, int ox, int oy, boolean mirror) {
        int[] box = trimmedBox();
        int w = box[2] - box[0] + 1;

        for (int y = 0; y <= box[3] - box[1]; y++) {
            for (int x = 0; x < w; x++) {
                // Mirroring reads each row of the trimmed drawing from its right end; x indexes
                // the placed cells, which are never reversed.
                char c = pattern.get(box[1] + y).charAt(box[0] + (mirror ? w - 1 - x : x));
                String cell = cells[(oy + y) * 3 + ox + x];
                if (!fits(c, cell)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean fits(char c, String cell) {
        if (c == ' ') {
            // A free cell in the drawing must also be empty in the grid, so extra items inside the
            // box break the match.
            return cell.isEmpty();
        }
        if (c == '#') {
            return "#".equals(cell);
        }
        // Grid cells hold item ids. An id that MoldRecipes.item cannot resolve fails, and
        // otherwise a one-item stack is tested against the key ingredient.
        Item item = MoldRecipes.item(cell);
        return item != null && key.get(c).test(new ItemStack(item));
    }

    /** O desenho apertado: [minX, minY, maxX, maxY] das casas que existem. */
    private int[] trimmedBox() {
        // The bounds are computed over the untrimmed pattern. PATTERN requires at least one '#',
        // so a decoded recipe always yields a real box here.
        int minX = 3;
        int minY = 3;
        int maxX = -1;
        int maxY = -1;

        for (int y = 0; y < height(); y++) {
            for (int x = 0; x < width(); x++) {
                if (pattern.get(y).charAt(x) != ' ') {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return new int[]{minX, minY, maxX, maxY};
    }

    private int trimmedWidth() {
        int[] b = trimmedBox();
        return b[2] - b[0] + 1;
    }

    private int trimmedHeight() {
        int[] b = trimmedBox();
        return b[3] - b[1] + 1;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Returning false keeps the generic crafting lookup from ever picking this recipe; callers
        // must use matches(String[]).
        return false; // o casamento usa matches(String[]), não a grelha de crafting
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    public boolean isSpecial() {
        return true;
    }

    public boolean showNotification() {
        return false;
    }

    public String group() {
        return "";
    }

    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    public RecipeSerializer<SandMoldRecipe> getSerializer() {
        return ModRegistries.SAND_MOLD_SERIALIZER.get();
    }

    @Override
    public RecipeType<SandMoldRecipe> getType() {
        return ModRegistries.SAND_MOLD_RECIPE.get();
    }

    /**
     * The shared serializer instance pairs the data codec with the network codec below.
     */
    public static final RecipeSerializer<SandMoldRecipe> SERIALIZER = new RecipeSerializer<>(Serializer.CODEC, Serializer.STREAM_CODEC);

    public static final class Serializer {

        /**
         * The metal is written as its key string; decoding scans every Metal for an equal key and
         * fails with the accepted names otherwise.
         */
        private static final Codec<MoldRecipes.Metal> METAL_CODEC = Codec.STRING.comapFlatMap(
                name -> {
                    for (MoldRecipes.Metal m : MoldRecipes.Metal.values()) {
                        if (m.key().equals(name)) {
                            return DataResult.success(m);
                        }
                    }
                    return DataResult.error(() -> "Metal desconhecido na caixa de areia: " + name + " (iron, gold ou copper)");
                },
                MoldRecipes.Metal::key
        );

        /** Chaves de um caractere; '#' e ' ' são reservados. */
        private static final Codec<Character> SYMBOL = Codec.STRING.comapFlatMap(
                s -> s.length() == 1 && s.charAt(0) != ' ' && s.charAt(0) != '#'
                        ? DataResult.success(s.charAt(0))
                        : DataResult.error(() -> "Chave da caixa de areia tem de ser um caractere, sem espaço nem '#': " + s),
                String::valueOf
        );

        /** Linhas de tamanhos iguais, de 1 a 3, com pelo menos uma casa de metal. */
        private static final Codec<List<String>> PATTERN = Codec.STRING.listOf().comapFlatMap(
                rows -> {
                    // Rows and columns are both limited to 3 because the drawing must fit the 3x3
                    // grid that matches and cells index.
                    if (rows.isEmpty() || rows.size() > 3) {
                        return DataResult.error(() -> "Desenho da caixa de areia: de 1 a 3 linhas");
                    }
                    int w = rows.get(0).length();
                    if (w == 0 || w > 3 || rows.stream().anyMatch(r -> r.length() != w)) {
                        return DataResult.error(() -> "Desenho da caixa de areia: linhas do mesmo tamanho, de 1 a 3 colunas");
                    }
                    if (rows.stream().noneMatch(r -> r.indexOf('#') >= 0)) {
                        return DataResult.error(() -> "Desenho da caixa de areia sem nenhuma casa de metal ('#')");
                    }
                    return DataResult.success(rows);
                },
                rows -> rows
        );

        /**
         * "key" defaults to an empty map, which suits a drawing made only of '#' and ' '. "stamp"
         * is optional, and the finished recipe passes through validate().
         */
        static final MapCodec<SandMoldRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                METAL_CODEC.fieldOf("metal").forGetter(SandMoldRecipe::metal),
                PATTERN.fieldOf("pattern").forGetter(SandMoldRecipe::pattern),
                Codec.unboundedMap(SYMBOL, Ingredient.CODEC).optionalFieldOf("key", Map.of()).forGetter(SandMoldRecipe::key),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(SandMoldRecipe::resultTemplate),
                Ingredient.CODEC.optionalFieldOf("stamp").forGetter(SandMoldRecipe::stamp)
        ).apply(instance, SandMoldRecipe::new)).validate(SandMoldRecipe::validate);

        static final StreamCodec<RegistryFriendlyByteBuf, SandMoldRecipe> STREAM_CODEC =
                StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        /**
         * The read order must mirror toNetwork exactly: metal, row count and rows, key count and
         * (char, ingredient) pairs, result, then a presence flag followed by the stamp when
         * present.
         */
        private static SandMoldRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            MoldRecipes.Metal metal = buf.readEnum(MoldRecipes.Metal.class);
            int rows = buf.readVarInt();
            List<String> pattern = new ArrayList<>(rows);
            for (int i = 0; i < rows; i++) {
                pattern.add(buf.readUtf());
            }
            int keys = buf.readVarInt();
            Map<Character, Ingredient> key = new LinkedHashMap<>();
            for (int i = 0; i < keys; i++) {
                key.put(buf.readChar(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            ItemStackTemplate result = ItemStackTemplate.STREAM_CODEC.decode(buf);
            Optional<Ingredient> stamp = buf.readBoolean()
                    ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buf))
                    : Optional.empty();
            return new SandMoldRecipe(metal, pattern, key, result, stamp);
        }

        private static void toNetwork(RegistryFriendlyByteBuf buf, SandMoldRecipe recipe) {
            buf.writeEnum(recipe.metal);
            buf.writeVarInt(recipe.pattern.size());
            recipe.pattern.forEach(buf::writeUtf);
            buf.writeVarInt(recipe.key.size());
            recipe.key.forEach((c, ing) -> {
                buf.writeChar(c);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing);
            });
            ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
            // The boolean flag tells fromNetwork whether a stamp ingredient follows.
            buf.writeBoolean(recipe.stamp.isPresent());
            recipe.stamp.ifPresent(ing -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing));
        }
    }

    /** Todo símbolo do desenho tem de ter ingrediente na chave. */
    private static DataResult<SandMoldRecipe> validate(SandMoldRecipe recipe) {
        for (String row : recipe.pattern) {
            for (char c : row.toCharArray()) {
                // Without this check, cell() and fits() would call key.get on a symbol with no
                // entry.
                if (c != ' ' && c != '#' && !recipe.key.containsKey(c)) {
                    return DataResult.error(() -> "Desenho da caixa de areia usa '" + c + "', que não está na chave");
                }
            }
        }
        return DataResult.success(recipe);
    }

    /** As casas da grelha 3x3 como os ingredientes delas; null nas casas livres. */
    public List<Ingredient> slots() {
        // The list always has 9 entries, indexed like cells(): i % 3 is the column and i / 3 the
        // row, laid out from the top-left without trimming.
        List<Ingredient> out = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            int x = i % 3;
            int y = i / 3;
            // Positions beyond the pattern's width or height are free, as are ' ' cells, and both
            // get null.
            if (y >= height() || x >= width()) {
                out.add(null);
                continue;
            }
            char c = pattern.get(y).charAt(x);
            out.add(c == ' ' ? null : c == '#' ? Ingredient.of(metal.ingot) : key.get(c));
        }
        return out;
    }
}
