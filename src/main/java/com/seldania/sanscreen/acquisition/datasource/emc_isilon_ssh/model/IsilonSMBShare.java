/*
 * Holds one SMB share of an Isilon cluster and writes it as an XML element with Path, Name and
 * Comment attributes. The shared path is the share's identity: the key compares, hashes and orders
 * by path only. Two shares with the same path but different names therefore have equal keys. Name
 * and comment are optional and stay null until set.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a single Isilon SMB share, keyed by the path it shares.
 */
public class IsilonSMBShare extends XMLNode<IsilonCluster> {
    private final IsilonSMBShareKey key;
    private String name;
    private String comment;

    /**
     * The path is fixed here as the key, and no setter can change it afterwards.
     */
    IsilonSMBShare(IsilonCluster parent, String path) {
        super(parent, IsilonSMBShare.class.getSimpleName());
        this.key = new IsilonSMBShareKey(path);
    }

    @Override
    public IsilonSMBShareKey getKey() {
        return key;
    }

    public String getPath() {
        return key.getPath();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Isilon SMB share key.
     */
    public static final class IsilonSMBShareKey implements Key<IsilonSMBShareKey> {
        private final String path;

        /**
         * The path must be non-null, because all the comparison methods dereference it.
         */
        public IsilonSMBShareKey(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public String toString() {
            return getPath();
        }

        @Override
        public int compareTo(IsilonSMBShareKey o) {
            // Lexicographic and case-sensitive, so "/ifs/A" sorts before "/ifs/a".
            return path.compareTo(o.path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return path.equals(((IsilonSMBShareKey) o).path);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Path comes from the key, then Name and Comment follow the base attributes in this order.
        super.marshallAttributes(writer);
        addAttribute(writer, "Path", key.getPath());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Comment", comment);
    }
}
