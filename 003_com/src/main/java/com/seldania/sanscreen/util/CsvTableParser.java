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

public class CsvTableParser  {

	private List<LinkedList<String>> rowsList = new LinkedList<LinkedList<String>>();
	private Map<String, Integer> headerIndexes = new HashMap<String, Integer>();
	private String fileName;
	private boolean useHeader;

	public CsvTableParser(boolean useHeader) {
		this.useHeader = useHeader;
	}

	public void loadResource(String fName) throws IOException {
		fileName = fName;
		InputStream is = this.getClass().getResourceAsStream(fileName);
		if (is == null) {
			throw new IOException("Fail get Resource \"" + fName + "\"");
		}
		try {
			load(is,null);
		} finally {
			is.close();
		}
	}

	public void load(String fileName,ColumnModifier[] modifiers) throws IOException {
		this.fileName = fileName;
		FileInputStream fis = new FileInputStream(fileName);
		try {
			load(fis,modifiers);
		} finally {
			fis.close();
		}
	}

	public void load(InputStream is,ColumnModifier[] modifiers) throws IOException {
		BufferedReader br = getCSVReader(is);
		String strLine;
		StringBuilder str = new StringBuilder();
		while ((strLine = br.readLine()) != null) {
			str.append(strLine);
			str.append('\n');
			str.append('\r');
		}
		loadBuffer(str.toString(),modifiers);
	}

	//this is in order to support all the Unicode encodings, detected by their byte order mark
	private BufferedReader getCSVReader(InputStream is) throws IOException {
		PushbackInputStream pis = new PushbackInputStream(is, 4);
		BufferedReader br = getUnicodeReader(pis);
		if (br == null) {
			br = new BufferedReader(new InputStreamReader(pis));
		}

		return br;
	}

	private BufferedReader getUnicodeReader(PushbackInputStream pis) throws IOException {
		int c1 = pis.read();
		int c2 = pis.read();
		int c3, c4;
		if (c1 == 0xFF && c2 == 0xFE) {
			c3 = pis.read();
			c4 = pis.read();
			if (c3 == 0 && c4 == 0) // UTF-32, little-endian
			{
				return new BufferedReader(new InputStreamReader(pis, "UTF-32LE"));
			} else {
				if (c4 != -1) {
					pis.unread(c4);
				}
				if (c3 != -1) {
					pis.unread(c3);
				}
				return new BufferedReader(new InputStreamReader(pis, "UTF-16LE"));
			}

		}
		if (c1 == 0xFE && c2 == 0xFF) // UTF-16, big-endian
		{
			return new BufferedReader(new InputStreamReader(pis, "UTF-16BE"));
		}
		if (c1 == 0 && c2 == 0) {
			c3 = pis.read();
			c4 = pis.read();

			if (c3 == 0xFE && c4 == 0xFF) // UTF-32, big-endian
			{
				return new BufferedReader(new InputStreamReader(pis, "UTF-32BE"));
			} else {
				if (c4 != -1) {
					pis.unread(c4);
				}
				if (c3 != -1) {
					pis.unread(c3);
				}
			}

		}
		if (c1 == 0xEF && c2 == 0xBB) {
			c3 = pis.read();
			if (c3 == 0xBF) // UTF-8
			{
				return new BufferedReader(new InputStreamReader(pis, "UTF-8"));
			}
			else if (c3 != -1) {
				pis.unread(c3);
			}
		}
		// end of stream is not pushed back
		if (c2 != -1) {
			pis.unread(c2);
		}
		if (c1 != -1) {
			pis.unread(c1);
		}
		return null;
	}

