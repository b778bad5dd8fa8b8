/*
 * Writes SNMP query results as indented XML while recording, and in simulation loads such XML back
 * into in-memory lookups that answer later queries. All output goes through writeString, so
 * startRecording must come first, and stopRecording closes the root and the writer.
 * startSimulation streams the file with StAX and hands each table or record element to parseTable
 * or parseRecord, which descend through parseOids and parseKeyValuePairs. Column OID arrays are
 * sorted on load, and readRecord and readTable sort the query's array too, so they can match by
 * exact key, by superset, or for tables by the largest overlap. The two maps hold the loaded state
 * and are emptied on each simulation start.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.common.ArrayComparator;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jgroups.util.Base64;

/**
 * Records and simulates object identifiers and their values. This class is not
 * thread-safe.
 */
public class SnmpRecording {
  private static final Logger logger = Logger.getLogger(SnmpRecording.class);
  /**
   * Lets String arrays serve as TreeMap keys. Both maps order and match keys through it, so
   * queries must be sorted the same way the loader sorts stored keys.
   */
  private static final ArrayComparator<String> STRING_ARRAY_COMPARATOR = new ArrayComparator<String>();

  /**
   * Target of all XML output, and null means not recording. Every write path dereferences it, so
   * writes are valid only between startRecording and stopRecording.
   */
  private DSFileWriter recordingXML = null;
  /**
   * Standalone records loaded from a simulation file, keyed by their sorted column OIDs. A later
   * record with the same columns replaces an earlier one.
   */
  private final Map<String[], SnmpRecord> recordByOIDs = new TreeMap<String[], SnmpRecord>(STRING_ARRAY_COMPARATOR);
  /**
   * Two-level index of loaded tables, from table OID to sorted column OIDs to table, so one table
   * OID can hold several column selections.
   */
  private final Map<String, Map<String[], SnmpTable>> tableByNameAndOIDs = new TreeMap<String, Map<String[], SnmpTable>>();
  /**
   * Set true as soon as startSimulation begins, before the file is parsed.
   */
  private boolean simulating = false;

