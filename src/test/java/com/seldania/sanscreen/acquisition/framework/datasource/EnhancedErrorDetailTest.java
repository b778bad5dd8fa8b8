/*
 * Checks that a ProcessTimeoutException's detail page fills in its template: the command, the
 * second argument 90500 shown as 90 whole seconds, and no ${ placeholder left over.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.process.error.ProcessTimeoutException;

import org.junit.Test;

/**
 * An error's detail page is its class path template (errors/NAME) with the parameters its caller set.
 */
public class EnhancedErrorDetailTest {

    @Test
    public void aProcessTimeoutRendersItsTemplateWithTheCommandAndTheSeconds() {
        String page = new ProcessTimeoutException("symcfg list", 90500, null).getEnhancedErrorDetail();
        assertTrue(page, page.contains("<title>External command timed out</title>"));
        assertTrue(page, page.contains("Command: symcfg list") && page.contains("Timeout (s): 90<"));
        // A leftover ${ would mean a parameter went unset.
        assertFalse(page, page.contains("${"));
    }
}
