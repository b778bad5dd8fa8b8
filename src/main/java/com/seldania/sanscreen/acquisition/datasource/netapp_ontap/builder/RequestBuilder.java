package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds an XML request.
 */
public class RequestBuilder
{
  private static final Logger LOG = Logger.getLogger(RequestBuilder.class);

  public static final String NETAPP = "netapp";
  public static final String RESULTS = "results";
  public static final String VERSION = "version";
  public static final String ONE_ZERO = "1.0";
  public static final String TAG = "tag";

  private static final MessageFormat BUILD_REQ_FAILED = new MessageFormat("Failed to build XML request: '{0}'");

  private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

  private static final DocumentBuilderFactory DOC_FACTORY = DocumentBuilderFactory.newInstance();

  public final String zapiName;

  final Document requestDoc;
  private final Map<String, String> args = new LinkedHashMap<>();
  private final List<String> instanceUuids = new ArrayList<>();
  private final Element zapiElt;
  /**
   * Keys are attribute paths without the top node, such as "quota-users.quota-user.quota-user-id".
   * An empty set makes isDesired accept everything.
   */
  private final Set<String> desiredAttrs = new HashSet<>();

  private Element desiredAttrsElt;
  private Element tagElt;
  private Element countersElt;
  private Element instanceUuidsElt;
  private Element queryElt;
  private Element cliArgsElt;
  private String cliArgsKey;

  /**
   * Names the element holding the result rows. It defaults to results, and each desiredAttrs or
   * query call overwrites it with its path's first node.
   */
  private String topEltName;

  private RequestBuilder(String zapiName, Integer maxRecords)
  {
    this.zapiName = zapiName.intern();
    this.topEltName = RESULTS;

    try {
      DocumentBuilder docBuilder;
      // DocumentBuilderFactory is not guaranteed thread-safe, so the shared factory is locked
      // while a builder is made.
      synchronized (DOC_FACTORY) {
        docBuilder = DOC_FACTORY.newDocumentBuilder();
      }
      requestDoc = docBuilder.newDocument();
      requestDoc.setXmlVersion(ONE_ZERO);
      Element rootElt = requestDoc.createElementNS("http://www.soltevo.com/filer/admin", NETAPP);
      rootElt.setAttribute(VERSION, ONE_ZERO);
      requestDoc.appendChild(rootElt);
      zapiElt = requestDoc.createElement(zapiName);
      rootElt.appendChild(zapiElt);

      // max-records is written only when a limit is given. The one-argument factory passes null.
      if (!Objects.isNull(maxRecords)) {
        Element maxRecsElt = requestDoc.createElement("max-records");
        maxRecsElt.setTextContent(String.valueOf(maxRecords));
        zapiElt.appendChild(maxRecsElt);
      }
    } catch (ParserConfigurationException e) {
      // this should not occur, as the factory is configured correctly
      throw new IllegalStateException("DocumentBuilderFactory is not configured correctly.");
    }
  }

  public static RequestBuilder requestBuilder(String zapiName)
  {
    return requestBuilder(zapiName, null);
  }

  public static RequestBuilder requestBuilder(String zapiName, Integer maxRecords)
  {
    return new RequestBuilder(zapiName, maxRecords);
  }

  /**
   * @param nextTag set the pagination tag, null value signifies the beginning
   * @return the builder
   */
  public RequestBuilder nextTag(String nextTag)
  {
    // A null or empty tag leaves the request unchanged, which means the first page. Later tags
    // replace the text of the single tag element.
    if (!StringUtils.isEmpty(nextTag)) {
      if (Objects.isNull(tagElt)) {
        tagElt = requestDoc.createElement(TAG);
        zapiElt.appendChild(tagElt);
      }
      tagElt.setTextContent(nextTag);
    }
    return this;
  }