  /**
   * Enables recording
   * 
   * @param outXML
   *          The data source's output stream
   * @throws IOException
   */
  public void startRecording(DSFileWriter outXML) throws IOException {
    // The writer is stored first because writeString writes through this field. The XML
    // declaration and the opening root tag go out at depth zero.
    recordingXML = outXML;
    writeString(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    writeString(0, "<root>");
  }

  /**
   * Disables recording
   */
  public void stopRecording() {
    // The closing tag is written before the close so the file ends with a balanced root. The field
    // is cleared only after a successful close, and any IOException is swallowed, leaving the
    // field as it was.
    if (recordingXML != null) {
      try {
        writeString(0, "</root>");
        recordingXML.close();
        recordingXML = null;
      }
      catch (IOException e) {
        // Ignore
      }
    }
  }

  public boolean isRecording() {
    return recordingXML != null;
  }

  public boolean isSimulating() {
    return simulating;
  }

  public void write(SnmpRecord record) throws IOException {
    // Top-level records sit one tab inside root.
    write(1, record);
  }

  public void write(SnmpTable table) throws IOException {
    // Table layout is the table OID as oid text, then its column OIDs, then each row as a record
    // nested two tabs deep.
    writeString(1, "<table>");
    writeString(2, "<oid>" + table.getTableName() + "</oid>");
    writeOids(2, table.getColumnNames());
    List<SnmpRecord> records = table.getTable();
    for (SnmpRecord snmpRecord : records) {
      write(2, snmpRecord);
    }
    writeString(1, "</table>");
  }

  private void writeString(int tabs, String line) throws IOException {
    // One tab per nesting level. The parser ignores this whitespace.
    for (int i = 0; i < tabs; ++i) {
      recordingXML.write("\t");
    }
    recordingXML.write(line);
    recordingXML.write("\n");
  }

  private void write(int tabs, SnmpRecord record) throws IOException {
    writeString(tabs, "<record>");
    // A null column array writes an empty oids element, which the loader reads back as an empty
    // array, not null.
    writeOids(tabs + 1, record.getColumnNames());
    writeStringMap(tabs + 1, record.getRecord(), "records", "oid");
    // Null maps write empty elements. On load, empty records become an empty map and empty indices
    // are left unset, so they come back null.
    writeStringMap(tabs + 1, record.getIndices(), "indices", "oid");
    writeString(tabs, "</record>");
  }

  private void writeOids(int tabs, String[] oids) throws IOException {
    if (oids == null) {
      writeString(tabs, "<oids/>");
    }
    else {
      writeString(tabs, "<oids>");
      for (String oid : oids) {
        writeString(tabs + 1, "<value oid=\"" + oid + "\"/>");
      }
      writeString(tabs, "</oids>");
    }
  }

  private void writeStringMap(int tabs, Map<String, String> map, String mapName, String keyName) throws IOException {
    if (map == null) {
      writeString(tabs, "<" + mapName + "/>");
    }
    else {
      writeString(tabs, "<" + mapName + ">");
      // The loop runs exactly size() times over the entry iterator.
      final int mapsize = map.size();
      Iterator<Map.Entry<String, String>> entryIterator = map.entrySet().iterator();
      for (int i = 0; i < mapsize; ++i) {
        final Map.Entry<String, String> entry = entryIterator.next();
        final String key = entry.getKey();
        final String value = entry.getValue();
        // Each value is written twice. base64 holds the Java-serialized string that the loader
        // decodes, and ascii is a readable copy the loader ignores. The key goes into the
        // attribute as is.
        writeString(tabs + 1, "<value " + keyName + "=\"" + key + "\" base64=\"" + Base64.encodeObject(value) + "\" ascii=\"" + encodeAscii(value) + "\" />");
      }
      writeString(tabs, "</" + mapName + ">");
    }
  }

  /**
   * Characters kept by encodeAscii, indexed by char code, covering codes below 128 only.
   */
  private final static boolean[] ASCII_SAFE_CHARS = new boolean[128];

  static {
    // Tab and the printable range from space through tilde are allowed, then the four
    // XML-significant characters are turned back off, so ascii text needs no escaping inside the
    // attribute.
    ASCII_SAFE_CHARS['\t'] = true;
    for (int i = ' '; i <= '~'; ++i) {
      ASCII_SAFE_CHARS[i] = true;
    }
    ASCII_SAFE_CHARS['"'] = false;
    ASCII_SAFE_CHARS['<'] = false;
    ASCII_SAFE_CHARS['>'] = false;
    ASCII_SAFE_CHARS['&'] = false;
  }

  private static boolean isAsciiSafeChar(char ch) {
    // The bound check comes first so codes of 128 and above never index past the table, and they
    // count as unsafe.
    return (ch < ASCII_SAFE_CHARS.length && ASCII_SAFE_CHARS[ch]);
  }

  /**
   * Keeps only ASCII-safe characters, e.g. alphanumerics, special characters (!, @, $, %, # etc.) and
   * space. Excludes control characters (CR, LF ...), non-ASCII characters (é, © ...), and XML and HTML
   * special characters (", <, >, &). Each excluded character is substituted with '?'.
   */
  private static String encodeAscii(String value) {
    // encodeAscii("a<b\n") walks four characters and yields "a?b?", since < and the line feed are
    // unsafe. The output length always equals the input length.
    int len = value.length();
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; ++i) {
      char ch = value.charAt(i);
      sb.append(isAsciiSafeChar(ch)?ch:'?');
    }
    return sb.toString();
  }
  
  private void addTable(SnmpTable table) {
    // The inner map is created the first time a table OID is seen. A table with the same OID and
    // the same sorted columns as an earlier one replaces it.
    String tableOid = table.getTableName();

    Map<String[], SnmpTable> mapOidsToTable = tableByNameAndOIDs.get(tableOid);
    if (mapOidsToTable == null) {
      mapOidsToTable = new TreeMap<String[], SnmpTable>(STRING_ARRAY_COMPARATOR);
      tableByNameAndOIDs.put(tableOid, mapOidsToTable);
    }

    mapOidsToTable.put(table.getColumnNames(), table);
  }
  
