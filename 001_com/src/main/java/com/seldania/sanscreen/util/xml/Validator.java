/*
 * Offers a static validate method that takes XML text and a Schema and answers every call by
 * throwing InternalServerRuntimeException, plus a main that feeds it one file read from disk.
 */
package com.seldania.sanscreen.util.xml;

import com.soltevo.oci.platform.common.InternalServerRuntimeException;
import com.seldania.commons.util.FileUtils;
import com.seldania.sanscreen.util.Schema;

import java.io.File;
import java.io.IOException;

public class Validator {

    public static String validate(String xml, Schema schema) {
        throw new InternalServerRuntimeException("unsupported");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(validate(FileUtils.readEntireTextFile(new File("C:\\TEMP\\err.xml")), Schema.SANSCREEN));
    }
}
