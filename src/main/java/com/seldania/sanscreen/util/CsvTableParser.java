package com.seldania.sanscreen.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class provides an easy access to a CSV formatted data. 
 *
 */

public class CsvTableParser {
	private String fileName;
	/**
	 * Holds every non-blank line. With useHeader set, the header is row 0.
	 */
	private List<List<String>> rowsList = new LinkedList<List<String>>();
	/**
	 * Filled only from the first line parsed while the map is empty, keyed by trimmed, upper-cased
	 * column text and valued by column position. loadBuffer clears it, so each load records its
	 * own header.
	 */
	private Map<String, Integer> headerIndexes = new HashMap<String, Integer>();
	private boolean useHeader;

	public CsvTableParser(boolean useHeader) {
		this.useHeader = useHeader;
	}
	
	/**
	 * Load a file from Resource Folder
	 * @param resourceName - The relative path name of the File
	 * @throws IOException
	 */
    public void loadResource(String resourceName) throws IOException {
        fileName = resourceName;
        // A name without a leading '/' resolves against this class's package.
        InputStream is = getClass().getResourceAsStream(fileName);
        if (is == null) {
            throw new IOException("Fail get Resource \"" + resourceName + "\"");
        }
        try {
            this.load(is, null);
        } finally {
            is.close();
        }
    }


    /**
     * Load a file from path
     * @param fileName - The full path name of the File
     * @throws IOException
     */
    public void load(String fileName, ColumnModifier[] modifiers) throws IOException {
		this.fileName = fileName;

		InputStream is = new FileInputStream(this.fileName);
		try {
			this.load(is, modifiers);
		} finally {
			is.close();
		}
	}

    /**
	 * Parse the next string with CSV format (rows delimited by new line parts)
	 * @param is - contains the content
	 * @throws IOException
	 */
	public void load(InputStream is, ColumnModifier[] modifiers) throws IOException {
		BufferedReader br = getCSVReader(is);
		StringBuilder builder = new StringBuilder();
		String strLine;
		// readLine strips the line endings and each line is rejoined with "\n\r", which loadBuffer
		// splits on again. Line breaks inside quoted values therefore split the row.
		while ((strLine = br.readLine()) != null) {
			builder.append(strLine);
			builder.append("\n\r");
		}

		loadBuffer(builder.toString(), modifiers);
	}

    private BufferedReader getCSVReader(InputStream is) throws IOException {
        // A capacity of 4 matches the longest byte order mark checked, so every probed byte can be
        // pushed back.
        PushbackInputStream pis = new PushbackInputStream(is, 4);
        BufferedReader br = getUnicodeReader(pis);
        if (br == null) {
        	// Without a byte order mark the platform default charset is used.
        	br = new BufferedReader(new InputStreamReader(pis));
        }
        return br;
    }

    // Detects a byte order mark and returns a reader with the matching charset, or null if none is found
    private BufferedReader getUnicodeReader(PushbackInputStream pis) throws IOException {
        int c1 = pis.read();
        int c2 = pis.read();
        // FF FE followed by 00 00 is taken as UTF-32LE. Otherwise the two extra bytes are pushed
        // back and the text is read as UTF-16LE, with the mark consumed.
        if (c1 == 0xff && c2 == 0xfe) {
            int c3 = pis.read();
            int c4 = pis.read();
            if (c3 == 0 && c4 == 0) {
                return new BufferedReader(new InputStreamReader(pis, "UTF-32LE"));
            }

            // Bytes are unread in reverse, so c3 is read again first.
            pis.unread(c4);
            pis.unread(c3);
            return new BufferedReader(new InputStreamReader(pis, "UTF-16LE"));
        }

        if (c1 == 0xfe && c2 == 0xff) {
            return new BufferedReader(new InputStreamReader(pis, "UTF-16BE"));
        }

        // 00 00 FE FF is UTF-32BE. Otherwise all four bytes are pushed back below.
        if (c1 == 0 && c2 == 0) {
            int c3 = pis.read();
            int c4 = pis.read();
            if (c3 == 0xfe && c4 == 0xff) {
                return new BufferedReader(new InputStreamReader(pis, "UTF-32BE"));
            }
            
            pis.unread(c4);
            pis.unread(c3);
        } else if (c1 == 0xef && c2 == 0xbb) {
            int c3 = pis.read();
            if (c3 == 0xbf) {
                return new BufferedReader(new InputStreamReader(pis, "UTF-8"));
            }

            pis.unread(c3);
        }

        // Every probed byte is restored, so the fallback reader sees the stream from its start.
        pis.unread(c2);
        pis.unread(c1);
        return null;
    }

