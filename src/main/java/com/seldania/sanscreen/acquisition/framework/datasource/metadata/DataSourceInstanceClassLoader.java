package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.google.common.collect.ImmutableSortedSet;
import com.seldania.sanscreen.acquisition.framework.mgmt.AcquisitionUnitManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.NavigableSet;

/**
 * Class loader of a Data Source package. It loads from its own jars and
 * delegates explicitly to the given parent class loader when a class or
 * resource is not found locally.
 */

class DataSourceInstanceClassLoader extends URLClassLoader {

    /**
     * Shared by all instances. A zero-length array has no state to change.
     */
    private static final URL[] EMPTY_URL_ARRAY = new URL[0];

    /** The name of the jar for error messages */
    private final String name;

    /** The parent loader of the current loader. */
    private final ClassLoader parent;

    /**
     * Instantiates a new data source classloader.
     *
     * @param name
     *            the name of the jar for error messages.
     * @param urls
     *            the urls of the jars supposed to be loaded by this class loader.
     * @param parent
     *            the class loader to delegate to.
     */
    public DataSourceInstanceClassLoader(String name, URL[] urls, ClassLoader parent) {
        // No parent for the URL class loader itself; delegation to the parent is done explicitly.
        super(urls, null);
        this.name = name;
        this.parent = parent;
    }

    /**
     * Hides this loader's jars from callers. referencesURL reads super.getURLs() to see the real
     * list.
     */
    @Override
    public URL[] getURLs() {
        return EMPTY_URL_ARRAY;
    }

    /**
     * Lookup order. When simulating with a server, classes under the listed prefixes come from the
     * parent first. Everything else comes from this loader's own jars first (after the bootstrap
     * loader, since the super parent is null), then from the parent.
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // simulation configuration
        if (AcquisitionUnitManager.isSimulatingWithServer && isPackageClass(name)) {
            // give priority to the class loaded by the parent class loader
            try {
                return parent.loadClass(name);
            } catch (ClassNotFoundException e) {
                // The parent lacks the class, so fall back to this loader's own jars.
                return super.loadClass(name, resolve);
            }
        } else {
            // in production, first try to load classes from this class loader
            try {
                return super.loadClass(name, resolve);
            } catch (ClassNotFoundException e) {
                // in the case of failure, try to load classes from the parent class loader
                // Careful that the parent may not be the one assigned to the "DataSource" package
                return parent.loadClass(name);
            }
        }
    }

    // Keep in alphabetical order.
    private static final NavigableSet<String> PACKAGE_CLASS_NAME_PREFIXES = ImmutableSortedSet
            .of("com.seldania.sanscreen.acquisition.common.",
                    "com.seldania.sanscreen.acquisition.foundation.",
                    "com.seldania.sanscreen.acquisition.hostvirtualization.datasource.",
                    "com.seldania.sanscreen.acquisition.integration.datasource.",
                    "com.seldania.sanscreen.acquisition.integration.schema.",
                    "com.seldania.sanscreen.acquisition.performance.",
                    "com.seldania.sanscreen.acquisition.schema.",
                    "com.seldania.sanscreen.acquisition.schema2.",
                    "com.seldania.sanscreen.acquisition.storageperformance.datasource.");

    /**
     * floor returns the greatest prefix not after className, and any name starting with a prefix
     * sorts at or after it. No prefix may itself start with another prefix, or the shorter one
     * would be shadowed: with "a." and "a.b.", the name "a.c" floors to "a.b." and fails.
     */
    private static boolean isPackageClass(String className) {
        String prefix = PACKAGE_CLASS_NAME_PREFIXES.floor(className);
        return prefix != null && className.startsWith(prefix);
    }

    /**
     * Own jars first, then the parent, matching the production class order.
     */
    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream is = super.getResourceAsStream(name);
        if (is != null) {
            return is;
        }
        return parent.getResourceAsStream(name);
    }

    @Override
    public URL getResource(String name) {
        URL url = super.getResource(name);
        if (url != null) {
            return url;
        }
        return parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Enumeration<URL> resources = super.getResources(name);
        if (resources.hasMoreElements()) {
            return resources;
        }
        return parent.getResources(name);
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public String toString() {
        return "[" + name + "] " + super.toString();
    }

    /**
     * Checks the real URL list with URL.equals. Used to drop jars a child would otherwise load a
     * second time.
     */
    boolean referencesURL(URL checkURL) {
        for(URL url: super.getURLs()) {
            if(url.equals(checkURL)) {
                return true;
            }
        }
        return false;
    }
}
