/*
 * Checks Oui.getVendorName against WWNs written both with colons and as plain hex. Known prefixes
 * map to the Oui vendor constants, while an unknown prefix or an empty string gives null.
 */
package com.seldania.sanscreen.acquisition.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OuiTest {

    @Test
    public void namesTheVendorOfAWwnFromTheOuiFile() {
        // IEEE format (NAA 1 and 2): the OUI follows the first two bytes
        assertEquals(Oui.VENDOR_BROCADE, Oui.getVendorName("10:00:00:05:1e:35:a2:10"));
        // registered format (NAA 5): the OUI follows the first nibble
        assertEquals(Oui.VENDOR_NETAPP, Oui.getVendorName("500a098187f93622"));
    }

    @Test
    public void overridesWinOverTheFileAndUnknownsGiveNull() {
        assertEquals(Oui.VENDOR_3PAR, Oui.getVendorName("2F:F7:00:02:AC:00:1E:3B"));
        assertEquals(Oui.VENDOR_XTREMIO, Oui.getVendorName("51:4f:0c:50:0a:01:23:45"));
        // A prefix with no known vendor and an empty WWN both give null rather than an exception.
        assertNull(Oui.getVendorName("50:12:34:50:00:00:00:01"));
        assertNull(Oui.getVendorName(""));
    }
}
