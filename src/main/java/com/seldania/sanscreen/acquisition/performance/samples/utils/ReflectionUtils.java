/*
 * Collects fields and field values from a class and its superclasses by reflection, walking the
 * superclass chain up to Object and optionally reversing it so ancestors come first. One path
 * reads public static field values and keeps those of a wanted class; another gathers declared
 * fields and filters them by type and required modifiers; two helpers render fields as
 * ClassName.field text.
 */
package com.seldania.sanscreen.acquisition.performance.samples.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reflection utilities.
 * 
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static <T> List<T> extractPublicStaticFields(Class<?> clazz, Class<T> memberClazz, boolean superclassFirst) {
        return extractPublicStaticFields(clazz, memberClazz, true, superclassFirst);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> extractPublicStaticFields(Class<?> clazz, Class<T> memberClazz, boolean includeParents, boolean superclassFirst) {
        List<Class<?>> classHierarchy;
        
        if (includeParents) {
            classHierarchy=new LinkedList<Class<?>>();
            // The walk stops when getSuperclass returns null, so the list ends with Object; for an
            // interface only the interface itself is listed.
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                classHierarchy.add(c);
            }
            if (superclassFirst) {
                Collections.reverse(classHierarchy);
            }
        }
        else {
            classHierarchy=Collections.<Class<?>>singletonList(clazz);
        }

        List<T> fieldValues = new ArrayList<T>();
        for (Class<?> c : classHierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    try {
                        // A null instance works because the field is static; a null value fails
                        // isInstance and is skipped, as are values of other classes.
                        Object value = field.get(null);
                        if (memberClazz.isInstance(value)) {
                            fieldValues.add((T) value);
                        }
                    } catch (IllegalAccessException e) {
                        // ignore
                    }
                }
            }
        }
        return fieldValues;
    }

    public static List<Field> extractFieldsOfType(Class<?> clazz, Class<?> fieldType, int fieldModifiers, boolean superclassFirst) {
        List<Field> allFields = extractAllFields(clazz, superclassFirst);
        List<Field> fields = new ArrayList<Field>(allFields.size());
        for (Field field : allFields) {
            int modifiers = field.getModifiers();
            // Every bit in fieldModifiers must be present, e.g. PUBLIC | STATIC accepts only
            // fields that are both, and zero accepts all; the field's declared type must be
            // fieldType or a subtype.
            if ((modifiers & fieldModifiers) == fieldModifiers && fieldType.isAssignableFrom(field.getType())) {
                fields.add(field);
            }
        }
        return fields;
    }
    
    public static List<Field> extractAllFields(Class<?> clazz, boolean superclassFirst) {
        List<Field> fields = new ArrayList<Field>(64);
        List<Class<?>> classHierarchy=new ArrayList<Class<?>>(8);
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            classHierarchy.add(c);
        }
        if (superclassFirst) {
            Collections.reverse(classHierarchy);
        }
        for (Class<?> c: classHierarchy) {
            // getDeclaredFields covers all access levels but not inherited fields, hence one call
            // per class in the chain.
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields;
    }

    public static String toString(Field field) {
        return field.getDeclaringClass().getSimpleName() + "." + field.getName();
    }

    public static String toString(Field[] fields) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        String separator = "";
        for (Field field : fields) {
            buffer.append(separator);
            buffer.append(toString(field));
            // The separator is empty before the first field, giving e.g. [A.x, B.y] with no
            // leading comma.
            separator = ", ";
        }
        buffer.append(']');
        return buffer.toString();
    }
}
