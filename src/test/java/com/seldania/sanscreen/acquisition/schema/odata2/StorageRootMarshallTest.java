/*
 * Builds small storage odata trees through RootFactory, marshalls each into a string and parses
 * that back with the JDK DOM parser. A malformed document therefore fails the parse before any
 * assertion runs. The assertions check where the model's values land: the data source name in
 * Info, the tag key, the storage name as IP, the volume capacity in MB, and a disk key with markup
 * characters kept intact in a DiskRef.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import com.seldania.util.Capacity;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class StorageRootMarshallTest {

    @Test
    public void marshallsTheStorageOdataAsWellFormedXml() throws Exception {
        StorageRoot root = new RootFactory("xtremio1").createStorageRoot(42L, "Storage");
        root.getTags().add(root.getTags().createAnnotationTag("Tier", "Gold"));
        Storage storage = root.createStorage("array1");
        root.getStorages().add(storage);
        StoragePool pool = storage.createThinProvisionedStoragePool("pool1");
        // The pool gets 1024 units of MB_1024; the volume below gets 100, which the marshalled
        // CapacityMB attribute shows as 100.
        pool.getCapacity().setTotalAllocated(Capacity.create(1024, Capacity.Unit.MB_1024));
        storage.getStoragePools().add(pool);
        Volume volume = storage.createVolume("vol1", pool);
        volume.getCapacity().setCapacity(Capacity.create(100, Capacity.Unit.MB_1024));
        storage.getVolumes().add(volume);

        StringWriter out = new StringWriter();
        root.marshall(out);

        // Parsing is the well-formedness check; any unescaped markup or unclosed element throws
        // here.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(out.toString())));
        Element rootElement = doc.getDocumentElement();
        assertEquals("root", rootElement.getNodeName());
        assertEquals("xtremio1", ((Element) rootElement.getElementsByTagName("Info").item(0)).getAttribute("DataSourceName"));
        assertEquals("Tier", ((Element) rootElement.getElementsByTagName("TagKey").item(0)).getAttribute("Key"));
        Element storageElement = (Element) rootElement.getElementsByTagName("Storage").item(0);
        assertEquals("array1", storageElement.getAttribute("IP"));
        assertEquals(1, storageElement.getElementsByTagName("Volume").getLength());
        assertEquals("100", ((Element) storageElement.getElementsByTagName("Volume").item(0)).getAttribute("CapacityMB"));
    }

    @Test
    public void escapesMarkupInTheDiskRefsOfAPool() throws Exception {
        StorageRoot root = new RootFactory("xtremio1").createStorageRoot(42L, "Storage");
        Storage storage = root.createStorage("array1");
        root.getStorages().add(storage);
        // The key holds the characters <, > and &, which stay well-formed only when escaped in the
        // attribute. The parser unescapes them, so the value read back equals the key.
        Disk disk = storage.createDisk("ssd<1>&2", "ssd1");
        storage.getDisks().add(disk);
        StoragePool pool = storage.createAggregate("aggr1");
        pool.getCapacity().setTotalAllocated(Capacity.create(1024, Capacity.Unit.MB_1024));
        storage.getStoragePools().add(pool);
        // The pool refers to the disk by its key, which is what the marshalled DiskRef carries as
        // DiskId.
        pool.getDiskRefs().add(disk.getKey());

        StringWriter out = new StringWriter();
        root.marshall(out);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(out.toString())));
        assertEquals("ssd<1>&2", ((Element) doc.getElementsByTagName("DiskRef").item(0)).getAttribute("DiskId"));
    }
}
