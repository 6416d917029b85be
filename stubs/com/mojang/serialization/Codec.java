// Stand-in for Mojang DataFixerUpper (not served by any registry): a two-way converter between a Java value and any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createNumeric(value));
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) {
            return DataResult.success(ops.createNumeric(value));
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    /** A JSON object / compound with any keys: keys go through {@code keyCodec} as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(fields -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> field : fields.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(field.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, field.getValue())
                                .mapError(m -> field.getKey() + ": " + m);
                        // The first bad key or value ends the parse with an error that holds no
                        // map; DataFixerUpper's map codecs go on through the other entries and can
                        // return the good ones as a partial result.
                        if (key.isError()) return DataResult.error(key.error().get().messageSupplier());
                        if (value.isError()) return DataResult.error(value.error().get().messageSupplier());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableMap(out));
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> map) {
                Map<String, T> fields = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (key.isError()) return DataResult.error(key.error().get().messageSupplier());
                    if (value.isError()) return DataResult.error(value.error().get().messageSupplier());
                    fields.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(fields));
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).<A>map(a -> a).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<? super A, ? extends DataResult<? extends A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list whose size must lie in {@code [min, max]}, both ways. */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    if (elements.size() < min || elements.size() > max) {
                        return DataResult.error(() -> "List has " + elements.size() + " elements, expected " + min + " to " + max);
                    }
                    List<A> out = new ArrayList<>(elements.size());
                    for (int i = 0; i < elements.size(); i++) {
                        int index = i;
                        DataResult<A> element = self.parse(ops, elements.get(i)).mapError(m -> "[" + index + "]: " + m);
                        // The first bad element ends the parse with an error that holds no list;
                        // DataFixerUpper's list codec goes on through the remaining elements and
                        // can return the good ones as a partial result.
                        if (element.isError()) return DataResult.error(element.error().get().messageSupplier());
                        out.add(element.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(out));
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> list) {
                if (list.size() < min || list.size() > max) {
                    return DataResult.error(() -> "List has " + list.size() + " elements, expected " + min + " to " + max);
                }
                List<T> out = new ArrayList<>(list.size());
                for (A element : list) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.isError()) return DataResult.error(encoded.error().get().messageSupplier());
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    /** A required field of an object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name);
                }
                return self.parse(ops, value).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return self.encodeStart(ops, value).map(t -> {
                    output.put(name, t);
                    return output;
                });
            }
        };
    }

    /** An optional field: absent reads as empty, a present but malformed value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return self.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> output) {
                if (value.isEmpty()) {
                    return DataResult.success(output);
                }
                return self.encodeStart(ops, value.get()).map(t -> {
                    output.put(name, t);
                    return output;
                });
            }
        };
    }

    /** An optional field with a default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

}
