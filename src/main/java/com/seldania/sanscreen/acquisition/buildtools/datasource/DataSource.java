/*
 * Represents one data source directory that must hold a build.xml, whose Ant properties are read
 * once at construction and later used to resolve the data source's third-party JARs. Configuration
 * entries are attached afterwards through addDsInfo, and identity, hashing and ordering all depend
 * only on the directory name.
 */
package com.seldania.sanscreen.acquisition.buildtools.datasource;

import com.google.common.base.Splitter;
import com.seldania.sanscreen.acquisition.buildtools.ant.AntBuildFileGenerator;
import com.seldania.sanscreen.acquisition.buildtools.ant.AntUtils;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class DataSource implements Comparable<DataSource> {
    private final File dir;
    private final String name;
    /**
     * The TreeSet keeps entries in DsInfo's natural order and drops any entry that compares equal
     * to one already present. getDsInfoSet hands out this same set, so callers can change it.
     */
    private final NavigableSet<DataSourceUtils.DsInfo> dsInfoSet = new TreeSet<>();
    private final Map<String, String> buildProperties;

    public DataSource(File dir) throws IOException {
        this.dir = FileUtils.checkDirExists(dir);
        this.name = dir.getName();
        // A missing build.xml makes construction fail here, so every instance has a properties map
        // to query.
        File buildFile = FileUtils.checkFileExists(new File(dir, "build.xml"));
        buildProperties = AntUtils.readBuildFileProperties(buildFile);
    }

    public File getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public String getJarFileName() {
        return name + ".jar";
    }

    public void addDsInfo(DataSourceUtils.DsInfo dsInfo) {
        dsInfoSet.add(dsInfo);
    }

    public NavigableSet<DataSourceUtils.DsInfo> getDsInfoSet() {
        return dsInfoSet;
    }

    /**
     * Gets the list of third-party JAR files which are used as dependencies of
     * this data source.
     *
     * @return list of third-party JAR files
     * @throws java.io.FileNotFoundException if any third-party JAR file was not found
     */
    public List<File> getThirdPartyJarFiles() throws FileNotFoundException {
        String thirdPartyJars = buildProperties.get("prod.thirdparty.dependencies");
        // An absent or empty property yields an immutable empty list, so callers must not add to
        // it.
        if (StringUtils.isEmpty(thirdPartyJars)) {
            return Collections.emptyList();
        }
        List<File> result = new ArrayList<>();

        List<File> thirdPartyJarsBaseDirs = AntBuildFileGenerator.findThirdPartyJarsBaseDirs();

        // Entries are split on commas, trimmed, and blank ones are dropped: "a/x.jar, ,b.jar"
        // gives a/x.jar and b.jar.
        Splitter splitter = Splitter.on(',').omitEmptyStrings().trimResults();
        for (String relativePath : splitter.split(thirdPartyJars))  {
            // the libs-commons version placeholder is resolved from the system property
            if (relativePath.contains("${libs-commons.version}")) {
                relativePath = relativePath.replace("${libs-commons.version}",
                    System.getProperty("libs-commons.version"));
            }
            File jarFile = null;
            // Forward slashes are first turned into the platform separator. Base directories are
            // then tried in the order returned, and the first one holding a regular file at that
            // path wins.
            for (File baseDir : thirdPartyJarsBaseDirs) {
                File f = new File(baseDir, relativePath.replace('/', File.separatorChar));
                if (FileUtils.isFile(f)) {
                    jarFile = f;
                    break;
                }
            }
            // One unresolved entry aborts the whole call, and no partial list is returned.
            if (jarFile == null) {
                throw new FileNotFoundException("Unable to resolve third-party dependency: " + relativePath);
            }
            result.add(jarFile);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances from different parent directories with the same directory name are equal
        // and compare as 0, so a hashed or sorted collection keeps only one of them.
        return (obj instanceof DataSource) && getName().equals(((DataSource) obj).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public int compareTo(DataSource other) {
        return getName().compareTo(other.getName());
    }
}
