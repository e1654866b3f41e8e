package com.cyletec.data.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson factory for a base type whose JSON objects carry their class as a label in a "type"
 * property. Writing puts the label of the value's class first; reading picks the class from the
 * label. Only the registered classes are handled, and an unregistered label or class throws
 * JsonParseException.
 *
 * @param <T> the base type
 */
public final class PolymorphicAdapterFactory<T> implements TypeAdapterFactory {

    private static final String TYPE_PROPERTY = "type";

    private final Class<T> baseType;
    private final Map<String, Class<?>> labelToType = new LinkedHashMap<>();
    private final Map<Class<?>, String> typeToLabel = new LinkedHashMap<>();

    private PolymorphicAdapterFactory(Class<T> baseType) {
        this.baseType = baseType;
    }

    public static <T> PolymorphicAdapterFactory<T> forBaseType(Class<T> baseType) {
        return new PolymorphicAdapterFactory<>(baseType);
    }

    /**
     * Registers a subclass under its label.
     */
    public PolymorphicAdapterFactory<T> withSubtype(Class<? extends T> type, String label) {
        labelToType.put(label, type);
        typeToLabel.put(type, label);
        return this;
    }

    /**
     * Registers the base type itself under a label, for values that are of no subclass.
     */
    public PolymorphicAdapterFactory<T> withBaseLabel(Class<T> type, String label) {
        return withSubtype(type, label);
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final Map<Class<?>, TypeAdapter<?>> delegates = new LinkedHashMap<>();
        for (Class<?> subtype : typeToLabel.keySet()) {
            delegates.put(subtype, gson.getDelegateAdapter(this, TypeToken.get(subtype)));
        }
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                final Class<?> valueType = value.getClass();
                final String label = typeToLabel.get(valueType);
                @SuppressWarnings("unchecked")
                final TypeAdapter<R> delegate = (TypeAdapter<R>) delegates.get(valueType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + valueType.getName() + "; not registered");
                }
                final JsonObject object = new JsonObject();
                object.add(TYPE_PROPERTY, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> entry : delegate.toJsonTree(value).getAsJsonObject().entrySet()) {
                    if (!TYPE_PROPERTY.equals(entry.getKey())) {
                        object.add(entry.getKey(), entry.getValue());
                    }
                }
                elementAdapter.write(out, object);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                final JsonElement element = elementAdapter.read(in);
                final JsonElement labelElement = element.getAsJsonObject().get(TYPE_PROPERTY);
                if (labelElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType.getName() + "; no " + TYPE_PROPERTY + " property");
                }
                final String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                final TypeAdapter<R> delegate = (TypeAdapter<R>) delegates.get(labelToType.get(label));
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType.getName() + " subtype named " + label);
                }
                return delegate.fromJsonTree(element);
            }
        }.nullSafe();
    }
}
