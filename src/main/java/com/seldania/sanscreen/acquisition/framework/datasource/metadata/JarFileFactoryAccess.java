/*
 * Releases the JVM's cached jar for a URL by calling into the internal jar URL handler's factory
 * through reflection: it takes the factory singleton, asks it for the jar mapped to the URL, has
 * the factory close that entry, then closes the returned JarFile itself.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.jar.JarFile;

public class JarFileFactoryAccess {
    static void closeJar(URL url) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, IOException {
        Class<?> jarFactoryClazz = Class.forName("sun.net.www.protocol.jar.JarFileFactory");
        
        Method getInstance = jarFactoryClazz.getMethod("getInstance");
        getInstance.setAccessible(true);
        // getInstance is static, so the class object passed as receiver is ignored.
        Object jarFactory = getInstance.invoke(jarFactoryClazz);
        
        Method get = jarFactoryClazz.getMethod("get", URL.class);
        get.setAccessible(true);
        // Any reflection failure propagates unchanged to the caller.
        Object jarFile = get.invoke(jarFactory, url);
        
        Method close = jarFactoryClazz.getMethod("close", JarFile.class);
        close.setAccessible(true);
        close.invoke(jarFactory, jarFile);
        
        ((JarFile) jarFile).close();
    }
}