	public interface ColumnModifier {
		String modify(String s);
	}

    public static class ToUpperCase implements ColumnModifier {
        @Override
        public String modify(String s) {            
            return s != null ? s.toUpperCase() : null;
        }
    }

    /**
     * 
     * @param columnName
     * @return true if the header contains the given column name
     */
    public boolean exitColumnName(String columnName){
    	 return headerIndexes.containsKey(columnName);
    }

    /**
    *
    * @param line - a string of line in the parse file
    * @param modifiers - optional modify for each column 
    * @return a parsed line
    */
	private LinkedList<String> parseLine(String line, ColumnModifier[] modifiers) {
		int size = line.length();
		boolean isQuoted = false;
		boolean tokenEnd = true;
		int quoteCount = 0;
		char c = 0;
		boolean isFirstLine = headerIndexes.size() == 0;
		
		StringBuffer token = new StringBuffer();
		StringBuffer fulToken = new StringBuffer();

		LinkedList<String> row = new LinkedList<String>();
		// Runs one step past the end, so i == size flushes the last field.
		for (int i = 0; i <= size; ++i) {
			if (i < size) {
				c = line.charAt(i);
			}
			// A field is quoted only when its first character is a double quote, at line start or
			// right after a comma.
			if (tokenEnd && !isQuoted && i < size && line.charAt(i) == '\"' && (i == 0 || line.charAt(i - 1) == ',')) {
				isQuoted = true;
			}
			// a comma inside an open quoted token does not end the token
			if (!(c == ',' || i == size) || (i != size && isQuoted && quoteCount % 2 != 1)) {
				// In a quoted field a comma ends the field only when the running quote count is
				// odd, meaning a closing quote was just seen.
				tokenEnd = false;
				if (c != '\"') {
					quoteCount = 0;
				}
				if (isQuoted) {
					if (c == '\"') {
						++quoteCount;
					}
					// Only every second quote of a run reaches token, so a doubled quote gives one
					// quote and the enclosing quotes are dropped. fulToken keeps the raw text.
					if (quoteCount % 2 == 0) {
						token.append(c);
					}
					fulToken.append(c);
				}
				else {
					token.append(c);
				}
			}
			else {
				String val = token.toString();
				// A quoted value without a comma keeps its raw form with its quotes, so "ab" stays
				// quoted, while "a,b" becomes a,b.
				if (isQuoted && val.indexOf(',') == -1) {
					val = fulToken.toString();
				}

				// modifiers[k] applies to column k, before the header name is taken. Missing or
				// null entries leave the value unchanged.
				if (modifiers != null) {
					int index = row.size();
					if (modifiers.length > index) {
						ColumnModifier modifier = modifiers[index];
						if (modifier != null) {
							val = modifier.modify(val);
						}
					}
				}

				row.add(val);
				if (isFirstLine) {
					headerIndexes.put(val.trim().toUpperCase(), new Integer(headerIndexes.size()));
				}

				token = new StringBuffer();
				fulToken = new StringBuffer();
				tokenEnd = true;
				isQuoted = false;
				quoteCount = 0;
			}
		}
		return row;
	}

	public void loadBuffer(String buffer) {
		loadBuffer(buffer, null);
	}

