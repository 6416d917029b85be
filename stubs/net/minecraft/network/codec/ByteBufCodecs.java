// Stand-in for Minecraft (not served by any registry): stream codecs for plain values over a netty ByteBuf (VarInt, UTF-8, lists, optionals, ids, NBT).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** 7 bits per byte, low bits first; the high bit says another byte follows (1 to 5 bytes). */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    });

    /** Byte length as a VarInt, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int length = VAR_INT.decode(buf);
        // No maximum string length is enforced in this stub, whereas Minecraft's STRING_UTF8
        // rejects strings longer than 32767 characters.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalStateException("String of " + length + " bytes, " + buf.readableBytes() + " readable");
        }
        String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return value;
    });

    /** The count as a VarInt, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            VAR_INT.encode(buf, list.size());
            for (V element : list) codec.encode(buf, element);
        }, buf -> {
            int size = VAR_INT.decode(buf);
            if (size < 0 || size > buf.readableBytes()) {
                throw new IllegalStateException("List of " + size + " elements, " + buf.readableBytes() + " bytes readable");
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    /** A presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A value sent as the NBT its codec makes. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // In this stub the value travels as a tag in its own layout, with type bytes 0 to 8 and
        // VarInt counts, and with no size limit. Minecraft instead writes standard binary NBT and
        // reads it within a byte quota.
        return StreamCodec.of(
                (buf, value) -> writeTag(buf, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow(IllegalStateException::new)),
                buf -> codec.parse(NbtOps.INSTANCE, readTag(buf)).getOrThrow(IllegalStateException::new));
    }

    private static void writeTag(ByteBuf buf, Tag tag) {
        switch (tag) {
            case CompoundTag compound -> {
                buf.writeByte(0);
                VAR_INT.encode(buf, compound.keySet().size());
                for (String key : compound.keySet()) {
                    STRING_UTF8.encode(buf, key);
                    writeTag(buf, compound.get(key));
                }
            }
            case ListTag list -> {
                buf.writeByte(1);
                VAR_INT.encode(buf, list.size());
                list.forEach(element -> writeTag(buf, element));
            }
            case StringTag s -> {
                buf.writeByte(2);
                STRING_UTF8.encode(buf, s.value());
            }
            case NumericTag n -> {
                switch (n.value()) {
                    case Byte b -> buf.writeByte(3).writeByte(b);
                    case Short s -> buf.writeByte(4).writeShort(s);
                    case Integer i -> buf.writeByte(5).writeInt(i);
                    case Long l -> buf.writeByte(6).writeLong(l);
                    case Float f -> buf.writeByte(7).writeFloat(f);
                    default -> buf.writeByte(8).writeDouble(n.value().doubleValue());
                }
            }
            default -> throw new IllegalStateException("Unknown tag " + tag);
        }
    }

    private static Tag readTag(ByteBuf buf) {
        int type = buf.readByte();
        return switch (type) {
            case 0 -> {
                CompoundTag compound = new CompoundTag();
                int size = VAR_INT.decode(buf);
                for (int i = 0; i < size; i++) {
                    String key = STRING_UTF8.decode(buf);
                    compound.put(key, readTag(buf));
                }
                yield compound;
            }
            case 1 -> {
                ListTag list = new ListTag();
                int size = VAR_INT.decode(buf);
                for (int i = 0; i < size; i++) list.add(readTag(buf));
                yield list;
            }
            case 2 -> new StringTag(STRING_UTF8.decode(buf));
            case 3 -> new NumericTag(buf.readByte());
            case 4 -> new NumericTag(buf.readShort());
            case 5 -> new NumericTag(buf.readInt());
            case 6 -> new NumericTag(buf.readLong());
            case 7 -> new NumericTag(buf.readFloat());
            case 8 -> new NumericTag(buf.readDouble());
            default -> throw new IllegalStateException("Unknown tag type " + type);
        };
    }
}
