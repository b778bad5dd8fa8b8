package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterObjName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterObject;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * {@code PerfCounterBuilder} retrieves the performance counters of one performance object from Ontap.<br>
 *
 * <h3>Calls</h3><br>
 * &lt;perf-object-counter-list-info&gt; for the given object name<br>
 *
 * <h3>Depends On</h3><br>
 * Optional list of counter names; when given, only those counters are kept.<br>
 *
 * <h3>Updates</h3>
 * For each counter, a {@link ZapiCounterObject}.<br>
 *
 */
public class PerfCounterBuilder extends ZapiIterBase<ZapiCluster> {

  /**
   * The same request is sent for each object name; objectname selects which object's counters come
   * back.
   */
  static final String PERF_OBJECT_COUNTER_LIST_INFO = "perf-object-counter-list-info";

  final ZapiCounterObjName objName;
  /**
   * Counter names to keep. Empty means no filter, so every counter is kept.
   */
  private final Set<String> counters = new HashSet<>();
  private final List<String> labelInfos = new ArrayList<>();

  PerfCounterBuilder(
      final ZapiCluster parent,
      final ZapiClient client,
      final String objectName,
      final String... counters) {
    super(
        parent,
        client,
        RequestBuilder.requestBuilder(PERF_OBJECT_COUNTER_LIST_INFO)
            .addArg("objectname", objectName)
            .elementPath("counter-info"));
    this.objName = parent.newCounterObjName(objectName);
    // Registered on the parent at construction, so the object name is listed even when no counter
    // comes back.
    parent.getCounterObjNames().addUnique(objName);
    this.counters.addAll(Arrays.asList(counters));
  }

  @Override
  protected boolean filterDsee(final DataSourceErrorException dsee) {
    final String errorMessage = dsee.getMessage();
    // Only messages containing the not-found text, in any case, are filtered; every other error is
    // not.
    if (StringUtils.containsIgnoreCase(errorMessage, PerfObjectInstanceBuilder.OBJECT_NOT_FOUND)) {
      return true;
    }
    return false;
  }

  /**
   * Examine one counter-info element from client.
   * All elements of one counter-info are contents of the current _data_ _structure_.
   */
  @Override
  void update() {
    // when element counter-info is complete.
    try {
      final String name = getVal(PerfObjectInstanceBuilder.NAME);
      if (!counters.isEmpty() && !counters.contains(name)) {
        return;
      }

      final ZapiCounterObject counter = objName.newCounterObj();
      counter.setName(name);
      counter.addLabelInfos(labelInfos);

      objName.getCounterObjs().addUnique(counter);
    } finally {
      // Runs on every path, including skipped counters, so labels collected for one counter-info
      // never carry into the next.
      labelInfos.clear();
    }
  }

  @Override
  public void endElement(final String uri, final String localName, final String qName)
      throws SAXException {
    super.endElement(uri, localName, qName);
    if ("label-info".equals(qName)) {
      // Each closing label-info adds one entry, read after the superclass has handled the end tag;
      // update consumes and clears them.
      labelInfos.add(getVal("labels.label-info"));
    }
  }
}