	public void loadBuffer(String buffer, ColumnModifier[] modifiers) {
		rowsList.clear();
		headerIndexes.clear();
		
		// Both \n and \r are delimiters and empty tokens are skipped, so CRLF, LF and empty lines
		// all work.
		StringTokenizer st = new StringTokenizer(buffer, "\n\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			// Lines of only tabs and spaces are skipped.
			for (int i = 0; i < line.length(); i++) {
				if (line.charAt(i) != '\t' && line.charAt(i) != ' ' && line.charAt(i) != '\n') {
					rowsList.add(parseLine(line, modifiers));				
					break;
				}
			}
		}
		
	}
	
	/**
	 * @return number of data rows that parsed from the file
	 */
	public int size() {
		if (useHeader) {
			return rowsList.size() - 1;
		} else {
			return rowsList.size();
		}
	}
	
	/**
	 * Get the Value at row index and column key
	 * @param rowIndex
	 * @param key
	 * @return the value, or an empty string if the row has no such column
	 */
	public String getValue(int rowIndex, String key) {
		if (!useHeader) {
			throw new IllegalArgumentException("Method ggetKeyVal can be used onle when useHeader = true");
		}

		// Header keys are stored trimmed and upper-cased. This key is upper-cased but not trimmed.
		String upperCaseKey = key.toUpperCase();
		Integer i = headerIndexes.get(upperCaseKey);
		if (i == null) {
			throw new IllegalArgumentException("key " + upperCaseKey + "  does not exist in " + fileName + " the keys are: " + headerIndexes);
		}

		return getValue(rowIndex, i);
	}
	
	/**
	 * Get the Value at row index and column index
	 * @param rowIndex
	 * @param columnIndex
	 * @return the value, or an empty string if the row has no such column
	 */
	public String getValue(int rowIndex, int columnIndex) {
		return getValue(rowIndex, Integer.valueOf(columnIndex));
	}
	
	public String getValue(int rowIndex, Integer columnIndex) {
		// With useHeader set, row 0 is the header, so data rows start at 1.
		List<String> row = rowsList.get(rowIndex);
		if (row == null) {
			throw new IllegalArgumentException("Row index " + rowIndex + " out of bound");
		} else if (columnIndex >= row.size()) {
			return "";
		}

		return row.get(columnIndex);
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		for (List<String> row : rowsList) {
			Iterator<String> rowItr = row.iterator();
			while (rowItr.hasNext()) {
				String val = rowItr.next();
				// Only values containing a comma are quoted, with inner quotes doubled.
				if( val.indexOf(',') >= 0 ){				
					str.append('"');					
					str.append(val.replaceAll("\"", "\"\""));
					str.append('"');
				} else {
					str.append(val);
				}
				
				if (rowItr.hasNext()) {
					str.append(",");
				}
			}
			str.append("\n");
		}
		return str.toString();
	}

    public CsvTableParserIterator createIterator() {
        return new CsvTableParserIterator(this);
    }

    public static class CsvTableParserIterator {

        private int rowId;
        private CsvTableParser csvTableParser;
        private int totalNumberOfDataRows;

        private CsvTableParserIterator(CsvTableParser csvTableParser) {
            this.csvTableParser = csvTableParser;
            // With a header, rowId starts on row 0, so the first getNextRow reaches data row 1.
            // Without one it starts at -1 to reach row 0. For example, a header plus 3 data rows
            // gives a total of 3 and rowIds 1 to 3.
            if (csvTableParser.useHeader) {
                this.rowId = 0;
                this.totalNumberOfDataRows = csvTableParser.rowsList.size() - 1;
            } else {
                this.rowId = -1;
                this.totalNumberOfDataRows = csvTableParser.rowsList.size();
            }
        }

        /**
         * Must be called before the first getColumn. Returns false once the last row has been
         * reached.
         */
        public boolean getNextRow() {
            if (!hasNextRow()) {
                return false;
            } else {
                rowId++;
                return true;
            }
        }

        public int getRowId() {
            return rowId;
        }

        /**
         * Works only with useHeader set, because getValue by key throws otherwise.
         */
        public String getColumn(String key) {
            return csvTableParser.getValue(rowId, key);
        }

        private boolean hasNextRow() {
            return csvTableParser.rowsList.size() - 1 > rowId;
        }
    }
}
