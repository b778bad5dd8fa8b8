/*
 * Detects changes between successive XML documents by parsing each one with SAX and feeding
 * attribute values into two CRC32 checksums. The full checksum covers every attribute value of
 * non-ignored elements, while the static checksum leaves out attributes configured as dynamic for
 * their element name. compareAndKeepOdata compares both checksums against those kept from the
 * previous call and stores the new ones, so each result depends on the order of earlier calls.
 */
package com.seldania.sanscreen.acquisition.datasource;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps CRC32 data for Odata full and static content and detects any changes, returns status of the last XML status.
 */
public class OdataChangeKeeper
{

  private long lastStaticCRC32 = 0;
  private long lastFullCRC32 = 0;
  private String lastOdataFileName = null;

  /**
   * Defaults are empty so the handler works before any setter runs; the setters replace these
   * references with the caller's collections.
   */
  private Set<String> ignoredElementNames = Collections.emptySet();
  private Map<String, Set<String>> elementNameToDynamicAttributes = Collections.emptyMap();

  public String getLastOdataFileName()
  {
    return lastOdataFileName;
  }

  public void setLastOdataFileName(String lastOdataFileName)
  {
    this.lastOdataFileName = lastOdataFileName;
  }

  public void setIgnoredElementNames(Set<String> ignoredElementNames)
  {
    this.ignoredElementNames = ignoredElementNames;
  }

  public void setElementNameToDynamicAttributes(Map<String, Set<String>> elementNameToDynamicAttributes)
  {
    this.elementNameToDynamicAttributes = elementNameToDynamicAttributes;
  }

  public OdataChangeStatus compareAndKeepOdata(InputStream OdataFile)
  {
    try
    {
      SAXParserFactory saxFactory = SAXParserFactory.newInstance();
      // No external entities or DTDs are loaded
      saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = saxFactory.newSAXParser();

      final OdataChangeKeeper.OdataChangeHandler odataChangeDetector = new OdataChangeKeeper.OdataChangeHandler(ignoredElementNames, elementNameToDynamicAttributes);
      saxParser.parse(OdataFile, odataChangeDetector);

      long newStaticCRC32 = odataChangeDetector.staticCRC32.getValue();
      long newFullCRC32 = odataChangeDetector.fullCRC32.getValue();

      // Both stored values start at 0, so a first document with no hashed attribute values reports
      // NO_CHANGE.
      if(lastFullCRC32 == newFullCRC32)
        return OdataChangeStatus.NO_CHANGE;

      // The full checksum is stored before the static comparison, so a later document equal to
      // this one reports NO_CHANGE rather than DYNAMIC_CHANGE.
      lastFullCRC32 = newFullCRC32;
      if(lastStaticCRC32 == newStaticCRC32)
        return OdataChangeStatus.DYNAMIC_CHANGE;

      lastStaticCRC32 = newStaticCRC32;
      return OdataChangeStatus.STATIC_CHANGE;

    }
    catch(Exception saxe)
    {
      // Any failure while configuring, parsing or reading maps to ERROR, and the stored checksums
      // keep their previous values because they are only updated after a successful parse.
      return OdataChangeStatus.ERROR;
    }
  }

  private static class OdataChangeHandler extends DefaultHandler
  {
    private final CRC32 staticCRC32 = new CRC32();
    private final CRC32 fullCRC32 = new CRC32();
    private final Set<String> ignoredElementNames;
    private final Map<String, Set<String>> elementNameToDynamicAttributes;

    private OdataChangeHandler(Set<String> ignoredElementNames, final Map<String, Set<String>> elementNameToDynamicAttributes)
    {
      this.ignoredElementNames = ignoredElementNames;
      this.elementNameToDynamicAttributes = elementNameToDynamicAttributes;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {

      // Only this element's own attributes are skipped; its child elements receive their own
      // startElement calls and are still hashed.
      if(ignoredElementNames.contains(qName))
      {
        return;
      }

      // A null result means the element has no dynamic attributes, so all of its values go into
      // both checksums.
      Set<String> dynamicAttributes = elementNameToDynamicAttributes.get(qName);

      int attributeCount = attributes.getLength();
      for(int i = 0; i < attributeCount; i++)
      {
        String name = attributes.getQName(i);
        String value = attributes.getValue(i);
        if(name != null && value != null)
        {
          // Only attribute values are hashed, encoded with the platform default charset; element
          // names, attribute names and text content do not affect either checksum.
          byte[] valueBytes = value.getBytes();

          fullCRC32.update(valueBytes);
          if(dynamicAttributes == null || ! dynamicAttributes.contains(name))
          {
            staticCRC32.update(valueBytes);
          }
        }

      }
    }
  }
}
