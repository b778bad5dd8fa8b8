/*
 * Sorts the ids of removed devices into five sets by object type: host, storage, switch, tape and
 * unknown. One constructor derives the sets from a list of device objects. The other looks them up
 * in a map keyed by object type name. Getters return the sets as built, without copying.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.eventbus.events.EventBase;
import com.seldania.sanscreen.server.dataobject.DataObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DeleteInactiveDeviceEvent extends EventBase {

  private static final long serialVersionUID = -1L;

  private Set<Long> removedHosts;
  private Set<Long> removedStorages;
  private Set<Long> removedSwitches;
  private Set<Long> removedTapes;
  private Set<Long> removedUnknowns;

  public DeleteInactiveDeviceEvent(final List<Device> removedDevices) {
    // Streams the whole list once per type, five passes in all; a device whose type is none of the
    // five lands in no set, and duplicate ids collapse because the result is a Set.
    Function<ObjectType, Set<Long>> collectByType = (ObjectType objectType) ->
      removedDevices.stream()
        .filter(d -> d.getObjectType() == objectType)
        .map(DataObject::getId)
        .collect(Collectors.toSet());

    // For example, devices [host 1, switch 2, host 3] give removedHosts {1, 3}, removedSwitches
    // {2} and empty sets for the other three.
    this.removedHosts = collectByType.apply(ObjectType.HOST);
    this.removedStorages = collectByType.apply(ObjectType.STORAGE);
    this.removedSwitches = collectByType.apply(ObjectType.SWITCH);
    this.removedTapes = collectByType.apply(ObjectType.TAPE);
    this.removedUnknowns = collectByType.apply(ObjectType.UNKNOWN);
  }

  /**
   * Constructor of this {@link DeleteInactiveDeviceEvent} taking
   * a mapping of string type to IDs (with no validation).
   *
   * @param typeToIds Mapping between names of {@link ObjectType}s
   *                  and a set of IDs of the objects themselves.
   */
  public DeleteInactiveDeviceEvent(final Map<String, Set<Long>> typeToIds) {
    // Looks up each type by its getName() string; a missing key yields an immutable empty set,
    // while a present set is stored as the caller's own object. Keys matching none of the five
    // names are ignored.
    Function<ObjectType, Set<Long>> collectIdsByType = (ObjectType objectType) ->
      typeToIds.getOrDefault(objectType.getName(), Collections.emptySet());

    this.removedHosts = collectIdsByType.apply(ObjectType.HOST);
    this.removedStorages = collectIdsByType.apply(ObjectType.STORAGE);
    this.removedSwitches = collectIdsByType.apply(ObjectType.SWITCH);
    this.removedTapes = collectIdsByType.apply(ObjectType.TAPE);
    this.removedUnknowns = collectIdsByType.apply(ObjectType.UNKNOWN);
  }

  public Set<Long> getRemovedHosts() {
    return this.removedHosts;
  }

  public Set<Long> getRemovedStorages() {
    return this.removedStorages;
  }

  public Set<Long> getRemovedSwitches() {
    return this.removedSwitches;
  }

  public Set<Long> getRemovedTapes() {
    return this.removedTapes;
  }

  public Set<Long> getRemovedUnknowns() { return this.removedUnknowns; }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DeleteInactiveDeviceEvent{");
    sb.append("removedHosts=").append(this.removedHosts);
    sb.append("removedStorages=").append(this.removedStorages);
    sb.append("removedSwitches=").append(this.removedSwitches);
    sb.append("removedUnknowns=").append(this.removedUnknowns);
    sb.append('}');
    return sb.toString();
  }
}
