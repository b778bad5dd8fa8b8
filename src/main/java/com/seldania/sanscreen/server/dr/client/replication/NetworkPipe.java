/*
 * Summarises a replication network pipe for the client from its source and target sides. It holds
 * each side's status, bidirectional flag and auto-recover flag, plus the two protocol end points
 * and the replications using the pipe. The getters merge the per-side values according to
 * configuredIn: BOTH combines both sides, LOCAL uses the source side, and anything else uses the
 * target side. Validity is computed once, by initValid at the end of each constructor after every
 * field it reads is set, and is never recomputed.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import com.seldania.sanscreen.server.dr.Replica.ConfiguredPipe;
import com.seldania.sanscreen.server.dr.Replica.ConfiguredSync;
import com.seldania.sanscreen.server.dr.Replica.ReplicaException;
import com.seldania.sanscreen.server.inventory.Inventory;

import java.io.Serializable;
import java.util.Set;

public class NetworkPipe implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean oppositeDirectionality = false;
  private boolean valid;

  private String sourceStatus;
  private String targetStatus;
  private boolean sourceBidirectional;
  private boolean targetBidirectional;
  private boolean sourceAutoRecover;
  private boolean targetAutoRecover;

  private ConfiguredIn configuredIn;

  private ProtocolEndPoint localProtocolEndPoint;
  private ProtocolEndPoint remoetProtocolEndPoint;

  private Replications replications;

  /**
   * Builds from ready-made parts; oppositeDirectionality stays false here, so validity depends
   * only on the end points, the replications and configuredIn.
   */
  public NetworkPipe(ProtocolEndPoint localProtocolEndpoint,
      ProtocolEndPoint remoteProtocolEndpoint, Replications replications,
      String sourceStatus, String targetStatus, boolean sourceBidirectional,
      boolean targetBidirectional, boolean sourceAutoRecover, boolean targetAutoRecover,
      ConfiguredIn configuredIn) {
    this.sourceStatus = sourceStatus;
    this.targetStatus = targetStatus;
    this.sourceBidirectional = sourceBidirectional;
    this.targetBidirectional = targetBidirectional;
    this.sourceAutoRecover = sourceAutoRecover;
    this.targetAutoRecover = targetAutoRecover;
    this.configuredIn = configuredIn;
    this.localProtocolEndPoint = localProtocolEndpoint;
    this.remoetProtocolEndPoint = remoteProtocolEndpoint;
    this.replications = replications;
    initValid();
  }

  /**
   * Valid only when both end points and the replications are valid, the pipe exists on both sides
   * and its direction is not opposite; end points and replications must be non-null.
   */
  private void initValid() {
    valid =
        localProtocolEndPoint.isValid()
            && remoetProtocolEndPoint.isValid()
            && replications.isValid()
            && ConfiguredIn.BOTH.equals(configuredIn)
            && (!oppositeDirectionality);
  }

  /**
   * Builds from inventory data; a missing side leaves its status null and its flags false.
   */
  public NetworkPipe(Inventory inventory, ConfiguredPipe pipe,
      Set<ConfiguredSync> syncsUsingPipe) throws ReplicaException {
    com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe sourcePipe =
        pipe.getSourceNetworkPipe();
    com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe targetPipe =
        pipe.getTargteNetworkPipe();
    if (sourcePipe != null) {
      this.sourceStatus = sourcePipe.getOperationalStatus().name();
      this.sourceBidirectional = sourcePipe.isBidirectional();
      this.sourceAutoRecover = sourcePipe.isAutoRecover();
    }
    if (targetPipe != null) {
      this.targetStatus = targetPipe.getOperationalStatus().name();
      this.targetBidirectional = targetPipe.isBidirectional();
      this.targetAutoRecover = targetPipe.isAutoRecover();
    }
    // Source and target present give BOTH, source only gives LOCAL, and a missing source gives
    // REMOTE even when the target is missing too.
    this.configuredIn =
        pipe.getSourceNetworkPipe() != null ? (pipe.getTargteNetworkPipe() != null ? ConfiguredIn.BOTH
            : ConfiguredIn.LOCAL)
            : ConfiguredIn.REMOTE;
    this.localProtocolEndPoint = new ProtocolEndPoint(inventory, pipe, true);
    this.remoetProtocolEndPoint = new ProtocolEndPoint(inventory, pipe, false);
    this.replications = new Replications(syncsUsingPipe);
    // Set before initValid so that the direction takes part in validity.
    oppositeDirectionality = pipe.isOppositeDirection();
    initValid();
  }

  /**
   * For BOTH, equal statuses collapse to one value, otherwise they are joined: source "X" and
   * target "Y" give "X/Y".
   */
  public String getStatus() {
    if (configuredIn.equals(ConfiguredIn.BOTH)) {
      return sourceStatus.equals(targetStatus) ? sourceStatus : sourceStatus + "/" + targetStatus;
    } else if (configuredIn.equals(ConfiguredIn.LOCAL)) {
      return sourceStatus;
    } else {
      return targetStatus;
    }
  }

  /**
   * For BOTH the pipe counts as bidirectional only if both sides are, so true and false give
   * false.
   */
  public boolean isBidirectional() {
    if (configuredIn.equals(ConfiguredIn.BOTH)) {
      return sourceBidirectional && targetBidirectional;
    } else if (configuredIn.equals(ConfiguredIn.LOCAL)) {
      return sourceBidirectional;
    } else {
      return targetBidirectional;
    }
  }

  /**
   * Same merge as isBidirectional: BOTH requires auto-recover on both sides.
   */
  public boolean isAutoRecover() {
    if (configuredIn.equals(ConfiguredIn.BOTH)) {
      return sourceAutoRecover && targetAutoRecover;
    } else if (configuredIn.equals(ConfiguredIn.LOCAL)) {
      return sourceAutoRecover;
    } else {
      return targetAutoRecover;
    }
  }

  public ProtocolEndPoint getLocalProtocolEndPoint() {
    return localProtocolEndPoint;
  }

  public ProtocolEndPoint getRemoteProtocolEndPoint() {
    return remoetProtocolEndPoint;
  }

  public Replications getReplications() {
    return replications;
  }

  public ConfiguredIn getConfiguredIn() {
    return configuredIn;
  }

  public boolean isValid() {
    return valid;
  }

  public boolean isOppositeDirectionality() {
    return oppositeDirectionality;
  }

}
