/*
 * Value object recording the task, depended id, action position and time at which an inventory
 * object appears, with equality and hashing over all four fields so it can serve as a map key.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;
import java.util.Date;

/**
 * Inventory context where the task object appear.
 *
 */
public class InventoryContext implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long taskId;
  private Long dependedId;
  private int actionOrder;
  private long time;

  public InventoryContext(Long taskId, Long dependedId, int actionOrder, long time) {
    this.taskId = taskId;
    this.dependedId = dependedId;
    this.actionOrder = actionOrder;
    this.time = time;
  }

  public Long getTaskId() {
    return taskId;
  }

  public int getActionOrder() {
    return actionOrder;
  }

  public long getTime() {
    return time;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InventoryContext)) return false;

    InventoryContext inventoryContext = (InventoryContext) o;

    if (actionOrder != inventoryContext.actionOrder) return false;
    if (time != inventoryContext.time) return false;
    // dependedId and taskId are dereferenced directly, so both must be non-null for equals and
    // hashCode.
    if (!dependedId.equals(inventoryContext.dependedId)) return false;
    return taskId.equals(inventoryContext.taskId);
  }

  @Override
  public int hashCode() {
    int result = taskId.hashCode();
    result = 29 * result + dependedId.hashCode();
    result = 29 * result + actionOrder;
    // Folds the 64-bit time into 32 bits by XORing its high and low halves, the same way
    // Long.hashCode does.
    result = 29 * result + (int) (time ^ (time >>> 32));
    return result;
  }

  public String toString() {
    // Shows time both as raw milliseconds and as a Date printed in the default time zone.
    return "InventoryContext{taskId=" + taskId + ", dependedId=" + dependedId + ", actionOrder=" + actionOrder + ", time=" + time
        + "  " + new Date(time) + "}";
  }
}
