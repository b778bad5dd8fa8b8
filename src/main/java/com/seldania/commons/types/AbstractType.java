package com.seldania.commons.types;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the typed constant sets: each constant has a numeric id and a name, and registers itself
 * under the class its subclass passes in, so the constants of a set can be looked up by id or
 * name. A constant read back from a stream resolves to the registered one of the same id.
 */
public abstract class AbstractType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<Class<?>, Map<Integer, AbstractType>> REGISTRY = new LinkedHashMap<>();

    private final Class<? extends AbstractType> typeClass;
    private final int typeId;
    private final String name;

    protected AbstractType(Class<? extends AbstractType> typeClass, int typeId, String name) {
        this.typeClass = typeClass;
        this.typeId = typeId;
        this.name = name;
        synchronized (REGISTRY) {
            REGISTRY.computeIfAbsent(typeClass, c -> new LinkedHashMap<>()).put(typeId, this);
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the class has no constant of that id.
     */
    public static AbstractType getById(Class<? extends AbstractType> typeClass, int typeId) {
        synchronized (REGISTRY) {
            Map<Integer, AbstractType> types = REGISTRY.get(typeClass);
            return types != null ? types.get(typeId) : null;
        }
    }

    public static AbstractType getByName(Class<? extends AbstractType> typeClass, String name) {
        for (AbstractType type : getAll(typeClass)) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public static AbstractType getByNameIgnoreCase(Class<? extends AbstractType> typeClass, String name) {
        for (AbstractType type : getAll(typeClass)) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The constants of the class, in the order they were made.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractType> Collection<T> getAll(Class<T> typeClass) {
        synchronized (REGISTRY) {
            Map<Integer, AbstractType> types = REGISTRY.get(typeClass);
            return types != null ? new ArrayList<>((Collection<T>) types.values()) : new ArrayList<T>();
        }
    }

    protected Object readResolve() throws ObjectStreamException {
        AbstractType registered = getById(typeClass, typeId);
        return registered != null ? registered : this;
    }

    @Override
    public String toString() {
        return name;
    }
}
