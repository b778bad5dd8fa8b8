/*
 * Passes the context's cluster and client to QtreeBuilder without giving it a request of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class QtreeStateIntegrationBuilder extends QtreeBuilder
{
  public QtreeStateIntegrationBuilder(PerfContext context)
  {
    super(context.cluster, context.client);
  }
}
