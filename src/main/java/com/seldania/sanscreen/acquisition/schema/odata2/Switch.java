/*
 * Models an abstract fabric switch as an XML node, identified by a WWN and owning a map of its
 * ports. The constructor checks the WWN and stores it upper-cased in a Key. It also creates the
 * port container bound to this switch. Callers then fill the descriptive fields through the
 * setters. When the node is marshalled, marshallAttributes writes the scalar fields as attributes
 * and marshallChildren writes the ports beneath the element. The nested enums turn vendor integer
 * codes into constants and back.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Node;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

/**
 * Common base class for fabric switches.
 */
public abstract class Switch<P extends Node> extends XMLNode<P> {
        /**
         * Each constant carries an integer code. Both toEnum and toString return that code, so the
         * string form of a State is digits, not the constant name.
         */
        public enum State {
                UNKNOWN(560), //The state is Unknown
                ONLINE(561),
                OFFLINE(562),
                TESTING(563), //The switch is currently in testing mode
                COLDREBOOT(5),
                WARMREBOOT(6);


                private final int e;
                private State(int e) {
                        this.e = e;
                }
                public int toEnum() { return e; }
                public String toString() { return Integer.toString(e); }
                /**
                 * Does a linear scan over all constants and returns null for any code not in the
                 * table. For example, get(5) gives COLDREBOOT and get(7) gives null.
                 */
                public static State get(int e) {
                        for (State s : values())
                                if (s.e == e)
                                        return s;
                        return null;
                }
        }
        /**
         * Unlike the other enums, Type has no code and no toString override, so its string form is
         * the constant name, such as FABRIC_LOGICAL.
         */
        public enum Type {
                CHASSIS,
                FABRIC_LOGICAL,
                FABRIC_PHYSICAL,
                NPV_CHASSIS
        }

        /**
         * Same code-carrying pattern as State: toString yields the number, and an unmatched code
         * makes get return null.
         */
        public enum Status {
              UNKNOWN(1), //The status is Unknown
              NOTSUP(2), //The status is Unsupported
              OK(3), //The status is OK
              WARNING(4), //The status is Warning
              FAULTY(5), //The status is Faulty
              SEC_BUSY(6),
              SEC_ERROR(7);

              private final int e;
              private Status(int e) {
                      this.e = e;
              }
              public int toEnum() { return e; }
              public String toString() { return Integer.toString(e); }
              public static Status get(int e) {
                      for (Status s : values())
                              if (s.e == e)
                                      return s;
                      return null;
              }

              /**
               * Null or empty input returns null without parsing, and text that is not an integer
               * is caught and also gives null. Traced: "4" parses to 4 and gives WARNING, "9"
               * parses but matches nothing and gives null, and " 3" fails parseInt because of the
               * space and gives null.
               */
              public static Status get(String eStr) {
                      if(StringUtils.isNotEmpty(eStr)) {
                      try {
                              return get(Integer.parseInt(eStr));
                      }
                              catch (NumberFormatException e) {
                                      return null;
                              }
                      }
                        return null;
              }
      }

        /**
         * Only two codes map to a role, and get returns null for every other value.
         */
        public enum Role {
          PRINCIPAL(566),
          SUBORDINATE(567);

          private final int e;
          private Role(int e) {
                  this.e = e;
          }
          public int toEnum() { return e; }
          public String toString() { return Integer.toString(e); }
          public static Role get(int e) {
                  for (Role s : values())
                          if (s.e == e)
                                  return s;
                  return null;
          }
      }


        /**
         * Codes start at 0 here, so get(0) yields UNKNOWN rather than null.
         */
        public enum ZoningEnforcement {
                UNKNOWN(0),
                SOFTWARE(1),
                HARDWARE(2);

                private final int e;
                private ZoningEnforcement(int e) {
                        this.e = e;
                }
                public int toEnum() { return e; }
                public String toString() { return Integer.toString(e); }
                public static ZoningEnforcement get(int e) {
                        for (ZoningEnforcement s : values())
                                if (s.e == e)
                                        return s;
                        return null;
                }
        };


        /**
         * get maps 0 and 1 to STATIC and PREFERRED and returns null for anything else.
         */
        public enum DomainIdType {
                STATIC(0),
                PREFERRED(1);

                private final int e;
                private DomainIdType(int e) {
                        this.e = e;
                }
                public int toEnum() { return e; }
                public String toString() { return Integer.toString(e); }
                public static DomainIdType get(int e) {
                        for (DomainIdType s : values())
                                if (s.e == e)
                                        return s;
                        return null;
                }
        }

