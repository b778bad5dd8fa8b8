/*
 * An event object that hands its publish timestamp to EventBase and takes a sequence number from
 * the shared EventCounter when built; getId joins the class simple name and that number, for
 * example RuleEngineCompletedEvent-7.
 */
package com.soltevo.oci.server.eventbus.event;

import com.soltevo.oci.eventbus.events.EventBase;
import com.soltevo.oci.server.eventbus.event.shared.AnnotationEvent;
import com.soltevo.oci.server.eventbus.event.shared.EventCounter;

public class RuleEngineCompletedEvent extends EventBase implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final long eventNumber;

  /**
   * Not support default event
   */
  private RuleEngineCompletedEvent() {
    // -1 lies outside the counter's range, which starts at 1, so it never matches a
    // counter-assigned number.
    this.eventNumber = -1L;
  }

  /**
   * Instantiate a {@code RuleEngineCompletedEvent}.
   *
   * @param timestamp at which this event was published.
   */
  public RuleEngineCompletedEvent(long timestamp) {
    super(timestamp);
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public long getEventNumber() {
    return eventNumber;
  }

  public String getId() {
    return RuleEngineCompletedEvent.class.getSimpleName() + "-" + eventNumber;
  }
}
