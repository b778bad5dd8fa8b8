/*
 * Memoizes the annotated-field arrays built by MarshallingUtil.extractAnnotatedFields, keyed by
 * the pair of class and annotation type, so each class hierarchy is scanned by reflection only
 * once per annotation. Every lookup and insert takes a lock on the map itself, so instances can be
 * shared across threads.
 */
package com.seldania.sanscreen.acquisition.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MarshallingCache {

	private final Map<CacheKey, Field[]> cache;

	
    public MarshallingCache() {
    	this(512);
    }

    
    public MarshallingCache(int defaultSize) {
    	// The initial capacity never drops below 16; for example a request of 4 still yields 16,
    	// and the no-argument constructor asks for 512.
    	cache = new HashMap<>(Math.max(16, defaultSize));
    }
    

    /**
     * The superclassFirst flag is not part of the key, so the first call for a class and
     * annotation fixes the field order that every later call for that pair receives. Callers get
     * the stored array instance itself.
     */
    public Field[] extractAnnotatedFields(Class<?> clazz, Class<? extends Annotation> annotationClass, boolean superclassFirst) {
    	CacheKey key = new CacheKey(clazz, annotationClass);
    	Field[] fields;

    	synchronized (cache) {
    		fields = cache.get(key);
    		
    		if (fields == null) {
    			fields = MarshallingUtil.extractAnnotatedFields(clazz, annotationClass, superclassFirst);
    			cache.put(key, fields);
    		}
		}
    	
        return fields;
    }


    private static class CacheKey {
        private final Class<?> clazz;
        private final Class<? extends Annotation> annotationClass;

        
        public CacheKey(Class<?> clazz, Class<? extends Annotation> annotationClass) {
            this.clazz = clazz;
            this.annotationClass = annotationClass;
        }
     
        
        @Override
        public int hashCode() {
            // Combines both hash codes with XOR, so both components must be non-null.
            return clazz.hashCode() ^ annotationClass.hashCode();
        }
        

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CacheKey) {
            	CacheKey that = (CacheKey) obj;
                
                return Objects.equals(clazz, that.clazz) && Objects.equals(annotationClass, that.annotationClass);
            }
            
            return false;
        }
    }    
}
