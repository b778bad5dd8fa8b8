/*
 * Reflection helpers that find the fields of a class hierarchy carrying a given annotation, read
 * their values from an object, and derive setter names. extractAnnotatedFields walks from the
 * class up to Object. extractFieldValues reads each of those fields, optionally through a
 * MarshallingCache, and keeps only non-null, non-empty values in field order.
 */
package com.seldania.sanscreen.acquisition.reflect;

import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MarshallingUtil {

    private static final Logger logger = Logger.getLogger(MarshallingUtil.class);

    private static final Field[] NO_FIELD = new Field[0];
    
    
    /**
     * Orders fields by name through AlphaNumericComparator.CASE_INSENSITIVE.
     */
    public static final Comparator<Field> FIELD_COMPARATOR_BY_NAME = (f1, f2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(f1.getName(), f2.getName());

    
    private MarshallingUtil() { }
    
    
    /**
     * Always requests superclass-first order, so inherited fields precede the subclass's own; with
     * a null cache the hierarchy is rescanned on every call.
     */
    public static Map<Field, Object> extractFieldValues(Object obj, Class<? extends Annotation> annotationClass, MarshallingCache cache) {
        Field[] fields = cache != null ? 
                cache.extractAnnotatedFields(obj.getClass(), annotationClass, true) : 
                    extractAnnotatedFields(obj.getClass(), annotationClass, true);
        
        return extractFieldValues(obj, fields);
    }
    
    
    public static Map<Field, Object> extractFieldValues(Object obj, Field[] fields) {
        // LinkedHashMap keeps the order of the fields array in the result.
        Map<Field, Object> values = new LinkedHashMap<>(fields.length);
        
        for (Field field : fields) {
            Object value;
            try {
                // setAccessible lets private and protected fields be read; an exception from it or
                // from get is logged and only that field is skipped.
                field.setAccessible(true);
                value = field.get(obj);
                
                // A value is dropped when it is null, an empty Map or an empty Collection; for
                // example an empty ArrayList is omitted, while a list with one element is kept.
                if ((value != null) && 
                        (!(value instanceof Map) || !((Map<?, ?>) value).isEmpty()) && 
                        (!(value instanceof Collection) || !((Collection<?>) value).isEmpty())) {
                    values.put(field, value);
                }
            } catch (Exception e) {
                logger.warn("Error extracting value from field: " + field, e);
            }
        }
        
        return values;
    }
    
    
    public static Field[] extractAnnotatedFields(Class<?> clazz, Class<? extends Annotation> annotationClass, boolean superclassFirst) {
        List<Field> fields = new LinkedList<>();
        List<Class<?>> classHierarchy = new LinkedList<>();
        
        // For class B extends A this collects B, A, Object, which superclassFirst reverses to
        // Object, A, B.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            classHierarchy.add(c);
        }
        
        if (superclassFirst) {
            Collections.reverse(classHierarchy);
        }
        
        for (Class<?> c : classHierarchy) {
            // getDeclaredFields returns only the fields declared by c itself, so each level
            // contributes its own fields exactly once.
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(annotationClass) != null) {
                    fields.add(field);
                }
            }
        }
        
        // Returns the shared empty array when nothing matched.
        return fields.isEmpty() ? NO_FIELD : fields.toArray(new Field[fields.size()]);
    }
    
    /**
     * This assumes the field name is in CamelCase and conforms to the Java standards
     * 
     * @param field field of interest
     * @return guessed set method name
     */
    public static String guessSetMethodName(Field field) {
        // For example the field "size" gives "setSize", and the one-letter field "x" gives "setX"
        // because the length check skips the tail copy.
        String name = field.getName();
        StringBuilder setterName = new StringBuilder(name.length() + 3);   // "set" + name
        
        setterName.append("set");
        setterName.append(Character.toUpperCase(name.charAt(0)));
        
        if (name.length() >= 2) {
           setterName.append(name, 1, name.length());
        }
        
        return setterName.toString();
    }
}
