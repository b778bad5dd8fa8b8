package com.seldania.commons.agent;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Java agent (-javaagent) that measures the memory an object graph holds. Without the agent loaded,
 * isInitialized() is false and nothing is measured.
 */
public final class MemAgent {

	private static volatile Instrumentation instrumentation;

	private MemAgent() {
	}

	public static void premain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static boolean isInitialized() {
		return instrumentation != null;
	}

	/**
	 * The bytes held by the objects reachable from root, each counted once. Objects of the ignored
	 * classes (and the classes in ignoredObjects) are not followed, except the root itself. When
	 * instanceCountsByClassName is given, it receives the number of instances per class name.
	 */
	public static long deepSize(Object root, Collection<?> ignoredObjects, Collection<Class<?>> ignoredClasses,
			Map<String, Count> instanceCountsByClassName) {
		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		if (ignoredObjects != null) {
			visited.addAll(ignoredObjects);
		}
		Deque<Object> toVisit = new ArrayDeque<>();
		toVisit.push(root);
		long size = 0;
		while (!toVisit.isEmpty()) {
			Object obj = toVisit.pop();
			if (obj == null || !visited.add(obj) || (obj != root && isIgnored(obj.getClass(), ignoredClasses))) {
				continue;
			}
			size += instrumentation.getObjectSize(obj);
			if (instanceCountsByClassName != null) {
				instanceCountsByClassName.computeIfAbsent(obj.getClass().getName(), k -> new Count()).increment();
			}
			Class<?> type = obj.getClass();
			if (type.isArray()) {
				if (!type.getComponentType().isPrimitive()) {
					for (int i = 0; i < Array.getLength(obj); i++) {
						toVisit.push(Array.get(obj, i));
					}
				}
				continue;
			}
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
						continue;
					}
					try {
						field.setAccessible(true);
						toVisit.push(field.get(obj));
					} catch (RuntimeException | IllegalAccessException e) {
						// a field of a module that is not open is not followed
					}
				}
			}
		}
		return size;
	}

	private static boolean isIgnored(Class<?> type, Collection<Class<?>> ignoredClasses) {
		if (ignoredClasses == null || type.isArray()) {
			return false;
		}
		for (Class<?> ignored : ignoredClasses) {
			if (ignored.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}

	/** A number of instances. */
	public static final class Count {
		private int value;

		void increment() {
			value++;
		}

		public int getValue() {
			return value;
		}
	}
}
