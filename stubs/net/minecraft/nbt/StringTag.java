// Stand-in for Minecraft (not served by any registry): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public String toString() {
        return '"' + this.value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
