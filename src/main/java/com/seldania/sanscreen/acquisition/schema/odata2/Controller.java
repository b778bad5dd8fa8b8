/*
 * Represents a storage controller under a Storage node, identified by its WWN together with the
 * parent storage's key. The constructor rejects an empty WWN, upper-cases it, and creates the
 * StoragePorts map that marshallChildren writes after the controller's own attributes. The
 * descriptive fields are optional strings set after construction. ControllerKey orders controllers
 * by WWN first and storage key second.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class Controller extends XMLNode<Storage> {

  private final String wwn;
  private String name = null;
  private String ip = null;
  private String manufacturer = null;
  private String vendor = null;
  private String firmware = null;
  private String driver = null;
  private String model = null;
  private final StoragePorts ports;
  private final ControllerKey key;

  Controller(final Storage parent, final String wwn) throws SchemaException {
    super(parent, "Controller");

    // Null and empty are rejected, and the message is built from the node name given to super.
    if (wwn == null || wwn.length() == 0) {
      throw new SchemaException(getNodeName() + " Type requires non-null oid and wwn");
    }
    // Stored upper-cased, so "aa:bb" and "AA:BB" produce the same WWN attribute and, through
    // ControllerKey, the same key.
    this.wwn = wwn.toUpperCase();
    this.ports = new StoragePorts(this);
    // parent.getKey() ties the key to the owning storage, so the same WWN under two storages
    // yields two distinct keys.
    this.key = new ControllerKey(parent.getKey(), wwn);
  }

  @Override
  public final ControllerKey getKey() {
    return key;
  }

  public final Storage getStorage() {
    return getParent();
  }

  public final StoragePorts getPorts() {
    return ports;
  }

  public final StoragePort createPort(final String wwn) throws SchemaException {
    // Passes this controller as parent and returns the port; this method itself does not put the
    // port into ports.
    return new StoragePort(this, wwn);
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

  public final String getIP() {
    return ip;
  }

  public final void setIP(String ip) {
    this.ip = ip;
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

  public final String getVendor() {
    return vendor;
  }

  public final void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public final String getWWN() {
    return wwn;
  }

  @Override
  protected void marshallAttributes(final Writer writer) throws IOException {
    // Each descriptive field is written in this fixed order, after WWN.
    addAttribute(writer, "WWN", wwn);
    addAttribute(writer, "Name", name);
    addAttribute(writer, "IP", ip);
    addAttribute(writer, "Manufacturer", manufacturer);
    addAttribute(writer, "Vendor", vendor);
    addAttribute(writer, "Firmware", firmware);
    addAttribute(writer, "Driver", driver);
    addAttribute(writer, "Model", model);
  }

  @Override
  protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
    // Ports are the only children, and they are written through addAllChildren with the same tabs
    // value.
    addAllChildren(writer, ports.values(), tabs);
  }

  public static final class ControllerKey implements Key<ControllerKey> {

    private final Storage.StorageKey storageKey;
    private final String wwn;

    public ControllerKey(final Storage.StorageKey storageKey, final String wwn) {
      this.storageKey = storageKey;
      // Upper-cased like Controller's WWN, so keys built from any case find the controller.
      this.wwn = wwn != null ? wwn.toUpperCase() : null;
    }

    @Override
    public final int compareTo(final ControllerKey o) {
      // WWN is compared before storage, so controllers sort by WWN across all storages; both
      // fields are dereferenced without null checks.
      int i = getWWN().compareTo(o.getWWN());
      if (i != 0)
        return i;
      return storageKey.compareTo(o.getStorageKey());
    }

    @Override
    public final boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final ControllerKey that = (ControllerKey) o;

      if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) return false;
      if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;

      return true;
    }

    @Override
    public final int hashCode() {
      int result = (storageKey != null ? storageKey.hashCode() : 0);
      // Folds storage key and WWN hashes with multiplier 29; equals uses the same two fields, so
      // equal keys get equal hashes.
      result = 29 * result + (wwn != null ? wwn.hashCode() : 0);
      return result;
    }

    @Override
    public final String toString() {
      // For example, storage key text S1 with WWN AB gives S1:AB.
      return storageKey.toString() + ":" + wwn;
    }

    public final Storage.StorageKey getStorageKey() {
      return storageKey;
    }

    public final String getWWN() {
      return wwn;
    }
  }
}