  /**
   * Enables simulating
   * 
   * @param inputStream
   *          The data source's input stream
   * @throws DataSourceErrorException 
   */
  public void startSimulation(InputStream inputStream) throws DataSourceErrorException {
    // Previously loaded data is dropped so lookups reflect only the given stream.
    recordByOIDs.clear();
    tableByNameAndOIDs.clear();
    simulating = true;
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // The simulation file needs neither a DTD nor external entities
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLStreamReader reader;
    try {
      reader = factory.createXMLStreamReader(inputStream);
      boolean hasRootElement = false;
      // This loop reacts only to start tags. parseTable and parseRecord consume everything up to
      // their own end tags, so their children are not seen here, but children of an unknown
      // element are still visited and handled by name.
      while (reader.hasNext()) {
        final int event = reader.next();
        switch (event) {
          case XMLStreamConstants.START_ELEMENT: {
            final String elementName = reader.getLocalName();
            if ("table".equals(elementName)) {
              final SnmpTable table = parseTable(reader);
              addTable(table);
              continue;
            }
            if ("record".equals(elementName)) {
              final SnmpRecord record = parseRecord(reader, null);
              recordByOIDs.put(record.getColumnNames(), record);
              continue;
            }
            if ("root".equals(elementName)) {
              // The root tag only has to appear somewhere; its position is not checked.
              hasRootElement = true;
              continue;
            }
            logger.warn("Skipping unknown element \"" + elementName + "\" in simulation file");
            continue;
          }
        }
      }
      if (!hasRootElement) {
        // A stream that parses but has no root element is reported as having no data.
        throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, "No data found", null);
      }
      return;
    }
    catch (XMLStreamException e) {
      // StAX failures become inconsistent-data errors that carry the parser message.
      throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
          "Failed to parse simulation file", e.getMessage(), e);
    }
  }

  /**
   * Reads from just after a table start tag up to its end tag. The table OID is gathered from
   * character events between the oid tags, and rows are parsed with the table's columns, so every
   * row must use the same columns. If the stream ends first, an exception is thrown.
   */
  private static SnmpTable parseTable(XMLStreamReader reader) throws XMLStreamException, DataSourceErrorException {
    String tableOid = null;
    String[] columnOids = null;
    final StringBuilder text = new StringBuilder();
    final List<SnmpRecord> records = new ArrayList<SnmpRecord>();
    while (reader.hasNext()) {
      final int event = reader.next();
      switch (event) {
        case XMLStreamConstants.START_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("oid".equals(elementName)) {
            // Starts a fresh buffer so whitespace seen since the last element does not end up in
            // the table OID.
            clear(text);
            continue;
          }
          if ("record".equals(elementName)) {
            // Rows need the column set up front, so the oids element must come before the first
            // record.
            if (columnOids == null) {
              String message = "Failed to parse simulation file: Missing table oids";
              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
                  "Failed to parse simulation file: Missing table oids", message);
            }
            records.add(parseRecord(reader, columnOids));
            continue;
          }
          if ("oids".equals(elementName)) {
            columnOids = parseOids(reader);
            continue;
          }
          logger.warn("Skipping unknown element \"" + elementName + "\" in simulation file");
          continue;
        }
        case XMLStreamConstants.CDATA:
        case XMLStreamConstants.CHARACTERS: {
          // Text that arrives in several chunks is joined with each chunk trimmed.
          text.append(reader.getText().trim());
          continue;
        }
        case XMLStreamConstants.END_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("oid".equals(elementName)) {
            tableOid = text.toString();
            continue;
          }
          if ("table".equals(elementName)) {
            // A table needs a non-empty OID and a column list. An empty oids element passes, since
            // it yields an empty array rather than null.
            if (StringUtils.isEmpty(tableOid) || columnOids == null) {
              String message = "Failed to parse simulation file: Invalid table definition";
              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
                  "Failed to parse simulation file: Invalid table definition", message);
            }
            return new SnmpTable(tableOid, columnOids, records);
          }
          continue;
        }
      }
    }
    String message = "Failed to parse simulation file: Malformed <table> element";
    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
        "Failed to parse simulation file: Malformed <table> element", message);
  }

  /**
   * Collects the oid attributes of value children until the closing oids tag, skipping missing or
   * empty ones, and returns them sorted. Sorting makes the stored key independent of document
   * order: values c, a, b give [a, b, c], which matches a query for {b, a, c} once that query is
   * sorted too. Interning lets repeated OIDs share one instance.
   */
  private static String[] parseOids(XMLStreamReader reader) throws XMLStreamException, DataSourceErrorException {
    final List<String> columnOidList = new ArrayList<String>();
    while (reader.hasNext()) {
      final int event = reader.next();
      switch (event) {
        case XMLStreamConstants.START_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("value".equals(elementName)) {
            final String oid = reader.getAttributeValue(null, "oid");
            if (StringUtils.isNotEmpty(oid)) {
              columnOidList.add(oid.intern());
            }
            continue;
          }
          logger.warn("Skipping unknown element \"" + elementName + "\" in simulation file");
          continue;
        }
        case XMLStreamConstants.END_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("oids".equals(elementName)) {
            final String[] columnOids = new String[columnOidList.size()];
            columnOidList.toArray(columnOids);
            Arrays.sort(columnOids);
            return columnOids;
          }
          continue;
        }
      }
    }
    String message = "Failed to parse simulation file: Malformed <oids> element";
    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
        "Failed to parse simulation file: Malformed <oids> element", message);
  }

  /**
   * Reads one record's children up to its end tag. Column OIDs come from the record's own oids
   * element or from the enclosing table, and if both exist they must be equal. A record with no
   * column list from either source is rejected.
   */
  private static SnmpRecord parseRecord(XMLStreamReader reader, String[] columnOids) throws XMLStreamException, DataSourceErrorException {
    final Map<String, String> records = new HashMap<String, String>(columnOids != null ? columnOids.length : 8);
    // Insertion order keeps the indices in document order.
    final Map<String, String> indices = new LinkedHashMap<String, String>(4);
    while (reader.hasNext()) {
      final int event = reader.next();
      switch (event) {
        case XMLStreamConstants.START_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("oids".equals(elementName)) {
            final String[] newColumnOids = parseOids(reader);
            if (columnOids == null) {
              columnOids = newColumnOids;
            }
            else if (!Arrays.deepEquals(newColumnOids, columnOids)) {
              String message = "Column OIDs mismatch: " + Arrays.toString(newColumnOids) + " != " + Arrays.toString(columnOids);
              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
            }
            continue;
          }
          if ("records".equals(elementName)) {
            parseKeyValuePairs(reader, elementName, records);
            continue;
          }
          if ("indices".equals(elementName)) {
            parseKeyValuePairs(reader, elementName, indices);
            continue;
          }
          logger.warn("Skipping unknown element \"" + elementName + "\" in simulation file");
          continue;
        }
        case XMLStreamConstants.END_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("record".equals(elementName)) {
            if (columnOids == null) {
              String message = "Failed to parse simulation file: Missing oids in record";
              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
                  "Failed to parse simulation file: Missing oids in record", message);
            }
            final SnmpRecord record = new SnmpRecord(columnOids, records);
            // An empty indices map is not attached, so such a record reports null indices.
            if (!indices.isEmpty()) {
              record.setIndices(indices);
            }
            return record;
          }
          continue;
        }
      }
    }
    String message = "Failed to parse simulation file: Malformed <record> element";
    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, 
        "Failed to parse simulation file: Malformed <record> element", message);
  }

  /**
   * Fills the map from value children until the parent's end tag. Any other child element is an
   * error here, whereas the other parsers only warn. Clearing first means a repeated records or
   * indices element replaces earlier entries, and duplicate oids keep the last value.
   */
  private static void parseKeyValuePairs(XMLStreamReader reader, String parentElementName, Map<String, String> keyValuePairs) throws XMLStreamException, DataSourceErrorException {
    keyValuePairs.clear();
    while (reader.hasNext()) {
      final int event = reader.next();
      switch (event) {
        case XMLStreamConstants.START_ELEMENT: {
          final String elementName = reader.getLocalName();
          if ("value".equals(elementName)) {
            final String oid = reader.getAttributeValue(null, "oid").intern();
            // Only base64 is read. The ascii attribute is not used on load.
            final String base64 = reader.getAttributeValue(null, "base64");
            try {
              final String value = decodeString(base64);
              keyValuePairs.put(oid, value);
            }
            catch (IOException | ClassNotFoundException ex) {
              String message = "Failed to decode base64 object for element " + elementName + " with oid " + oid + " and base64 value " + base64;
              throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                  message, message);
            }
            continue;
          }
          String message = "Failed to parse values: Unexpected element " + elementName;
          throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
        }
        case XMLStreamConstants.END_ELEMENT: {
          final String elementName = reader.getLocalName();
          if (parentElementName.equals(elementName)) {
            return;
          }
          continue;
        }
      }
    }
    String message = "Failed to parse simulation file: Malformed " + parentElementName;
    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
  }

  /**
   * Base64-decodes the attribute into Java serialization bytes and reads a single object as a
   * String. resolveClass rejects any class other than java.lang.String, and resolveProxyClass
   * rejects every proxy, both with InvalidClassException, which parseKeyValuePairs turns into an
   * inconsistent-data error.
   */
  private static String decodeString(String base64) throws IOException, ClassNotFoundException {
    final byte[] bytes = Base64.decode(base64);
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!String.class.getName().equals(desc.getName())) {
          throw new InvalidClassException(desc.getName(), "Unexpected class in recorded value");
        }
        return super.resolveClass(desc);
      }

      @Override
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("Unexpected proxy class in recorded value");
      }
    }) {
      return (String) in.readObject();
    }
  }

  private static void clear(StringBuilder buf) {
    if (buf.length() > 0) {
      buf.delete(0, buf.length());
    }
  }

  /**
   * Sorts the caller's array in place, then tries an exact key match. Failing that, it returns the
   * first stored record, in comparator order, whose columns contain every requested OID. For
   * example, with stored [a, b, c], a request for {c, a} sorts to [a, c] and matches through
   * containsAll. If no stored record qualifies, the no-such-object error is thrown.
   */
  public SnmpRecord readRecord(String[] oids) throws DataSourceErrorException {
    Arrays.sort(oids);
    SnmpRecord record = recordByOIDs.get(oids);
    if (record == null) {
      for (Map.Entry<String[], SnmpRecord> entry : recordByOIDs.entrySet()) {
        if (containsAll(entry.getKey(), oids)) {
          return entry.getValue();
        }
      }
      throw createNoSuchObjectException(oids);
    }
    return record;
  }

  /**
   * An unknown table OID throws an internal error before the array is sorted. Otherwise the column
   * set is resolved in three steps: exact sorted match, then the first stored set containing all
   * requested columns, then the set sharing the most columns. Requested [a, b, x] against stored
   * [a, b, c] and [a, d] picks [a, b, c] with a count of 2. Ties keep the earlier entry because
   * the test is strictly greater, and zero overlap everywhere throws the no-such-object error.
   */
  public SnmpTable readTable(String tableOID, String[] columnOIDs) throws DataSourceErrorException {
    Map<String[], SnmpTable> map = tableByNameAndOIDs.get(tableOID);
    if (map == null) {
      throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null, "Failed to read table from simulation file");
    }
    Arrays.sort(columnOIDs);
    SnmpTable table = map.get(columnOIDs);
    if (table == null) {
      for (Map.Entry<String[], SnmpTable> entry : map.entrySet()) {
        if (containsAll(entry.getKey(), columnOIDs)) {
          return entry.getValue();
        }
      }
      int bestMatchCount = 0;
      SnmpTable bestMatchTable = null;
      for (Map.Entry<String[], SnmpTable> entry : map.entrySet()) {
        String[] existingColumnOIDs = entry.getKey();
        int matchCount = countCommonElements(columnOIDs, existingColumnOIDs);
        if (matchCount > bestMatchCount) {
          bestMatchCount = matchCount;
          bestMatchTable = entry.getValue();
        }
      }
      if (bestMatchTable != null) {
        return bestMatchTable;
      }
      throw createNoSuchObjectException(columnOIDs);
    }
    return table;
  }
  
  private static SnmpDataSourceErrorException createNoSuchObjectException(String[] oids) {
    SnmpDataSourceErrorException e = new SnmpDataSourceErrorException(
        "SNMP error: Unexpected OID. There is no such object matching OIDs: " + Arrays.toString(oids));
    e.setErrorCode(20);  // Returned when non-existent OIDs are requested
    return e;
  }

  /**
   * Tests whether target appears in source as an ordered subsequence, searching for each element
   * only after the previous match, which for sorted arrays is a subset test. With source [a, b, c,
   * d] and target [b, d], b is found at 1 and d at 3 searching from 2, so the result is true. The
   * length check stops early when fewer source elements remain than targets, and an empty target
   * returns true.
   */
  static boolean containsAll(final Object[] source, final Object[] target) {
    int sourceIndex = 0;
    for (int targetIndex = 0; targetIndex < target.length; ++targetIndex) {
      if (source.length - sourceIndex < target.length - targetIndex) {
        return false;
      }
      int index = ArrayUtils.indexOf(source, target[targetIndex], sourceIndex);
      if (index < 0) {
        return false;
      }
      sourceIndex = index + 1;
    }
    return true;
  }

  /**
   * Merge walk over two ascending arrays that counts equal pairs and otherwise advances the
   * smaller side. For [a, c, e] and [b, c, e]: a<b, then b<c, then c=c gives 1, then e=e gives 2.
   * A null array gives 0, and the count is only meaningful for sorted input.
   */
  static <T extends Comparable<? super T>> int countCommonElements(final T[] first, final T[] second) {
    int count = 0;
    if (first != null && second != null) {
      int firstIndex = 0;
      int secondIndex = 0;

      while (firstIndex < first.length && secondIndex < second.length) {
        int cmp = first[firstIndex].compareTo(second[secondIndex]);
        if (cmp == 0) {
          count++;
          firstIndex++;
          secondIndex++;
        } else if (cmp < 0) {
          firstIndex++;
        } else {
          secondIndex++;
        }
      }
    }
    return count;
  }

  /**
   * Prints each argument's base64 and ascii forms in the same attribute layout the recorder writes
   * for a value element.
   */
  public static void main(String[] args) throws IOException {
    for (String arg : args) {
      System.out.println("base64=\"" + Base64.encodeObject(arg) + "\" ascii=\"" + encodeAscii(arg) + "\"");
    }
  }
}
