/*
 * An EventBase subclass with no fields, built only through its no-argument constructor.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.eventbus.events.EventBase;

public class QueryIndexedEvent extends EventBase {

  public QueryIndexedEvent() {
    // nothing to do
  }
}
