package com.seldania.sanscreen.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Utility for preparing email content
 */
public class EmailUtil {
    private static final int BUFFER_SIZE = 1024;
    private static final String TOKEN_START = "%";
    private static final String TOKEN_END = "%";

    /**
     * Process the content string and perform param substitution according to the names and values in the params Map<br/>
     * Assuming params(supplied by caller) is:<br/>
     * 1 --> "name"<br>
     * 2 --> "share"<br>
     * <P>
     * whenever we encounter the String %1% within the content we replace it with 'name'<br/>
     * and whenever we encounter %2% we replace it with 'share'
     * 
     * @param content
     * @param params
     * @return the content with all tokens replaced
     */
    public String processContent(final String content, final Map<String, String> params) {
        StringBuilder token = new StringBuilder();
        String tempContent = content;

        // Entries are replaced one at a time in map order, so a value containing another %key% may
        // be replaced again by a later entry.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            token.append(TOKEN_START).append(entry.getKey()).append(TOKEN_END);
            // String.replace is literal, so keys and values need no regex escaping. A null value
            // throws NullPointerException.
            tempContent = tempContent.replace(token.toString(), entry.getValue());
            token.delete(0, token.length());
        }

        return tempContent;
    }

    /**
     * Returns {@link String} file contents
     * 
     * @param file
     * @return the file contents
     */
    public String fileToString(final File file) throws IOException {
        InputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        try {
            int bytesRead = 0;
            while (bytesRead != -1) {
                bytesRead = fis.read(buffer);
                if (bytesRead != -1) {
                    // The whole content is decoded at the end with the platform default charset.
                    content.write(buffer, 0, bytesRead);
                }
            }
        } finally {
            // The stream is closed even when a read fails.
            fis.close();
        }

        return content.toString();
    }
}