	private LinkedList<String> parseLine(String line,ColumnModifier[] modifiers) {
		int size = line.length();
		boolean isApostrof = false;
		boolean tokenEnd = true;
		int apostrofCount = 0;
		char c = '\u0000';
		boolean isFirstLine = headerIndexes.size() == 0;
		StringBuffer token = new StringBuffer();
		StringBuffer fulToken = new StringBuffer();
		LinkedList<String> row = new LinkedList<String>();

		for (int i = 0; i <= size; ++i) {
			if (i < size) {
				c = line.charAt(i);
			}

			if (tokenEnd && !isApostrof && i < size && line.charAt(i) == '\"' &&
					(i == 0 || line.charAt(i - 1) == ',')) {
				isApostrof = true;
			}

			if ((c ==',' || i == size) &&
					((i == size || !isApostrof) || (isApostrof && apostrofCount % 2 ==1))) {
				String val = token.toString();
				if (isApostrof && val.indexOf(',') == -1 ) {
					val = fulToken.toString();
				}
				if (modifiers != null) {
					int index = row.size();
					if (modifiers.length > index) {
						ColumnModifier modifier = modifiers[row.size()];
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
				isApostrof = false;
				apostrofCount = 0;
			}
			else {
				tokenEnd = false;

				if (c != '\"') {
					apostrofCount = 0;
				}

				if (isApostrof) {
					if (c == '\"') {
						apostrofCount++;
					}

					if (apostrofCount % 2 == 0) {
						token.append(c);
					}
					fulToken.append(c);
				}
				else {
					token.append(c);
				}
			}
		}
		return row;
	}

	public void loadBuffer(String str) {
		loadBuffer(str,null);
	}

	public void loadBuffer(String str,ColumnModifier[] modifiers) {
		rowsList.clear();
		headerIndexes.clear();
		// Tokenize and build the table:
		StringTokenizer st = new StringTokenizer(str, "\n\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			for (int i = 0; i < line.length(); ++i) {
				if (line.charAt(i) != '\t' && line.charAt(i) != ' ' && line.charAt(i) != '\n') {
					rowsList.add(parseLine(line,modifiers));
					break;
				}
			}
		}
	}

	public int size() {
		if (useHeader) {
			return rowsList.size() - 1;
		}
		return rowsList.size();
	}

	public String getValue(int rowIndex, String key) {
		if (!useHeader) throw new IllegalArgumentException("Method ggetKeyVal can be used onle when useHeader = true");
		String upperCaseKey = key.toUpperCase();
		Integer i = headerIndexes.get(upperCaseKey);
		if (i == null) {
			throw new IllegalArgumentException(
					"key " + upperCaseKey + "  does not exist in " + fileName + " the keys are: " + headerIndexes);
		}

		return getValue(rowIndex, i);
	}

	public String getValue(int rowIndex, int columnIndex) {
		return getValue(rowIndex, Integer.valueOf(columnIndex));
	}

	public String getValue(int rowIndex, Integer columnIndex) {
		List<String> row = rowsList.get(rowIndex);
		if (row == null) {
			throw new IllegalArgumentException("Row index " + rowIndex + " out of bound");
		}
		if (columnIndex.intValue() >= row.size()) {
			return "";
		}
		return row.get(columnIndex);
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();

		for (LinkedList<String> row : rowsList) {
			Iterator<String> rowItr = row.iterator();
			while (rowItr.hasNext()) {
				String val = rowItr.next();
				if (val.indexOf(',') >= 0) {
					str.append('\"');
					str.append(val.replaceAll("\"", "\"\""));
					str.append('\"');
				} else {
					str.append(val);
				}
				if(rowItr.hasNext()){
					str.append(",");
				}
			}
			str.append("\n");
		}
		return str.toString();
	}

	public static class ToUpperCase implements ColumnModifier {

		@Override
		public String modify(String value) {
			return value != null ? value.toUpperCase() : null;
		}
	}

	public interface ColumnModifier {

		String modify(String value);
	}

	public boolean exitColumnName(String columnName){
		return this.headerIndexes.containsKey(columnName);
	}

	public CsvTableParserIterator createIterator() {
		return new CsvTableParserIterator(this);
	}

	public static class CsvTableParserIterator {

		private int rowId;
		private int totalNumberOfDataRows;
		private CsvTableParser csvTableParser;

		private CsvTableParserIterator(CsvTableParser csvTableParser) {
			this.csvTableParser = csvTableParser;
			if (csvTableParser.useHeader) {
				// there is header line at index 0, so we must start at 1
				this.rowId = 0;
				this.totalNumberOfDataRows = csvTableParser.rowsList.size() - 1;
			} else {
				this.rowId = -1;
				this.totalNumberOfDataRows = csvTableParser.rowsList.size();
			}
		}

		public boolean getNextRow() {
			if (!hasNextRow()) {
				return false;
			}

			++rowId;

			return true;
		}
		
		public int getRowId() {
			return rowId;
		}

		public String getColumn(String key) {
			return this.csvTableParser.getValue(this.rowId, key);
		}

		private boolean hasNextRow() {
			return this.rowId + 1 < this.csvTableParser.rowsList.size();
		}
	}
}
