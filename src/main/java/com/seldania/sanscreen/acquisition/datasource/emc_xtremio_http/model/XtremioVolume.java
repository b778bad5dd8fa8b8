/*
 * Holds the configuration of one XtremIO volume under an XtremioCluster parent, plus a child
 * collection of LUN mappings that the constructor creates once and that never changes afterwards.
 * The @NodeAttribute fields are plain values stored and read back through their getters and
 * setters, and lunMappings is the single @NodeChild. getName falls back to an id-based name.
 * createLunMapping makes new mapping objects that point back to this volume.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

import org.apache.commons.lang3.StringUtils;

/**
 * Model of live XtremIO volume entity
 * 
 */
public class XtremioVolume extends XtremioBase<XtremioCluster> {

    /**
     * The numeric attributes start at 0, so an unset size or in-use figure reads the same as a
     * real zero.
     */
    @NodeAttribute
    private String naaName = null;
    @NodeAttribute
    private long sizeKib = 0;
    /**
     * -1 indicates that this element was not populated.
     */
    @NodeAttribute
    private int lbSize = -1;
    @NodeAttribute
    private long logicalSpaceInUseKib = 0;
    /**
     * Kept as the raw string from the source; isCompressible reduces it to a boolean.
     */
    @NodeAttribute
    private String compressible = null;
    @NodeAttribute
    private String ancestorVolName;

    @NodeChild
    private final XtremioLunMappings lunMappings;

    /**
     * Passes the simple class name "XtremioVolume" to the base as its type name. It builds
     * lunMappings with this volume as parent, so hasLunMappings can call isEmpty on it without a
     * null check.
     */
    XtremioVolume(final XtremioCluster parent) {
        super(XtremioVolume.class.getSimpleName(), parent);
        this.lunMappings = new XtremioLunMappings(this);
    }

    @Override
    public String getName() {
        // StringUtils.isEmpty treats both null and "" as empty, so a volume with id 42 and no name
        // becomes "unnamed-42". A name made only of spaces is not empty and is returned unchanged.
        final String name = super.getName();
        return (StringUtils.isEmpty(name)) ? "unnamed-" + this.getId() : name;
    }

    public String getNaaName() {
        return naaName;
    }

    public void setNaaName(String naaName) {
        this.naaName = naaName;
    }

    public long getSizeKib() {
        return sizeKib;
    }

    public void setSizeKib(long sizeKib) {
        this.sizeKib = sizeKib;
    }

    public int getLbSize() {
        return lbSize;
    }

    public void setLbSize(int lbSize) {
        this.lbSize = lbSize;
    }

    public long getLogicalSpaceInUseKib() {
        return logicalSpaceInUseKib;
    }

    public void setLogicalSpaceInUseKib(long logicalSpaceInUseKib) {
        this.logicalSpaceInUseKib = logicalSpaceInUseKib;
    }

    public String getCompressible() {
        return compressible;
    }

    public void setCompressible(String compressible) {
        this.compressible = compressible;
    }

    /**
     * Case-sensitive exact match: "Yes", "true" or null all give false.
     */
    public boolean isCompressible() {
        return "yes".equals(getCompressible());
    }

    public XtremioLunMappings getLunMappings() {
        return lunMappings;
    }

    public boolean hasLunMappings() {
        return !this.lunMappings.isEmpty();
    }

    public String getAncestorVolName() {
        return ancestorVolName;
    }

    public void setAncestorVolName(String ancestorVolName) {
        this.ancestorVolName = ancestorVolName;
    }

    /**
     * Builds a mapping whose parent is this volume, stamps it with the given id and returns it for
     * the caller to fill in.
     */
    public XtremioLunMapping createLunMapping(long id) {
        final XtremioLunMapping lunMapping = new XtremioLunMapping(this);
        lunMapping.setId(id);
        return lunMapping;
    }

}
