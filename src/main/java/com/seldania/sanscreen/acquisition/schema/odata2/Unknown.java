/*
 * Represents a device of unknown kind under the OData2 root, with element name "Unknown" and
 * identity from an upper-cased WWN key. It owns an UnknownPorts container created in the
 * constructor. Descriptive fields are set one by one or copied in bulk from another instance with
 * copyAttributes. On marshalling, the key and fields become attributes and the ports become child
 * elements.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class Unknown extends XMLNode<OData2Root> {
        /**
         * Carries the device WWN as the single key value, which Unknowns uses to index devices.
         */
        public static final class UnknownKey extends SingletonKey<String> {
                public UnknownKey(String wwn) { super(wwn); }
                public final String getWWN() { return getKey(); }
        }

        private String manufacturer = null;
        private String firmware = null;
        private String driver = null;
        private String name = null;
        private String model = null;
        private String host = null;
        /**
         * Emitted only as "1" when true, and copied by copyAttributes.
         */
        private boolean generated = false;

        private final UnknownPorts ports;
        private final UnknownKey key;

        /**
         * StringUtils.isEmpty rejects both null and "". The WWN is upper-cased so that "aa" and
         * "AA" yield the same key value.
         */
        Unknown(OData2Root root, String wwn) throws SchemaException {
                super(root, "Unknown");
                if (StringUtils.isEmpty(wwn)) {
                        throw new SchemaException(getNodeName() + " Type requires non-null OID and WWN");
                }
                this.ports = new UnknownPorts(this);
                this.key = new UnknownKey(wwn.toUpperCase());
        }

        public final UnknownKey getKey() {
                return key;
        }

        /**
         * Copies only the descriptive fields and the generated flag. This object's key and ports
         * are untouched, so the copy keeps its own WWN and port set.
         */
        public void copyAttributes(Unknown source) {
               manufacturer = source.manufacturer;
               firmware = source.firmware;
               driver = source.driver;
               name = source.name;
               model = source.model;
               host = source.host;
               generated = source.generated;
        }

        public final OData2Root getRoot() { return getParent(); }

        /**
         * UnknownPort's constructor is package-private, so this is how code outside the package
         * gets a port parented by this device.
         */
        public final UnknownPort createPort(String wwn) throws SchemaException {
                return new UnknownPort(this, wwn);
        }

        public final String getDriver() {
                return driver;
        }

        public final void setDriver(String driver) {
                this.driver = driver;
        }

        public final String getFirmware() {
                return firmware;
        }

        public final void setFirmware(String firmware) {
                this.firmware = firmware;
        }

        public final String getManufacturer() {
                return manufacturer;
        }

        public final void setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
        }

        public final String getModel() {
                return model;
        }

        public final void setModel(String model) {
                this.model = model;
        }

        public final String getName() {
                return name;
        }

        public final void setName(String name) {
                this.name = name;
        }

        public String getHost() { return host; }

        public final void setHost(String host) {
                this.host = host;
        }

        public final String getWWN() {
                return key.getWWN();
        }

        public boolean isGenerated() {
                return generated;
        }

        public void setGenerated(boolean generated) {
                this.generated = generated;
        }

        public final UnknownPorts getPorts() { return ports; }

        @Override
        protected void marshallAttributes(Writer out) throws IOException {
                addAttribute(out, "WWN", getWWN());
                addAttribute(out, "Manufacturer", manufacturer);
                addAttribute(out, "Firmware", firmware);
                addAttribute(out, "Driver", driver);
                addAttribute(out, "Model", model);
                addAttribute(out, "Name", name);
                addAttribute(out, "Generated", generated ? "1": null);
        }

        @Override
        protected void marshallChildren(Writer out, int spaces) throws IOException, SchemaException {
                // The ports are the only children, written at the spacing received from the
                // caller.
                addAllChildren(out, ports, spaces);
        }
}
