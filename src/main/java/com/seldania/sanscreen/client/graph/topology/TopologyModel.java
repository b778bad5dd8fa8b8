/*
 * Holds an in-memory storage network topology: devices, ports, port-to-port links with their
 * zones, and device-level host-to-storage links, all indexed by id. Devices and ports enter
 * through addDevice and addPort, which keep the secondary indexes (hosts, storages, per-type,
 * per-root children, per-device ports) in step with the primary maps. Links are keys in a HashMap,
 * and their hash depends on port order, so any step that swaps a link's ports must be followed by
 * rehashLinks, as reverseLinksDirection and addIslLinks do. merge folds another model into this
 * one, and a non-NO_ERROR state makes any later merge skip its data.
 */
package com.seldania.sanscreen.client.graph.topology;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.soltevo.sanscreen.serverquery.topology.interfaces.remote.TopologyQueryRemoteEjbHttpClient;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TopologyModel implements Serializable {

  private static final long serialVersionUID = 1L;

  public static enum ErrorState {
    NO_ERROR,
    PATH_OVERFLOW
  }

  /**
   * Primary device index; idToHost, idToStorage, rootIdToChilds and objectTypeToDevices are filled
   * only inside addDevice, so devices must be added through it for the indexes to agree.
   */
  private Map<Long, Device> idToDevice;
  private Map<Long, Device> idToHost;
  private Map<Long, Device> idToStorage;
  private Map<Long, Set<HvVirtualMachine>> hostIdToVirtualMachines;
  private Map<Long, Set<Device>> rootIdToChilds;
  private Map<Long, Set<Port>> deviceIdToPorts;
  private Map<ObjectType, Set<Device>> objectTypeToDevices;
  private Map<Long, Port> idToPort;
  private Set<Long> violationLinkPortIds;
  private Set<Long> approveLinkPortIds;
  /**
   * Jackson writes map keys as strings, so the Link-keyed maps need the custom key serializer and
   * deserializer named here to turn a Link into a key and back.
   */
  @JsonSerialize(keyUsing = TopologyQueryRemoteEjbHttpClient.LinkKeySerializer.class)
  @JsonDeserialize(keyUsing = TopologyQueryRemoteEjbHttpClient.LinkKeyDeserializer.class)
  private Map<Link, Link> links;
  @JsonSerialize(keyUsing = TopologyQueryRemoteEjbHttpClient.LinkKeySerializer.class)
  @JsonDeserialize(keyUsing = TopologyQueryRemoteEjbHttpClient.LinkKeyDeserializer.class)
  private Map<Link, Set<Zone>> linkToZones;
  private Set<Long> initiatorIds;
  /**
   * Never holds -1 as a volume id or a storage id of -1 or below, because addVolumeIds filters
   * both.
   */
  private Map<Long, Set<Long>> storageIdToVolumeIds;
  /**
   * Once set to an error, merge stops copying data, so a failed partial result stays failed.
   */
  private ErrorState errorState;
  private Set<IpLink> nasLinks;
  private Set<IpLink> iscsiLinks;
  private Set<GenericLink> genericLinks;

  public TopologyModel() {
    idToDevice = new HashMap<>();
    idToHost = new HashMap<>();
    idToStorage = new HashMap<>();
    hostIdToVirtualMachines = new HashMap<>();
    rootIdToChilds = new HashMap<>();
    deviceIdToPorts = new HashMap<>();
    objectTypeToDevices = new HashMap<>();
    idToPort = new HashMap<>();
    violationLinkPortIds = new HashSet<>();
    approveLinkPortIds = new HashSet<>();
    links = new HashMap<>();
    linkToZones = new HashMap<>();
    initiatorIds = new HashSet<>();
    storageIdToVolumeIds = new HashMap<>();
    errorState = ErrorState.NO_ERROR;
    nasLinks = new HashSet<>();
    iscsiLinks = new HashSet<>();
    genericLinks = new HashSet<>();
  }


  public Set<IpLink> getNasLinks() {
    return nasLinks;
  }

  public Set<IpLink> getIscsiLinks() {
    return iscsiLinks;
  }

  public Set<GenericLink> getGenericLinks() {
    return genericLinks;
  }

  /**
   * The host id comes from the caller, not the path; IpLink equality is ordered, so repeated paths
   * between the same host and storage collapse to one entry.
   */
  public void addNasPath(NasPath nasPath, Long hostId) {
    nasLinks.add(new IpLink(hostId, nasPath.getStorageId()));
  }

  public void addIscsiPath(IscsiLogicalPath iscsiPath) {
    iscsiLinks.add(new IpLink(iscsiPath.getHostId(), iscsiPath.getStorageId()));
  }

  public void addGenericPath(GenericLogicalPath genericLogicalPath) {
    genericLinks.add(new GenericLink(genericLogicalPath.getHostId(),
                                     genericLogicalPath.getStorageId(),
                                     genericLogicalPath.getType()));
  }

  /**
   * Returns the live set when the type is indexed and a fresh empty set otherwise, so adding to
   * the result changes the model only in the first case.
   */
  public Set<Device> getDevices(ObjectType objectType) {
    Set<Device> devices = objectTypeToDevices.get(objectType);
    if (devices == null) {
      return new HashSet<>();
    }

    return devices;
  }

  /**
   * Removes -1 from the caller's set in place, then returns early if nothing is left or storageId
   * is -1 or below. Example: storage 3 with {-1, 7} stores {7} under 3; storage 3 with {-1} stores
   * nothing.
   */
  public void addVolumeIds(Long storageId, Set<Long> volumeIds) {
    volumeIds.remove(-1L);
    if (volumeIds.size() == 0 || storageId <= -1L) {
      return;
    }

    Set<Long> ids = storageIdToVolumeIds.get(storageId);
    if (ids == null) {
      ids = new HashSet<>();
      storageIdToVolumeIds.put(storageId, ids);
    }

    ids.addAll(volumeIds);
  }

  public Map<Long, Set<Long>> getStorageIdToVolumeIds() {
    return storageIdToVolumeIds;
  }

  public void addInitiatorId(Long initiatorId) {
    initiatorIds.add(initiatorId);
  }

  public Set<Long> getInitiatorIds() {
    return initiatorIds;
  }

  /**
   * Live view of the port map's values; later addPort calls show through it.
   */
  public Collection<Port> getPorts() {
    return idToPort.values();
  }

  public Set<Long> getViolationLinkPortIds() {
    return violationLinkPortIds;
  }

  public Set<Long> getApproveLinkPortIds() {
    return approveLinkPortIds;
  }

  public Port getPort(Long portId) {
    return idToPort.get(portId);
  }

  public Set<Long> getPortIds() {
    return idToPort.keySet();
  }

  public Set<Long> getDeviceIds() {
    return idToDevice.keySet();
  }

  /**
   * Read-only view, so callers cannot remove devices behind the secondary indexes' backs.
   */
  public Collection<Device> getDevices() {
    return Collections.unmodifiableCollection(idToDevice.values());
  }

  /**
   * Live key set of the stored Link objects; their direction can be changed through it, but not
   * their ports without calling rehashLinks afterwards.
   */
  public Set<Link> getLinks() {
    return links.keySet();
  }

  /**
   * Lookup by ordered port pair; the direction flag plays no part in equality, so (a, b) never
   * finds a link stored as (b, a).
   */
  private Link getLink(Long portId1, Long portId2) {
    return links.get(new Link(portId1, portId2));
  }

  /**
   * Collects both ends of every link; a port on several links appears once.
   */
  public Set<Long> getLinksPortIds() {
    Set<Long> portIds = new HashSet<>();

    for (Link link : links.keySet()) {
      portIds.add(link.getSourcePort());
      portIds.add(link.getTargetPort());
    }

    return portIds;
  }

  public Device getDevice(Long deviceId) {
    return idToDevice.get(deviceId);
  }

  public Set<Long> getRootDeviceIds() {
    return Collections.unmodifiableSet(rootIdToChilds.keySet());
  }

  public Set<Device> getRootDevices() {
    Set<Device> rootDevices = new HashSet<>();
    for (Long rootDeviceId : getRootDeviceIds()) {
      // The id is checked first because getRootDevice dereferences the device without a null
      // check; root ids with no device entry are skipped.
      Device rootDevice = getDevice(rootDeviceId) == null ? null : getRootDevice(rootDeviceId);
      if (rootDevice == null) {
        continue;
      }

      rootDevices.add(rootDevice);
    }

    return rootDevices;
  }

  /**
   * Falls back to the device itself when its root id names no device in the model; an unknown
   * deviceId throws a NullPointerException.
   */
  public Device getRootDevice(Long deviceId) {
    Device device = getDevice(deviceId);
    Device root = getDevice(device.getRootId());

    return root == null ? device : root;
  }

  public Set<Device> getDevices(Long rootId) {
    Set<Device> devices = rootIdToChilds.get(rootId);

    return devices == null ? new HashSet<Device>() : devices;
  }

  /**
   * Unions the device's own ports with the ports of every device registered with deviceId as its
   * root; the result is always a new set the caller may change.
   */
  public Set<Port> getPorts(Long deviceId) {
    Set<Port> res = new HashSet<>();
    Set<Port> ports = deviceIdToPorts.get(deviceId);
    if (ports != null) {
      res.addAll(ports);
    }

    Set<Device> devices = getDevices(deviceId);
    for (Device device : devices) {
      ports = deviceIdToPorts.get(device.getId());
      if (ports != null) {
        res.addAll(ports);
      }
    }

    return res;
  }

  /**
   * Data is re-added through the add methods so every index is rebuilt and duplicates follow the
   * usual rules: the first device for an id stays, a port replaces its id's entry, and an equal
   * link keeps the stored instance.
   */
  public void merge(TopologyModel topologyModel) {
    // already error state? nothing to do
    if (hasError()) {
      return;
    }

    // other has error state? copy error from it and finish
    if (topologyModel.hasError()) {
      setErrorState(topologyModel.getErrorState());
      return;
    }

    // addDevice keeps this model's device when both models have the same id.
    for (Device device : topologyModel.idToDevice.values()) {
      addDevice(device);
    }

    for (Port port : topologyModel.idToPort.values()) {
      addPort(port);
    }

    // The other model's Link objects are stored as they are, so when they are new here both models
    // share them and a later direction change shows in both.
    for (Link link : topologyModel.links.keySet()) {
      addLink(link);
    }

    for (Long violationLinkPortId : topologyModel.violationLinkPortIds) {
      addViolationLinkPortId(violationLinkPortId);
    }

    for (Long approveLinkPortId : topologyModel.approveLinkPortIds) {
      addApproveLinkPortId(approveLinkPortId);
    }

    for (Long initiatorId : topologyModel.getInitiatorIds()) {
      addInitiatorId(initiatorId);
    }

    for (Map.Entry<Link, Set<Zone>> entry : topologyModel.linkToZones.entrySet()) {
      addZones(entry.getValue(), entry.getKey());
    }

    // addVolumeIds also removes -1 from the other model's sets in place.
    for (Map.Entry<Long, Set<Long>> entry : topologyModel.storageIdToVolumeIds.entrySet()) {
      addVolumeIds(entry.getKey(), entry.getValue());
    }

    nasLinks.addAll(topologyModel.nasLinks);
    // putAll replaces a host's whole virtual machine set with the other model's one instead of
    // uniting them.
    hostIdToVirtualMachines.putAll(topologyModel.hostIdToVirtualMachines);

    iscsiLinks.addAll(topologyModel.iscsiLinks);
    genericLinks.addAll(topologyModel.genericLinks);
  }

  public Device getHost(Long hostId) {
    return idToHost.get(hostId);
  }

  public Set<Device> getHosts() {
    return new HashSet<>(idToHost.values());
  }

  public Set<Long> getHostIds() {
    return new HashSet<>(idToHost.keySet());
  }

  public Set<Device> getStorages() {
    return new HashSet<>(idToStorage.values());
  }

  public Set<Long> getStorageIds() {
    return new HashSet<>(idToStorage.keySet());
  }

  public Device getStorage(Long storageId) {
    return idToStorage.get(storageId);
  }

  /**
   * Keeps the given map itself; later changes to it by the caller show in this model.
   */
  public void setHostIdToVirtualMachines(Map<Long, Set<HvVirtualMachine>> hostIdToVirtualMachines) {
    this.hostIdToVirtualMachines = hostIdToVirtualMachines;
  }

  /**
   * Returns null, not an empty set, for a host with no entry.
   */
  public Set<HvVirtualMachine> getVirtualMachines(Long hostId) {
    return hostIdToVirtualMachines.get(hostId);
  }

  /**
   * The first device for an id wins: a duplicate returns false and touches no index. Hosts and
   * storages get their own index, every device joins its type's set, and a device with a root id
   * also joins that root's child set.
   */
  public boolean addDevice(Device device) {
    if (idToDevice.containsKey(device.getId())) {
      return false;
    }

    idToDevice.put(device.getId(), device);

    if (ObjectType.HOST.equals(device.getObjectType())) {
      idToHost.put(device.getId(), device);
    }

    if (ObjectType.STORAGE.equals(device.getObjectType())) {
      idToStorage.put(device.getId(), device);
    }

    if (device.isRootIdSet()) {
      Set<Device> devices = rootIdToChilds.get(device.getRootId());
      if (devices == null) {
        devices = new HashSet<>();
        rootIdToChilds.put(device.getRootId(), devices);
      }
      devices.add(device);
    }

    Set<Device> devices = objectTypeToDevices.get(device.getObjectType());
    if (devices == null) {
      devices = new HashSet<>();
      objectTypeToDevices.put(device.getObjectType(), devices);
    }

    devices.add(device);

    return true;
  }

  public void addDevices(Collection<Device> devices) {
    for (Device device : devices) {
      addDevice(device);
    }
  }

  public void addPorts(Collection<Port> ports) {
    for (Port port : ports) {
      addPort(port);
    }
  }

  /**
   * No duplicate check: a port with a known id replaces the idToPort entry and is added to its
   * device's port set.
   */
  public void addPort(Port port) {
    idToPort.put(port.getId(), port);
    Set<Port> ports = deviceIdToPorts.get(port.getDeviceId());
    if (ports == null) {
      ports = new HashSet<>();
      deviceIdToPorts.put(port.getDeviceId(), ports);
    }

    ports.add(port);
  }

  public Link addLink(Long sourcePortId, Long targetPortId) {
    return addLink(sourcePortId, targetPortId, true);
  }

  /**
   * Null port ids give null instead of the exception Link's constructor would throw. When an equal
   * link is already stored, the returned object is the new one, not the instance kept in the map.
   */
  public Link addLink(Long sourcePortId, Long targetPortId, boolean directed) {
    if (sourcePortId == null || targetPortId == null) {
      return null;
    }

    Link link = new Link(sourcePortId, targetPortId, directed);

    addLink(link);
    return link;
  }

  /**
   * Equality is the ordered port pair, so an equal stored link is always kept and the new one
   * dropped. If the stored link is directed and its target port equals the incoming source port,
   * it is changed to undirected.
   */
  public void addLink(Link link) {
    Link existLink = links.get(link);
    if (existLink == null) {
      links.put(link, link);
    } else {
      if (existLink.isDirected() && existLink.getTargetPort().equals(link.getSourcePort())) {
        existLink.directed = false;
      }
    }
  }

  public void addViolationLinkPortId(Long portId) {
    violationLinkPortIds.add(portId);
  }

  public void addApproveLinkPortId(Long portId) {
    approveLinkPortIds.add(portId);
  }

  /**
   * reverseDirection swaps only directed links, changing their hash, so the maps must be rebuilt
   * or later lookups would search the wrong buckets.
   */
  public void reverseLinksDirection() {
    for (Link link : links.keySet()) {
      link.reverseDirection();
    }
    rehashLinks();
  }

  /**
   * Copying into new HashMaps re-buckets every key by its current hashCode; both maps are keyed by
   * Link, so both are copied.
   */
  private void rehashLinks() {
    links = new HashMap<>(links);
    linkToZones = new HashMap<>(linkToZones);
  }

  /**
   * Only devices count: a model holding ports or links but no devices is empty.
   */
  public boolean isEmpty() {
    return idToDevice.size() == 0;
  }

  /**
   * A null link is ignored; zones must be non-null. Zones for one link accumulate over calls.
   */
  public void addZones(Set<Zone> zones, Link link) {
    if (link == null) {
      return;
    }

    Set<Zone> linkZones = linkToZones.get(link);
    if (linkZones == null) {
      linkZones = new HashSet<>(zones.size());
      linkToZones.put(link, linkZones);
    }

    linkZones.addAll(zones);
  }

  /**
   * Returns the stored live set when present, otherwise an immutable empty set.
   */
  public Set<Zone> getZones(Link link) {
    if (link == null) {
      return Collections.emptySet();
    }

    Set<Zone> linkZones = linkToZones.get(link);
    if (linkZones == null) {
      return Collections.emptySet();
    }

    return linkZones;
  }

  /**
   * Builds switch-to-switch links in two passes: the first creates missing links and learns, from
   * links that are already directed, which switches act as sources and which as targets; the
   * second uses that to orient the undirected ones.
   */
  public void addIslLinks() {
    Set<Long> sourceSwitchIds = new HashSet<>();
    Set<Long> targetSwitchIds = new HashSet<>();
    Set<Link> noneDirectedLinks = new HashSet<>();

    Set<Device> switches = getDevices(ObjectType.SWITCH);
    for (Device swtch : switches) {
      Set<Port> ports = getPorts(swtch.getId());

      for (Port port : ports) {
        // A port whose connected port or that port's device is not in the model is skipped.
        Port connectedPort = getPort(port.getConnectedPortId());
        if (connectedPort == null) {
          continue;
        }

        Device connectedSwitch = getDevice(connectedPort.getDeviceId());
        if (connectedSwitch == null) {
          continue;
        }

        ObjectType objectType = connectedSwitch.getObjectType();
        if (ObjectType.SWITCH.equals(objectType)) {
          // Looked up in (this port, connected port) order; when absent, a new undirected link is
          // created and stored.
          Link link = getLink(port.getId(), connectedPort.getId());
          if (link == null) {
            link = new Link(port.getId(), connectedPort.getId());
            addLink(link);
          }

          // A directed link shows which end is the source: the switch owning the source port goes
          // into sourceSwitchIds and the other one into targetSwitchIds.
          if (link.isDirected()) {
            if (link.getSourcePort().equals(port.getId())) {
              sourceSwitchIds.add(swtch.getId());
              targetSwitchIds.add(connectedSwitch.getId());
            } else {
              targetSwitchIds.add(swtch.getId());
              sourceSwitchIds.add(connectedSwitch.getId());
            }
          } else {
            noneDirectedLinks.add(link);
          }
        }
      }
    }

    // Example: undirected link with source port 4 on switch B and target port 3 on switch A, where
    // A is in sourceSwitchIds and B in targetSwitchIds. The second test matches, so the link
    // becomes directed and is reversed to 3 to 4.
    for (Link link : noneDirectedLinks) {
      Port sourcePort = getPort(link.getSourcePort());
      if (sourcePort == null) {
        continue;
      }

      Port targetPort = getPort(link.getTargetPort());
      if (targetPort == null) {
        continue;
      }

      // A switch can be in both sets; the first test is tried first, and a link matching neither
      // stays undirected.
      if (sourceSwitchIds.contains(sourcePort.getDeviceId()) &&
          targetSwitchIds.contains(targetPort.getDeviceId())) {
        link.setDirected(true);
      } else if (targetSwitchIds.contains(sourcePort.getDeviceId()) &&
                 sourceSwitchIds.contains(targetPort.getDeviceId())) {
        link.setDirected(true);
        link.reverseDirection();
      }
    }
    // reverseDirection changed some keys' hashes, so both Link-keyed maps are rebuilt.
    rehashLinks();
  }

  /**
   * A port-to-port link. equals and hashCode use only the ordered pair of port ids; the directed
   * flag is mutable and excluded, so setDirected leaves map lookups intact but reverseDirection
   * does not.
   */
  public static class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sourcePort;
    private Long targetPort;
    /**
     * Package-private so TopologyModel.addLink can clear it directly.
     */
    boolean directed;

    private Link() {
    }

    public Link(Long sourcePort, Long targetPort, boolean directed) {
      if (sourcePort == null || targetPort == null) {
        throw new NullPointerException("Failed to create link port is null");
      }

      this.sourcePort = sourcePort;
      this.targetPort = targetPort;
      this.directed = directed;
    }

    /**
     * Creates an undirected link, while TopologyModel.addLink(Long, Long) creates directed ones.
     */
    public Link(Long sourcePort, Long targetPort) {
      this(sourcePort, targetPort, false);
    }

    public Long getSourcePort() {
      return sourcePort;
    }

    public Long getTargetPort() {
      return targetPort;
    }

    public boolean isDirected() {
      return directed;
    }

    public void setDirected(boolean directed) {
      this.directed = directed;
    }

    /**
     * Undirected links keep their port order.
     */
    public void reverseDirection() {
      if (isDirected()) {
        Long _port = sourcePort;

        sourcePort = targetPort;
        targetPort = _port;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      Link link = (Link) o;

      // The null-safe comparison also covers the no-arg constructor, which leaves both ports null.
      if (sourcePort != null ? !sourcePort.equals(link.sourcePort) : link.sourcePort != null) {
        return false;
      }
      return targetPort != null ? targetPort.equals(link.targetPort) : link.targetPort == null;

    }

    @Override
    public int hashCode() {
      int result = sourcePort != null ? sourcePort.hashCode() : 0;
      result = 31 * result + (targetPort != null ? targetPort.hashCode() : 0);
      return result;
    }
  }

  /**
   * Equals only another GenericLink with the same ordered device pair and the same type; the
   * getClass check means it never equals a plain IpLink with the same ids.
   */
  public static class GenericLink extends IpLink implements Serializable {
    private static final long serialVersionUID = 1L;
    private final GenericLogicalPath.Type type;

    private GenericLink() {
      this.type = null;
    }

    public GenericLink(Long sourceDeviceId, Long targetDeviceId, GenericLogicalPath.Type type) {
      super(sourceDeviceId, targetDeviceId);
      this.type = type;
    }

    public GenericLogicalPath.Type getType() {
      return type;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      if (!super.equals(o)) {
        return false;
      }

      GenericLink that = (GenericLink) o;

      return type == that.type;

    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + type.hashCode();
      return result;
    }
  }

  /**
   * Device-level link from one device id to another; equality is ordered, so (1, 2) and (2, 1) are
   * different entries.
   */
  public static class IpLink implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long sourceDeviceId;
    private final Long targetDeviceId;

    /**
     * The -1 ids are what GenericLink's no-arg constructor gets, since it calls this constructor
     * implicitly.
     */
    @SuppressWarnings("unused")
    protected IpLink() {
      this.sourceDeviceId = -1L;
      this.targetDeviceId = -1L;
    }

    public IpLink(Long sourceDeviceId, Long targetDeviceId) {
      if (sourceDeviceId == null || targetDeviceId == null) {
        throw new NullPointerException("Failed to create IpLink, Source or Target device's ID is null");
      }

      this.sourceDeviceId = sourceDeviceId;
      this.targetDeviceId = targetDeviceId;
    }

    public Long getSourceDeviceId() {
      return sourceDeviceId;
    }

    public Long getTargetDeviceId() {
      return targetDeviceId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      IpLink ipLink = (IpLink) o;

      return sourceDeviceId.equals(ipLink.sourceDeviceId) && targetDeviceId.equals(
              ipLink.targetDeviceId);

    }

    @Override
    public int hashCode() {
      int result = sourceDeviceId.hashCode();
      result = 31 * result + targetDeviceId.hashCode();
      return result;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("IpLink{");
      sb.append("sourceDeviceId=").append(sourceDeviceId);
      sb.append(", targetDeviceId=").append(targetDeviceId);
      sb.append('}');
      return sb.toString();
    }
  }

  public ErrorState getErrorState() {
    return errorState;
  }

  public boolean hasError() {
    return errorState != ErrorState.NO_ERROR;
  }

  /**
   * Null is mapped to NO_ERROR, so setErrorState(null) clears an error.
   */
  public void setErrorState(ErrorState errorState) {
    errorState = errorState != null ? errorState : ErrorState.NO_ERROR;
    this.errorState = errorState;
  }


  /**
   * Compares device, port, link, zone and id-set data; error state, volume ids and virtual
   * machines are not compared, and the host and storage indexes follow from idToDevice. Links
   * compare by port pair only, so direction differences are not seen.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TopologyModel that = (TopologyModel) o;

    return approveLinkPortIds.equals(that.approveLinkPortIds) && deviceIdToPorts.equals(that.deviceIdToPorts) && idToDevice
            .equals(that.idToDevice) && idToPort.equals(that.idToPort) && initiatorIds.equals(that.initiatorIds) && iscsiLinks
            .equals(that.iscsiLinks) && linkToZones.equals(that.linkToZones) && links.equals(that.links) && nasLinks
            .equals(that.nasLinks) && genericLinks.equals(that.genericLinks) && objectTypeToDevices
            .equals(that.objectTypeToDevices) && rootIdToChilds.equals(that.rootIdToChilds) && violationLinkPortIds
            .equals(that.violationLinkPortIds);
  }

  /**
   * Uses the same thirteen fields as equals, so equal models hash alike; the hash changes as the
   * model is modified.
   */
  @Override
  public int hashCode() {
    int result = idToDevice != null ? idToDevice.hashCode() : 0;
    result = 31 * result + (rootIdToChilds != null ? rootIdToChilds.hashCode() : 0);
    result = 31 * result + (deviceIdToPorts != null ? deviceIdToPorts.hashCode() : 0);
    result = 31 * result + (objectTypeToDevices != null ? objectTypeToDevices.hashCode() : 0);
    result = 31 * result + (idToPort != null ? idToPort.hashCode() : 0);
    result = 31 * result + (violationLinkPortIds != null ? violationLinkPortIds.hashCode() : 0);
    result = 31 * result + (approveLinkPortIds != null ? approveLinkPortIds.hashCode() : 0);
    result = 31 * result + (links != null ? links.hashCode() : 0);
    result = 31 * result + (linkToZones != null ? linkToZones.hashCode() : 0);
    result = 31 * result + (initiatorIds != null ? initiatorIds.hashCode() : 0);
    result = 31 * result + (nasLinks != null ? nasLinks.hashCode() : 0);
    result = 31 * result + (iscsiLinks != null ? iscsiLinks.hashCode() : 0);
    result = 31 * result + (genericLinks != null ? genericLinks.hashCode() : 0);
    return result;
  }
}
