package com.seldania.sanscreen.acquisition.simulation.odata;

import java.io.File;

/**
 * Compares two OData XMLs.
 */
public interface OdataComparator {

    /**
     * Checks that newOdataFile content equals to oldOdataFile content.
     *
     * @param newOdataFile New (being checked) OData XML
     * @param oldOdataFile Old (expected) OData XML
     *
     * @throws OdataComparisonException If files are not equal or comparison operation itself failed.
     */
    void compare(File newOdataFile, File oldOdataFile) throws OdataComparisonException;

}