        /**
         * Holds the switch WWN as its single key value, and getWWN reads it back through getKey.
         */
        public static final class Key extends SingletonKey<String> {
                public Key(String wwn) { super(wwn);  }
                public String getWWN() { return getKey(); }
        }

        private String ip = null;
        private String firmwareVersion = null;
        private String manufacturer = null;
        private String model = null;
        private String name = null;
        private Role switchRole = null;
        private String serialNumber = null;
        private String manageURL = null;
        /**
         * Built once in the constructor with this switch as parent, and never replaced.
         */
        private final SwitchPorts ports;
        private final Key key;
        /**
         * Protected so subclasses can assign these directly. switchType comes from the
         * constructor, and the other protected fields stay null until set.
         */
        protected Type switchType = null;
        protected State switchState = null;
        protected Status switchStatus = null;
        protected String switchTimeZone = null;
        /**
         * False by default. It reaches the output only as "1" when true.
         */
        private boolean generated = false;

        /**
         * The WWN is checked after super so that getNodeName can supply the element name for the
         * message. Null or "" throws, but " " passes the length test. The key is upper-cased, so
         * "10:00:aa" is stored as "10:00:AA". switchType is not checked and may be null.
         */
        protected Switch(P root, String elementName, String wwn, Type switchType) throws SchemaException {
                super(root, elementName);
                if ((wwn == null) || (wwn.length() == 0)) {
                        throw new SchemaException(getNodeName() + " Type requires non-null oid and wwn");
                }

                this.switchType = switchType;
                this.ports = new SwitchPorts(this);
                this.key = new Key(wwn.toUpperCase());
        }

        public final Key getKey() {
                return key;
        }
        /**
         * SwitchPort's constructor is package-private, so this is how code outside the package
         * obtains a port whose parent is this switch.
         */
        public final SwitchPort createPort(String wwn) throws SchemaException {
                return new SwitchPort(this, wwn);
        }

        public final String getFirmwareVersion() {
                return firmwareVersion;
        }

        public final void setFirmwareVersion(String firmwareversion) {
                firmwareVersion = firmwareversion;
        }

        public final String getIP() {
                return ip;
        }

        public final void setIP(String ip) {
                this.ip = ip;
        }

        public final String getManufacturer() {
                return manufacturer;
        }

        public final String getManageURL() {return manageURL;}

        public final void setManageURL(String manageURL) {
                this.manageURL = manageURL;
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

        public final String getSerialNumber() {
                return serialNumber;
        }

        public final void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
        }

        public final Role getSwitchRole() { return switchRole; }

        public final void setSwitchRole(Role switchrole) { this.switchRole = switchrole; }

        /**
         * Comes from the key, so it is the upper-cased form and is non-null for any constructed
         * switch.
         */
        public final String getWWN() {
                return key.getWWN();
        }

        public Type getSwitchType() {
                return switchType;
        }

        public final SwitchPorts getPorts() {
                return ports;
        }

        public void setGenerated(boolean generated) { this.generated = generated; }

        public boolean isGenerated() { return generated; }

        @Override
        protected void marshallAttributes(Writer out) throws IOException {
                // Attributes are written in this fixed order. Enum fields are passed as objects,
                // while generated is passed as "1" when true and null when false.
                addAttribute(out, "WWN", getWWN());
                addAttribute(out, "IP", ip);
                addAttribute(out, "FirmwareVersion", firmwareVersion);
                addAttribute(out, "Manufacturer", manufacturer);
                addAttribute(out, "Model", model);
                addAttribute(out, "Name", name);
                addAttribute(out, "SwitchRole", switchRole);
                addAttribute(out, "Type", switchType);
                addAttribute(out, "SerialNumber", serialNumber);
                addAttribute(out, "ManageURL", manageURL);
                addAttribute(out, "SwitchState", switchState);
                addAttribute(out, "SwitchStatus", switchStatus);
                addAttribute(out, "SwitchTimeZone", switchTimeZone);
                addAttribute(out, "Generated", generated ? "1": null);
        }

        @Override
        protected void marshallChildren(Writer out, int depth) throws IOException, SchemaException {
                // The ports are the only child content, written at the depth received from the
                // caller.
                addAllChildren(out, ports, depth);
        }

        public final State getSwitchState() { return switchState; }

        public final void setSwitchState(State switchstate) { this.switchState = switchstate; }

        public final Status getSwitchStatus() { return switchStatus; }

        public final void setSwitchStatus(Status switchstatus) { this.switchStatus = switchstatus; }

        public final String getSwitchTimeZone() {
                return switchTimeZone;
        }

        public final void setSwitchTimeZone(String switchtimezone) {
                switchTimeZone = switchtimezone;
        }
}
