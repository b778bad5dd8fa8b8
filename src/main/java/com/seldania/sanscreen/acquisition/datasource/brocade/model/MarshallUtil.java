package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

class MarshallUtil {


    /**
     * Writes the keys as references, for example <Zones> then one indented <Key ref="z1" /> per
     * key, then </Zones>.
     */
    public static void addKeys(String collectionName, Set keys, Writer writer, int numTabs, String lineSeperator) throws IOException {
        addTabulation(writer, numTabs);
        writer.append("<").append(collectionName).append(">").append(lineSeperator);

        for (Object key:keys) {
            addTabulation(writer, numTabs + 1);
            writer.append("<Key ref=\"").append(escapeAttribute(key.toString())).append("\" />").append(lineSeperator);
        }

        addTabulation(writer, numTabs);
        writer.append("</").append(collectionName).append(">").append(lineSeperator);

    }

    // Escapes characters that would break an XML attribute value
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first, so the entities added by the later replacements are not escaped
        // again. For example, a<"b" becomes a&lt;&quot;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void addTabulation(Writer writer, int numTabs) throws IOException {
        for (int i=0; i<numTabs; i++) {
            writer.append('\t');
        }
    }
}
