/*
 * Stand-in for the mibble library's MibLoader (mibble is served by no registry here): loads SMI
 * MIB module files, with the modules they import, which it looks for by module name in its
 * folders (as NAME, NAME.txt, NAME.mib or NAME.my). Each loader keeps its own OID tree.
 */
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.percederberg.mibble.value.ObjectIdentifierValue;

public class MibLoader {

    private static final String[] EXTENSIONS = { "", ".txt", ".mib", ".my" };

    private final List<File> dirs = new ArrayList<>();

    private final Map<String, Mib> mibs = new LinkedHashMap<>();

    private final Map<File, Mib> mibsByFile = new HashMap<>();

    private final Map<Integer, ObjectIdentifierValue> roots = new HashMap<>();

    public void addDir(File dir) {
        if (!dirs.contains(dir)) {
            dirs.add(dir);
        }
    }

    public void removeAllDirs() {
        dirs.clear();
    }

    /**
     * This loader bundles no MIB modules of its own, so it has no resource folders to remove;
     * imports are looked for in the folders given with addDir only.
     */
    public void removeAllResourceDirs() {
    }

    /**
     * Loads the MIB module in the file, and the modules it imports that are not loaded yet. A file
     * or module loaded before is not read again.
     *
     * @return the (first) module of the file
     * @throws IOException if the file cannot be read
     * @throws MibLoaderException if a module cannot be parsed or one of its names resolved
     */
    public synchronized Mib load(File file) throws IOException, MibLoaderException {
        File key = file.getCanonicalFile();
        Mib loaded = mibsByFile.get(key);
        if (loaded != null) {
            return loaded;
        }
        List<Mib> added = new ArrayList<>();
        try {
            Mib mib = read(key, added);
            for (Mib each : added) {
                each.resolve();
            }
            return mib;
        } catch (IOException | MibLoaderException | RuntimeException e) {
            for (Mib each : added) {
                mibs.remove(each.getName());
                mibsByFile.values().remove(each);
            }
            throw e;
        }
    }

    private Mib read(File file, List<Mib> added) throws IOException, MibLoaderException {
        List<Mib> parsed = MibParser.parse(file, this);
        Mib first = null;
        for (Mib mib : parsed) {
            Mib known = mibs.get(mib.getName());
            if (known != null) {
                mib = known;
            } else {
                mibs.put(mib.getName(), mib);
                added.add(mib);
            }
            mibsByFile.putIfAbsent(file, mib);
            if (first == null) {
                first = mib;
            }
        }
        for (Mib mib : parsed) {
            for (String module : mib.getImportedModules()) {
                if (!mibs.containsKey(module)) {
                    File moduleFile = locate(module);
                    if (moduleFile == null) {
                        throw new MibLoaderException(file, mib.getLine(), "couldn't find referenced MIB '" + module + "'");
                    }
                    read(moduleFile, added);
                }
            }
        }
        return first;
    }

    private File locate(String module) throws IOException {
        for (File dir : dirs) {
            for (String extension : EXTENSIONS) {
                File candidate = new File(dir, module + extension);
                if (candidate.isFile()) {
                    return candidate.getCanonicalFile();
                }
            }
        }
        return null;
    }

    public synchronized Mib[] getAllMibs() {
        return mibs.values().toArray(new Mib[0]);
    }

    public synchronized void unloadAll() {
        mibs.clear();
        mibsByFile.clear();
        roots.clear();
    }

    Mib getModule(String module, File file, int line) throws MibLoaderException {
        Mib mib = mibs.get(module);
        if (mib == null) {
            throw new MibLoaderException(file, line, "couldn't find referenced MIB '" + module + "'");
        }
        return mib;
    }

    synchronized ObjectIdentifierValue getRoot(int arc, File file, int line) throws MibLoaderException {
        if (arc < 0 || arc > 2) {
            throw new MibLoaderException(file, line, "OID root must be 0, 1 or 2, found " + arc);
        }
        return roots.computeIfAbsent(arc, ObjectIdentifierValue::new);
    }

    /**
     * The ASN.1 names of the OID roots.
     */
    ObjectIdentifierValue getNamedRoot(String name) {
        switch (name) {
            case "ccitt":
            case "itu-t":
                return roots.computeIfAbsent(0, ObjectIdentifierValue::new);
            case "iso":
                return roots.computeIfAbsent(1, ObjectIdentifierValue::new);
            case "joint-iso-ccitt":
            case "joint-iso-itu-t":
                return roots.computeIfAbsent(2, ObjectIdentifierValue::new);
            default:
                return null;
        }
    }
}
