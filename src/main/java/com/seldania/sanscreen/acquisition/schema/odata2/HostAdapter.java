/*
 * Models one host adapter as an XML node under a Host, identified by its node WWN, with optional
 * descriptive strings and a map of HostPort children. The constructor builds a composite
 * HostAdapterKey from the parent Host's key and the WWN, so the same WWN under two hosts gives two
 * different keys. createPort builds a HostPort with this adapter as its parent. Marshalling passes
 * the WWN and each descriptive field to addAttribute, then writes the values of the ports map as
 * child elements.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class HostAdapter extends XMLNode<Host> {
    public static final String ODATA_TYPE_NAME = "AdapterType";

    /**
     * Fixed at construction; it is also the WWN part of the key and is written as the WWN
     * attribute.
     */
    private final String nodeWWN;
    /**
     * This field and the descriptive strings below start null, change only through their setters,
     * and are each passed to addAttribute during marshalling.
     */
    private String firmwareVersion = null;
    private String hardwareVersion = null;
    private String model = null;
    private String vendor = null;
    private String driver = null;
    private String modelDescription = null;
    private String name = null;
    private String nodeSymbolicName = null;
    private String optionROMVersion = null;
    private String serialNumber = null;
    private String manufacturer = null;
    private String firmware = null;

    /**
     * Child ports of this adapter; marshallChildren writes the values of this map as child
     * elements.
     */
    private final HostPorts ports = new HostPorts(this);
    private final HostAdapterKey key;

    /**
     * No null check is made on wwn: equals and hashCode of the key accept a null WWN, but
     * compareTo needs a non-null one.
     */
    HostAdapter(Host parent, String wwn) {
        super(parent, "Adapter");
        nodeWWN = wwn;
        // Reads parent.getKey(), so the parent must already hold its key; Host sets that key in
        // its own constructor.
        key = new HostAdapterKey(parent.getKey(), wwn);
    }


    /**
     * Covariant override that returns the composite key fixed at construction.
     */
    @Override
    public HostAdapterKey getKey() {
        return key;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }
    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Gets the name of the model of the adapter.
     *
     * @return The model of the adapter.
     */
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Gets the vendor reported by the adapter.
     *
     * @return The vendor of the adapter.
     */
    public String getVendor() {
        return vendor;
    }
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Gets the driver used by the adapter.
     *
     * @return driver name of the adapter.
     */
    public String getDriver() {
        return driver;
    }
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Gets the detailed description of the model name of the adapter
     *
     * @return modelDescription description of the model
     */
    public String getModelDescription() {
        return modelDescription;
    }
    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getNodeSymbolicName() {
        return nodeSymbolicName;
    }
    public void setNodeSymbolicName(String nodeSymbolicName) {
        this.nodeSymbolicName = nodeSymbolicName;
    }

    /**
     * Not necessarily always available. Typically FC adapters report this
     * information.
     *
     * @return option rom version.
     */
    public String getOptionROMVersion() {
        return optionROMVersion;
    }
    public void setOptionROMVersion(String optionROMVersion) {
        this.optionROMVersion = optionROMVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Gets the firmware of the adapter.
     *
     * @return firmware of the adapter.
     */
    public String getFirmware() {
        return firmware;
    }
    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * Creates a new port for this adapter.
     *
     * @param nodeWWN The WWN/WWPN of the host adapter.
     * @return A new port.
     */
    public HostPort createPort(String nodeWWN) throws SchemaException {
        // The nodeWWN parameter here is the new port's WWN and hides the adapter's own nodeWWN
        // field; each call builds a new HostPort with this adapter as parent.
        return new HostPort(this, nodeWWN);
    }

    public String getNodeWWN() {
        return nodeWWN;
    }

    public HostPorts getPorts() {
        return ports;
    }

    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // The superclass runs first, so its attributes come before these; the attribute order
        // below follows the call order.
        super.marshallAttributes(writer);
        addAttribute(writer,"WWN",nodeWWN);
        addAttribute(writer,"FirmwareVersion",firmwareVersion);
        addAttribute(writer,"HardwareVersion",hardwareVersion);
        addAttribute(writer,"Model",model);
        addAttribute(writer,"Vendor",vendor);
        addAttribute(writer,"Driver",driver);
        addAttribute(writer,"ModelDescription",modelDescription);
        addAttribute(writer,"Name",name);
        addAttribute(writer,"NodeSymbolicName",nodeSymbolicName);
        addAttribute(writer,"OptionRomVersion",optionROMVersion);
        addAttribute(writer,"SerialNumber",serialNumber);
        addAttribute(writer,"Manufactuer",manufacturer);
        addAttribute(writer,"Firmware",firmware);
    }

    protected void marshallChildren(Writer writer, final int tabs) throws IOException, SchemaException {
        // Ports are written directly as children at the given tab depth, with no wrapper element,
        // unlike Host's grouping of iSCSI nodes under ISCSINodes.
        addAllChildren(writer, ports.values(), tabs);
    }

    /**
     * Identifies an adapter by its host key plus its WWN; ordering looks at the WWN first and at
     * the host key only on a tie.
     */
    public static final class HostAdapterKey implements Key<HostAdapterKey> {

        private final Host.HostKey hostKey;
        private final String wwn;

        public HostAdapterKey(Host.HostKey hostKey, String wwn) {
            this.hostKey = hostKey;
            this.wwn = wwn;
        }

        public int compareTo(HostAdapterKey o) {
            // Example: keys with WWNs "10:00" and "20:00" order by WWN alone whatever their hosts;
            // two keys both using "10:00" fall through to the host key, so each host's ips string
            // decides.
            int i = wwn.compareTo(o.getWWN());

            if (i != 0) {
                return i;
            }

            return hostKey.compareTo(o.getHostKey());
        }

        public String getWWN() {
            return wwn;
        }

        public Host.HostKey getHostKey() {
            return hostKey;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final HostAdapterKey that = (HostAdapterKey) o;

            // Null-tolerant on both parts; keys are equal only when the host key and the WWN both
            // match.
            if (hostKey != null ? !hostKey.equals(that.hostKey) : that.hostKey != null) return false;
            if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;

            return true;
        }

        public int hashCode() {
            // Combines both parts with the multiplier 29, in line with equals, so equal keys
            // always give equal hashes.
            int result = (hostKey != null ? hostKey.hashCode() : 0);
            result = 29 * result + (wwn != null ? wwn.hashCode() : 0);
            return result;
        }

        public String toString() {
            // Renders as the host's ips string, a colon, then the WWN, for example "hostIps:wwn".
            return hostKey.toString() + ":" + wwn;
        }
    }


}
