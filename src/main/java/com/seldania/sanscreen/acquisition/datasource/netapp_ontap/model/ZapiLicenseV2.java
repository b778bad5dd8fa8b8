/*
 * Records one license of a cluster, identified by licensedPackage and serialNumber. checkIntegrity
 * rejects a missing package through checkDefined and a blank serial number with its own
 * IntegrityException. getKey1 builds the key only when both parts are non-blank and otherwise
 * returns null, and toString passes that null on.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import org.apache.commons.lang3.StringUtils;

public class ZapiLicenseV2 extends XmlChildNode<ZapiCluster> implements ZapiXmlNode{

    @NodeAttribute
    private String serialNumber;

    @NodeAttribute
    private String licensedPackage;

    @NodeAttribute
    private String description;

    /**
     * Boxed Boolean, null until setLegacy runs.
     */
    @NodeAttribute
    private Boolean legacy;

    @NodeAttribute
    private String owner;

    @NodeAttribute
    private String type;

    ZapiLicenseV2(ZapiCluster parent)
    {
        super(ZapiLicenseV2.class.getSimpleName(), parent);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        checkDefined(licensedPackage, "package");
        // isBlank is true for null, "" and whitespace-only text, so a serial of "  " fails here
        // just as a missing one does.
        if (StringUtils.isBlank(serialNumber))
        {
            // The message is built by concatenation, so a null description shows up as the text
            // "null".
            throw new IntegrityException(String.format(description + " with package " + licensedPackage + " is missing a serial number"));
        }
    }

    @Override
    public String getKey1() {
        // For example, package "pkgA" with serial "123" yields getKey(this, "pkgA", "123"), while
        // a serial of " " or a null package yields null.
        if (StringUtils.isNotBlank(licensedPackage) && StringUtils.isNotBlank(serialNumber))
        {
            return getKey(this, licensedPackage, serialNumber);
        }
        else
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return this.getKey1();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        // serialNumber is a key part, so its setter passes through checkKeyAssign;
        // setLicensedPackage, the other key part, assigns directly.
        this.checkKeyAssign("serial number", this.serialNumber, serialNumber);
        this.serialNumber = serialNumber;
    }

    public String getLicensedPackage() {
        return licensedPackage;
    }

    public void setLicensedPackage(String licensedPackage) {
        this.licensedPackage = licensedPackage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getLegacy() {
        return legacy;
    }

    public void setLegacy(Boolean legacy) {
        this.legacy = legacy;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