  /**
   * TODO: auto "de-duping"?
   *
   * @param path  node path to desired attributes
   * @param attrs list of attributes desired in the path
   * @return the builder
   */
  public RequestBuilder desiredAttrs(String path, final String... attrs)
  {
    // Throws when no attributes are given, so desired-attributes never holds an empty path.
    if (attrs.length == 0) {
      throw new IllegalArgumentException("a path with no attributes has no value");
    }
    if (Objects.isNull(desiredAttrsElt)) {
      desiredAttrsElt = requestDoc.createElement("desired-attributes");
      zapiElt.appendChild(desiredAttrsElt);
    }
    Element parent = desiredAttrsElt;
    // StringUtils.split drops empty tokens, so "a..b" gives [a, b]. A path without nodes puts the
    // attributes directly under desired-attributes and leaves topEltName as it was.
    String[] pathNodes = StringUtils.split(path, '.');
    if (pathNodes.length > 0) {
      topEltName = pathNodes[0];

      // start with "desired-attributes"
      // create each of the elements implied by the path
      for (String node : pathNodes) {
        parent = getOrCreateChild(parent, node);
      }
    }

    // Keys drop the first path node. Path "quota.quota-users.quota-user" with attribute
    // "quota-user-id" gives "quota-users.quota-user.quota-user-id", the name QuotaBuilder passes
    // to getVal.
    String pathRoot = pathNodes.length < 2 ? ""
        : StringUtils.join(Arrays.copyOfRange(pathNodes, 1, pathNodes.length), '.');

    // create the elements for each attribute (child of parent)
    for (String attr : attrs) {
      String attrKey = StringUtils.isEmpty(pathRoot) ? attr.intern() : StringUtils.join(pathRoot, '.', attr).intern();
      // A repeated key throws, so each attribute can be desired only once per request.
      if (desiredAttrs.contains(attrKey)) {
        throw new IllegalArgumentException(String.format("attribute %s is already desired", attr));
      }
      desiredAttrs.add(attrKey);
      Element attrElt = requestDoc.createElement(attr);
      parent.appendChild(attrElt);
    }
    return this;
  }

  /**
   * Add a node to the query starting at {@code path}.
   *
   * @param path        path to the new node, where each element in the path (separated by dots)
   *                    represents an XML node, each a child of the previous element
   * @param queryParams query attribute names and values added under the path
   * @return the builder
   */
  public RequestBuilder query(String path, Map<String, String> queryParams)
  {
    // An empty map throws. Parameters are appended in the map's iteration order.
    if (queryParams.size() == 0) {
      // TODO: use for "return default behavior"?
      throw new IllegalArgumentException("a query with no params has no value");
    }
    if (Objects.isNull(queryElt)) {
      queryElt = requestDoc.createElement("query");
      zapiElt.appendChild(queryElt);
    }
    Element parent = queryElt;
    String[] pathNodes = StringUtils.split(path, '.');
    if (pathNodes.length > 0) {
      topEltName = pathNodes[0];

      // start with "query"
      // create each of the elements implied by the path
      for (String node : pathNodes) {
        parent = getOrCreateChild(parent, node);
      }
    }

    // create the elements for each attribute (child of parent)
    for (Map.Entry<String, String> queryParamEntry : queryParams.entrySet()) {
      String attribute = queryParamEntry.getKey();
      String value = queryParamEntry.getValue();

      Element paramElt = requestDoc.createElement(attribute);
      paramElt.setTextContent(value);
      parent.appendChild(paramElt);
    }
    return this;
  }

  /**
   * Register the element name containing the rows desired in the response.
   *
   * @param elementPath the element path in the response containing the rows
   * @return the builder
   */
  public RequestBuilder elementPath(String elementPath)
  {
    this.topEltName = elementPath;
    return this;
  }

  /**
   * Add an argument element.
   *
   * @param arg argument name
   * @param val argument value
   * @return this
   */
  public RequestBuilder addArg(String arg, String val)
  {
    // An empty name or value leaves both args and the request unchanged.
    if (StringUtils.isEmpty(arg)) return this;
    if (StringUtils.isEmpty(val)) return this;
    args.put(arg, val);
    Element argElt = requestDoc.createElement(arg);
    argElt.setTextContent(val);
    zapiElt.appendChild(argElt);
    return this;
  }

  /**
   * @return the arguments added to the request
   */
  public Map<String, String> getArgs()
  {
    return args;
  }

  public RequestBuilder addCliCommand(String cliCommand)
  {
    if (cliArgsElt == null) {
      this.cliArgsElt = requestDoc.createElement("args");
      zapiElt.appendChild(cliArgsElt);
    }

    // Splits on whitespace, and each token becomes one arg element. For example, "volume show
    // -fields size" gives the key "args=volume;show;-fields;size". Tokens from repeated calls
    // accumulate, but the key reflects only the last call.
    String[] tokens = StringUtils.split(cliCommand);
    for (String token : tokens) {
      Element argElt = requestDoc.createElement("arg");
      argElt.setTextContent(token);
      cliArgsElt.appendChild(argElt);
    }

    this.cliArgsKey = "args=" + StringUtils.join(tokens, ';');
    return this;
  }

