/*
 * Configures the inherited qtree handling with a qtree-list-iter request, paged by the client's
 * iterator record limit, that asks only for the qtree-info fields listed below.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class QtreeStateBuilder extends QtreeBuilder
{
  static final String QTREE_CAPACITY_BIULDER = "QtreeStateBuilder";

  public QtreeStateBuilder(PerfContext context)
  {
    // Because the path is the single node qtree-info, the request builder also takes it as the
    // element holding each response row.
    super(context.cluster, context.client,
        RequestBuilder.requestBuilder("qtree-list-iter", context.client.getIteratorMaxRecords()).desiredAttrs("qtree-info",
            "export-policy", "id", "is-export-policy-inherited", "qtree", "security-style",
            "status", "oplocks", "volume", "vserver")
    );
  }
}
