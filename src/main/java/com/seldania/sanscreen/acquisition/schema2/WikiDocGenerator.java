/*
 * Prints a nested wiki list to standard output that describes a node class tree. Each line has
 * asterisks for depth, the class or element name, and the attribute field names in gray. Fields
 * marked NodeChild are followed recursively one level deeper, and NodeSet fields are shown as
 * their element type with a [] suffix.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;
import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

import org.apache.commons.lang3.StringUtils;

public class WikiDocGenerator {

	public static void generate(Class<?> clazz) {
		generate(clazz, null);
	}
	
	public static void generate(Class<?> clazz, String trimPrefix) {
		generate(clazz, null, trimPrefix, 1, false);
	}
	
	/**
	 * A given name replaces the class name; isCollection only changes the name's color and adds
	 * the suffix.
	 */
	private static void generate(Class<?> clazz, String name, String trimPrefix, int indent, boolean isCollection) {
		write(StringUtils.repeat('*', indent));
		if (name == null) name = getClassName(clazz, trimPrefix);
		writeName(name, isCollection);

		Field[] attributes = MarshallingUtil.extractAnnotatedFields(clazz, NodeAttribute.class, true);
		if (attributes.length > 0) {
			write("<span style=\"color: gray\"> (");
			String separator = "";
			for (Field attribute : attributes) {
				write(separator);
				write(attribute.getName());
				separator = ", ";
			}
			write(")</span>");
		}
		writeln();
		
		// Recurse for NodeChild
        Field[] children = MarshallingUtil.extractAnnotatedFields(clazz, NodeChild.class, true);
        if (children.length > 0) {
        	for (Field child : children) {
	            Class<?> type = child.getType();
	            boolean isNodeSet = NodeSet.class.isAssignableFrom(child.getType());
	            if (isNodeSet) {
	                // Expects the field's class to extend a parameterized NodeSet directly; its
	                // first type argument is the element class that gets documented.
	                ParameterizedType genericSuperclass = (ParameterizedType) type.getGenericSuperclass();
	                type = (Class<?>) genericSuperclass.getActualTypeArguments()[0];
	            }
	            
	            String childName = null;
	            NodeChild annotation = child.getAnnotation(NodeChild.class);
	            // An elementName on the annotation labels the child; otherwise the child's class
	            // name is used.
	            if (StringUtils.isNotEmpty(annotation.elementName())) {
                	childName = annotation.elementName();
                }
	            
        		generate(type, childName, trimPrefix, indent + 1, isNodeSet);
        	}
        }
	}

	private static void writeln() {
		System.out.println();
	}

	private static void write(String str) {
		if (StringUtils.isNotEmpty(str)) System.out.print(str);
	}
	
	private static void writeName(String name, boolean isCollection) {
		if (isCollection) {
			System.out.print("<span style=\"color: teal; font-weight: bold\">" + name + "[]</span>");
		} else {
			System.out.print("<span style=\"color: navy; font-weight: bold\">" + name + "</span>");
		}
	}

	private static String getClassName(Class<?> clazz, String trimPrefix) {
		String name = clazz.getSimpleName();
		// A null prefix never matches, so the name stays as it is; with prefix "Model",
		// "ModelPort" becomes "Port".
		if (StringUtils.startsWith(name, trimPrefix)) name = name.substring(trimPrefix.length());
		return name;
	}
}