  /**
   * @return the CLI command added to the request (null for non-CLI)
   */
  public String getCliArgsKey()
  {
    return cliArgsKey;
  }

  /**
   * @return the instance uuids added to the request
   */
  public List<String> getInstanceUuids()
  {
    return instanceUuids;
  }

  public String getQueryString()
  {
    // Returns an empty string both when there is no query and when serialization fails.
    if (queryElt == null) return "";

    TransformerFactory transFactory = TransformerFactory.newInstance();
    try {
      Transformer transformer = transFactory.newTransformer();
      StringWriter stringWriter = new StringWriter();
      // Leaves out the XML declaration so only the query fragment is returned.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(queryElt), new StreamResult(stringWriter));

      return stringWriter.toString();
    } catch (TransformerException e) {
      LOG.error("Failed to build query string: " + e.getMessage(), e);
      return "";
    }
  }

  /**
   * Build the complete request.
   *
   * @return the request string
   */
  public String build()
  {
    // Normalizing merges adjacent text nodes before serialization.
    requestDoc.normalizeDocument();
    try { // write the request to a string
      Transformer transformer;
      // TransformerFactory is not guaranteed thread-safe, so the shared factory is locked while a
      // transformer is made.
      synchronized (TRANSFORMER_FACTORY) {
        transformer = TRANSFORMER_FACTORY.newTransformer();
      }
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // This output property sets the indent width to two spaces.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      DOMSource domSource = new DOMSource(requestDoc);
      StringWriter outputWriter = new StringWriter();
      StreamResult streamResult = new StreamResult(outputWriter);
      transformer.transform(domSource, streamResult);
      return outputWriter.toString();
    } catch (TransformerException e) {
      // A serialization failure becomes an unchecked exception that carries the transformer's
      // message.
      throw new IllegalArgumentException(BUILD_REQ_FAILED.format(e.getMessage()), e);
    }
  }

  /**
   * @param parent    the parent element
   * @param childName the child element name
   * @return the child element with given name, creating if necessary
   */
  private Element getOrCreateChild(Element parent, String childName)
  {
    // Matches direct children by node name and reuses the first match, so paths sharing a prefix
    // share its elements.
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (StringUtils.equals(childName, child.getNodeName())) {
        return (Element) child;
      }
    }
    Element childElt = requestDoc.createElement(childName);
    parent.appendChild(childElt);
    return childElt;
  }

  public boolean isDesired(String attr)
  {
    // An empty set means desiredAttrs was never called, so every attribute is accepted. The two
    // CLI output names are always accepted.
    return
        desiredAttrs.isEmpty() || desiredAttrs.contains(attr) ||
            "cli-output".equals(attr) || "cli-result-value".equals(attr);
  }

  public String getTopEltName()
  {
    return topEltName;
  }

  public RequestBuilder addCounters(String[] counters)
  {
    if (Objects.isNull(countersElt)) {
      countersElt = requestDoc.createElement("counters");
      zapiElt.appendChild(countersElt);
    }
    for (String counter : counters) {
      Element counterElt = requestDoc.createElement("counter");
      counterElt.setTextContent(counter);
      countersElt.appendChild(counterElt);
    }
    return this;
  }

  public RequestBuilder addInstanceUuids(List<String> instanceUuids)
  {
    // Sorts the caller's list in place, so an unmodifiable list throws. Ids from separate calls
    // are each sorted only within their own call.
    Collections.sort(instanceUuids);
    this.instanceUuids.addAll(instanceUuids);
    if (Objects.isNull(instanceUuidsElt)) {
      instanceUuidsElt = requestDoc.createElement("instance-uuids");
      zapiElt.appendChild(instanceUuidsElt);
    }
    for (String uuid : instanceUuids) {
      Element instElt = requestDoc.createElement("instance-uuid");
      instElt.setTextContent(uuid);
      instanceUuidsElt.appendChild(instElt);
    }
    return this;
  }

  public RequestBuilder expandTrue(ZapiCluster cluster)
  {
    // expand is sent only to clusters at 9.1 or later. Otherwise the request is left unchanged.
    if (cluster.atLeast("9.1")) {
      Element expandElt = requestDoc.createElement("expand");
      expandElt.setTextContent(String.valueOf(true));
      zapiElt.appendChild(expandElt);
    }

    return this;
  }
}
