package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;

/**
 * The Class HostRebootChange.
 * 
 */
public class HostRebootChange extends Change {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /** The host id. */
  private Long hostId;

  /** The host alias. */
  private String hostAlias;

  /**
   * Instantiates a new host reboot change.
   */
  @SuppressWarnings("unused")
  private HostRebootChange() {
    // empty
  }

  /**
   * Instantiates a new host reboot change.
   * 
   * @param time the time
   * @param hostId the host id
   * @param hostAlias the host alias
   */
  public HostRebootChange(long time, Long hostId, String hostAlias) {
    // The change type is always HOST_REBOOT; getTime is not overridden in this class.
    super(ChangeType.HOST_REBOOT, time);
    this.hostId = hostId;
    this.hostAlias = hostAlias;
    // Unlike the logical path classes, there is no null check here, so a null alias or id goes
    // straight to addAttribute.
    addAttribute("srcMainDevice", hostAlias, hostId,
            "pathSourceDevice");
  }

  /**
   * Gets the host alias.
   * 
   * @return the host alias
   */
  public String getHostAlias() {
    return this.hostAlias;
  }

  /**
   * Gets the host id.
   * 
   * @return the host id
   */
  public Long getHostId() {
    return this.hostId;
  }
}
