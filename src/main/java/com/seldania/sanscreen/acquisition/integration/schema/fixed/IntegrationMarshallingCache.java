/*
 * Resolves and memoizes the name under which each entry field is published, using the annotation's
 * name if it is non-empty and the Java field name otherwise, along with each field's setter name
 * and each entry class's JsonSerializer. Every lookup runs computeIfAbsent while holding that
 * map's own monitor, so the reflective work for a key happens at most once and concurrent callers
 * get the same cached value.
 */
package com.seldania.sanscreen.acquisition.integration.schema.fixed;

import com.seldania.sanscreen.acquisition.reflect.MarshallingCache;
import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Caches the names derived from the integration annotations of fields, the
 * guessed setter names of fields and the JSON serializers of entry classes.
 *
 * Each cache is a plain {@link HashMap} guarded by synchronizing on the map itself.
 */
class IntegrationMarshallingCache extends MarshallingCache {
    /**
     * Entries are never removed, so every field and class looked up stays referenced for the
     * cache's lifetime.
     */
    private final Map<Field, String> fieldNames = new HashMap<>(512);
    private final Map<Field, String> setMethodNames = new HashMap<>(512);
    private final Map<Class, JsonSerializer> jsonSerializers = new HashMap<>();

    public String getIdentifierName(Field field) {
        synchronized (fieldNames) {
            return fieldNames.computeIfAbsent(field, this::extractIdentifierName);
        }
    }

    private String extractIdentifierName(Field field) {
        IntegrationIdentifier annotation = field.getAnnotation(IntegrationIdentifier.class);
        if ((annotation != null) && StringUtils.isNotEmpty(annotation.name())) {
            return annotation.name();
        }

        return field.getName();
    }

    public String getAttributeName(Field field) {
        synchronized (fieldNames) {
            return fieldNames.computeIfAbsent(field, this::extractAttributeName);
        }
    }

    private String extractAttributeName(Field field) {
        IntegrationAttribute annotation = field.getAnnotation(IntegrationAttribute.class);
        if ((annotation != null) && StringUtils.isNotEmpty(annotation.name())) {
            return annotation.name();
        }

        return field.getName();
    }

    public String getDataPointName(Field field) {
        synchronized (fieldNames) {
            return fieldNames.computeIfAbsent(field, this::extractDataPointName);
        }
    }

    private String extractDataPointName(Field field) {
        IntegrationDataPoint annotation = field.getAnnotation(IntegrationDataPoint.class);
        if ((annotation != null) && StringUtils.isNotEmpty(annotation.name())) {
            return annotation.name();
        }

        return field.getName();
    }

    /**
     * Delegates to MarshallingUtil.guessSetMethodName once per field and keeps the result in its
     * own map, apart from the published names.
     */
    public String guessSetMethodName(Field field) {
        synchronized (setMethodNames) {
            return setMethodNames.computeIfAbsent(field, MarshallingUtil::guessSetMethodName);
        }
    }

    public <ENTRY extends FixedIntegrationEntry> JsonSerializer getJsonSerializer(Class<ENTRY> c) {
        synchronized (jsonSerializers) {
            return jsonSerializers.computeIfAbsent(c, this::extractJsonSerializer);
        }
    }

    /**
     * Walks from the given class up through its superclasses and takes the first JSON_SERIALIZER
     * field that is static, public and typed as JsonSerializer or a subtype. A field failing any
     * check is skipped and the search continues upward. If the field holds null, computeIfAbsent
     * records nothing, so the search repeats on the next call.
     */
    private JsonSerializer extractJsonSerializer(Class<?> clazz) {
        Class<?> c = clazz;
        while (c != null) {
            try {
                Field jsonSerializerField = c.getDeclaredField("JSON_SERIALIZER");
                if (Modifier.isStatic(jsonSerializerField.getModifiers())) {
                    if (Modifier.isPublic(jsonSerializerField.getModifiers())) {
                        if (JsonSerializer.class.isAssignableFrom(jsonSerializerField.getType())) {
                            return (JsonSerializer) jsonSerializerField.get(null);
                        }
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // ignore
            }

            c = c.getSuperclass();
        }

        // Reached only when no class in the hierarchy qualifies; because the function throws,
        // nothing is cached and later calls search again.
        throw new java.lang.IllegalArgumentException("No field named JSON_SERIALIZER in class " + clazz.getName());
    }
}
