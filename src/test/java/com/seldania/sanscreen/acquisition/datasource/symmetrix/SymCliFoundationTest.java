/*
 * Polls the SYMCLI foundation package in this JVM through the framework's standalone entry, with
 * the CLI scripts in stubs/cli/symcli, and checks the odata XML it reports. startStandalone
 * prepares a log folder and the service manager once for the class. Each poll builds a new Poll,
 * whose runPackage wires a BaseDataSource to the foundation package and runs it once. A single
 * OdataListener takes all four listener slots, so afterwards it holds both the odata text and the
 * run's success and error, which the tests then read.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandalone;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SYMCLI foundation package polled through the framework's standalone run, against the SYMCLI
 * stand-in scripts (stubs/cli/symcli) answering from stubs/device-data/symmetrix.
 */
public class SymCliFoundationTest {

    @BeforeClass
    public static void startStandalone() throws Exception {
        // The property is set only when absent, so a log folder given to the test JVM wins;
        // otherwise the logs go to a fresh temporary folder.
        if (System.getProperty("au.log.dir") == null) {
            System.setProperty("au.log.dir", Files.createTempDirectory("symmetrix-log").toString());
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        // The service manager is one instance per JVM, so it is started only if nothing in this
        // JVM started it before.
        if (!serviceManager.isInitialized()) {
            serviceManager.startForStandalone();
            serviceManager.start();
        }
    }

    /** Keeps the odata the package reports. */
    static class OdataListener extends FoundationStandaloneListener {
        /**
         * Text of the last odata file handed to the listener; null until handleOData2 is called,
         * and replaced on each later call.
         */
        String odata;

        @Override
        public void handleOData2(BaseFoundationPackage foundationPackage, String originatorKey, String displayName,
                OData2Root odataRoot, File odataFile, OdataChangeStatus status, FoundationDataWrapper context,
                boolean forceReport) {
            try {
                // The file is read as UTF-8 at callback time; a read failure is rethrown unchecked
                // because the overridden method declares no checked exception.
                odata = new String(Files.readAllBytes(odataFile.toPath()), "UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The foundation standalone run, its listener keeping the odata. */
    static class Poll extends FoundationStandalone {
        /**
         * One listener per Poll, so each test sees only the results of its own run.
         */
        final OdataListener listener = new OdataListener();

        @Override
        public void runPackage(PollDescription poll) throws FrameworkException, DataSourceErrorException {
            BaseDataSource dataSource = new BaseDataSource(poll.getConfiguration());
            // The "foundation" package configuration is cast to FoundationConfiguration to build
            // the package, with the same listener passed for every listener it takes.
            PollingPackage foundation = ((FoundationConfiguration) poll.getConfiguration().getPackageConfiguration("foundation"))
                    .instantiatePackage(dataSource, listener, listener, listener, listener);
            // The package is registered before the data source starts, then run by its name
            // "foundation", and the data source is stopped once that run returns.
            dataSource.registerPackage(foundation);
            dataSource.start();
            dataSource.run("foundation");
            dataSource.stop();
        }

        OdataListener poll(String service) throws Exception {
            // The data source definition comes from the deployed symmetrix.xml, the service name
            // is passed as the foundation IP, and the CLI folder points at the scripts; the
            // licenses are empty.
            runPackage(initConfiguration(Licenses.createEmpty(), new String[] {
                    "-xml=src/main/resources/deploy/symmetrix.xml", "-foundation.ip=" + service,
                    "-foundation.cli.folder=stubs/cli/symcli"}));
            return listener;
        }
    }

    static OdataListener poll(String service) throws Exception {
        return new Poll().poll(service);
    }

    @Test
    public void reportsTheArrayTheSymcliProgramsDescribe() throws Exception {
        // The service name goes in as foundation.ip; on failure the listener's error text becomes
        // the assertion message.
        OdataListener listener = poll("SYMAPI_SERVER");
        assertTrue(listener.getError(), listener.isSuccess());

        Document odata = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(listener.odata.getBytes("UTF-8")));
        Element storage = (Element) odata.getElementsByTagName("Storage").item(0);
        assertEquals("Sym-000190300123", storage.getAttribute("Name"));
        assertEquals("DMX3-24", storage.getAttribute("Model"));
        // four disks of 286102 MB (symdisk list)
        assertEquals("1144408", storage.getAttribute("RawCapacityMB"));

        NodeList volumes = odata.getElementsByTagName("Volume");
        assertEquals(3, volumes.getLength());
        // Volumes are taken in document order, and the third is the RAID-5 one.
        Element raid5 = (Element) volumes.item(2);
        assertEquals("0042", raid5.getAttribute("Name"));
        assertEquals("34524", raid5.getAttribute("CapacityMB"));
        assertEquals("RAID-5(3+1)", raid5.getAttribute("Redundancy"));
        Element mask = (Element) raid5.getElementsByTagName("VolumeMask").item(0);
        assertEquals("50:06:04:8A:CC:C8:6A:06", mask.getAttribute("StoragePort"));
        assertEquals("10:00:00:00:C9:A1:B2:C3", mask.getAttribute("Initiator"));
        // the disk director's Port builds no port, its Fibre_Flags read nothing
        assertEquals(3, odata.getElementsByTagName("Port").getLength());
    }

    @Test
    public void anUnknownServiceNameIsReported() throws Exception {
        // An unknown service name fails the poll, and the listener keeps exactly this message as
        // its error.
        OdataListener listener = poll("NO_SUCH_SERVICE");
        assertFalse(listener.isSuccess());
        assertEquals("A requested network service was not found in the service file", listener.getError());
    }
}
