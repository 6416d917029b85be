// Stand-in for Minecraft (not served by any registry): an NBT number; its Java type (Byte, Short, Integer, Long, Float, Double) is the NBT type.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    @Override
    public String toString() {
        return this.value + switch (this.value) {
            case Byte b -> "b";
            case Short s -> "s";
            case Long l -> "L";
            case Float f -> "f";
            case Double d -> "d";
            default -> "";
        };
    }
}
