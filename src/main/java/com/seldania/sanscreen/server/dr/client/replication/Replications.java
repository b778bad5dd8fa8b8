/*
 * Holds a list of storage synchronizations, an optional storage name, and a validity flag that is
 * the AND of each synchronization's isValid. Constructors either take ready-made
 * StorageSynchronization objects or wrap each ConfiguredSync in one, always before initValid runs.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import com.seldania.sanscreen.server.dr.Replica.ConfiguredSync;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class Replications implements Serializable {

  private static final long serialVersionUID = 1L;

  private String storage;
  private List<StorageSynchronization> synchronizations = new LinkedList<StorageSynchronization>();
  private boolean valid;

  public Replications(String storageName, List<StorageSynchronization> synchronizations) {

    this.storage = storageName;
    // The given list is kept by reference; it must be non-null because initValid reads its size.
    this.synchronizations = synchronizations;
    initValid();
  }

  public Replications(List<StorageSynchronization> synchronizations) {
    this(null, synchronizations);
  }

  public Replications(Collection<ConfiguredSync> configuredSyncs) {
    // A null collection yields an empty, and therefore valid, set of synchronizations.
    this(configuredSyncs, null);
  }

  public Replications(Collection<ConfiguredSync> configuredSyncs, String storageName) {

    this.storage = storageName;
    this.synchronizations = new LinkedList<StorageSynchronization>();
    initSynchronizations(configuredSyncs);
    initValid();
  }

  public Replications(ConfiguredSync sync, String storageName) {
    this.storage = storageName;
    synchronizations = new LinkedList<StorageSynchronization>();
    synchronizations.add(new StorageSynchronization(sync));
    initValid();
  }

  /**
   * True when there are no synchronizations; otherwise every entry must be valid, so valid,
   * invalid, valid gives false.
   */
  private void initValid() {
    valid = true;
    for (int i = 0; i < synchronizations.size(); i++) {
      valid &= get(i).isValid();
    }
  }

  private void initSynchronizations(Collection<ConfiguredSync> configuredSyncs) {
    if (configuredSyncs != null) {
      for (ConfiguredSync configuredSync : configuredSyncs) {
        synchronizations.add(new StorageSynchronization(configuredSync));
      }
    }
  }

  public String getStorage() {
    return storage;
  }

  public int size() {
    return synchronizations.size();
  }

  public StorageSynchronization get(int index) {
    return synchronizations.get(index);
  }

  public boolean isValid() {
    return valid;
  }

}
