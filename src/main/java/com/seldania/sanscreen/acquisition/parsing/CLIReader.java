package com.seldania.sanscreen.acquisition.parsing;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class extends Buffered Reader, but add more features like skipping to a
 * certain pattern...
 * 
 */
public class CLIReader extends BufferedReader {

	/**
	 * A match holds information about the pattern that was matched, and the
	 * return values it retrieved from the pattern
	 * 
	 */
	public static class Match {
	  
		/**
		 * Source text of the pattern that matched, taken from Pattern.toString(), so callers can
		 * compare it with a pattern's own string form.
		 */
		String patternMatched; 
		
		/**
		 * One entry per capturing group, in group order; an entry is null when its group did not
		 * take part in the match.
		 */
		String[] groupsReturned;

		public String getPatternMatched() {
            return patternMatched;
        }

        public String[] getGroupsReturned() {
            return groupsReturned;
        }
	}
	
	/**
	 * Counts reads from the underlying stream, including the final read that returns null. A
	 * replayed cached line is not counted.
	 */
	private int linesRead;
	
	private String lastLine;

	private String cachedLine;	
	private static final String COLON_DELIMITER = ":";	

	private final Pattern [] errorPatterns;

	private boolean parsingSection;

	/**
	 * One-shot pushback flag. The next readLine clears it, so the same line is replayed at most
	 * once however many times it is set.
	 */
	boolean useCachedLine;
	
	public CLIReader(Reader reader, Pattern [] errorPatterns) {
		super(reader);
		this.errorPatterns = errorPatterns;
		this.parsingSection = false;
		this.useCachedLine = false;
	}
	
	public int getLineNumber() {
		return linesRead;
	}

	public String getLastLine(){
		return lastLine;
	}

	public String getCachedLine() {
		return this.cachedLine;
	}
	
	/**
	 * Replays the last line read from the stream. Before any read, or after end of stream, the
	 * replayed value is null.
	 */
	public void reuseCachedLineOnce(){
		useCachedLine = true;
	}
	
	/**
	 * If you override this method, then all public methods are covered since they all rely on this method.
	 */
	@Override
	public String readLine() throws IOException {

	    // A replayed line leaves linesRead and lastLine unchanged.
	    if(this.useCachedLine){
	        this.useCachedLine = false;
	        return this.cachedLine;
	    }
	    
		++linesRead;
	    String line = super.readLine();

		this.lastLine = line;
		this.cachedLine = line;
		return line;
	}

	/**
	 * Consumes blank and whitespace-only lines, then pushes back the first non-blank line. At end
	 * of stream nothing is pushed back.
	 */
	public void skipBlankLines() throws IOException {
		String line;
		while((line = readLine()) != null){
			if(!line.trim().isEmpty()){
				reuseCachedLineOnce();
				return;
			}
		}
	}

	public final String[] returnGroupsFromMatchedPattern(Pattern linePattern)
			throws DataSourceErrorException, IOException {
		return returnGroupsFromMatchedPattern(linePattern, -1);
	}
	
	/**
	 * A negative maxLinesToSearch means no limit, and 0 reads nothing and returns null. The
	 * matching line is consumed, not pushed back.
	 */
	public final String[] returnGroupsFromMatchedPattern(Pattern linePattern, int maxLinesToSearch)
	throws DataSourceErrorException, IOException {
		Match foundMatch = returnGroupsFromMatchedPatterns(new Pattern[]{linePattern}, maxLinesToSearch);
		if (foundMatch == null) {
			return null;
		}
		return foundMatch.groupsReturned;
	}

	public final Match returnGroupsFromMatchedPatterns(Pattern[] linePatterns)
	throws DataSourceErrorException, IOException {
		return returnGroupsFromMatchedPatterns(linePatterns, -1);
	}

	public final Match returnGroupsFromMatchedPatterns(Pattern[] linePatterns, int maxLinesToSearch)
		throws DataSourceErrorException, IOException {
		// maxLinesToSearch = 3 reads at most three lines, then gives up with null while leaving
		// the reader after those lines.
		for (int linesSearched = 0; ((maxLinesToSearch < 0) || (linesSearched < maxLinesToSearch)) ; ++linesSearched) {
			String line = readLine();
			if (line == null) {
				return null;
			}

			// Error patterns are checked before the line patterns, so a line matching both throws
			// instead of returning a match.
			checkErrorLine(line);
			for (Pattern p : linePatterns) {
				final Matcher lineMatcher = p.matcher(line);
				// matches() must cover the whole untrimmed line, so leading or trailing spaces
				// have to be allowed for in the pattern.
				if (lineMatcher.matches()) {
					int matchedGroupNumber = lineMatcher.groupCount();

					// A pattern with no groups gives an empty array here.
					String[] matches = new String[matchedGroupNumber];

					for (int i = 0; i < matchedGroupNumber; i++) {
						matches[i] = lineMatcher.group(i + 1);
					}
					final Match matchFound = new Match();
					matchFound.patternMatched = p.toString();
					matchFound.groupsReturned = matches;
					
					return matchFound;
				}
			}
		}

		return null;
	}

	public final String returnGroupFromMatchedPattern(Pattern linePattern)
			throws DataSourceErrorException, IOException {
		return returnGroupFromMatchedPattern(linePattern, -1);
	}
	
	public final String returnGroupFromMatchedPattern(Pattern linePattern, int maxLinesToSearch)
	throws DataSourceErrorException, IOException {
		String[] groupsFound = returnGroupsFromMatchedPattern(linePattern, maxLinesToSearch);
		// A null return covers both "no match" and "matched a pattern with no groups".
		if (groupsFound == null || groupsFound.length == 0) {
			return null;
		}
		return groupsFound[0];
	}

	private void checkErrorLine(String line) throws DataSourceErrorException {
		// A null errorPatterns array turns off error detection.
		if (errorPatterns == null) return;
		
		for (Pattern errorPattern : errorPatterns) {
			Matcher errorMatcher = errorPattern.matcher(line);
			if (errorMatcher.matches()) {
			    // This special case is keyed on the exact regex source text, so an equivalent
			    // regex written differently skips it. The next line is always consumed. Only a
			    // line starting with "Message" turns into a RETRIEVE_DATA_FROM_DEVICE error;
			    // otherwise the generic error below is thrown.
			    if(errorPattern.pattern().equals("^Error.*")){
			        try {
                        String errorMessage = readLine();
                        if(errorMessage != null && errorMessage.startsWith("Message")){
                            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                                    "Received error response from the device." +
                                    "Response is , [" + errorMessage + "]",
                                    "Received error response from the device." +
                                    "Response is , [" + errorMessage + "]");
                        }
                    } catch (IOException e) {
                        // do nothing
                    }
			    }
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, 
						"Error parsing results from device, found error message: [" + line + "]", 
						"Error line: [" + line + "],  error pattern: [" + errorPattern.toString() +
						"] found at line: [" + getLineNumber() + "]");
			}
		}
	}

	public final String returnStringFromMatchedPatterns(Pattern[] linePatterns)
			throws IOException {
		return returnStringFromMatchedPatterns(linePatterns, -1);
	}
	
	/**
	 * Same search as returnGroupsFromMatchedPatterns, but without the error-pattern check. Returns
	 * the regex source of the first pattern that matches.
	 */
	public final String returnStringFromMatchedPatterns(Pattern[] linePatterns, int maxLinesToSearch)
	throws IOException {
		for (int linesSearched = 0; ((maxLinesToSearch < 0) || (linesSearched < maxLinesToSearch)) ; ++linesSearched) {
			String line = readLine();
			if (line == null) {
				return null;
			}

			for (Pattern p : linePatterns) {
				final Matcher lineMatcher = p.matcher(line);
				if (lineMatcher.matches()) {
					return p.toString();
				}
			}
		}

		return null;
	}

	/**
	 * Consumes lines up to and including the match. When nothing matches, the stream is read to
	 * its end.
	 */
	public final boolean doesPatternExist(Pattern linePattern, int maxLinesToSearch) 
		throws IOException {
		return returnStringFromMatchedPatterns(new Pattern[]{linePattern}, maxLinesToSearch) != null;
	}

	public final boolean doesPatternExist(Pattern linePattern) 
	throws IOException {
		return doesPatternExist(linePattern, -1);
	}
	
	/**
	 * Leaves the reader just past the matching line. startLine is the count before the search, so
	 * the message shows where the search began.
	 */
	public final void fastForwardToLine(Pattern pattern) throws IOException,
			DataSourceErrorException {
		int startLine = getLineNumber();

		if (!doesPatternExist(pattern)) {
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR,
					"Error parsing results from device",
					"Could not find " + pattern.toString()
							+ " starting from line " + startLine);
		}
	}

	/**
	 * Parses a section from the point it is currently in, until the end of the
	 * section. A section ends with an empty line.
	 * @return Map containing section data
	 * @throws IOException 
	 */
	public Map<String, String> parseSectionToEmptyLine() throws IOException {
		return parseSection(false, false, COLON_DELIMITER, (Pattern[]) null);
	}
	
	/**
	 * Parses a section from the point it is currently in, until the end of the
	 * section. A section is defined by ending with an empty line. NOTE: It will
	 * also start with the current line.
	 * @return Map containing section data
	 * @throws IOException 
	 */
	public Map<String, String> parseSectionToEmptyLine(String delimiter) throws IOException {
		return parseSection(false, false, delimiter, (Pattern[]) null);
	}
	
	/**
	 * Parses a section from the collector Only data between first empty will be parsed unless from current position it has empty line
	 * Lines that does not have ":" are considered extra info for the previous line THIS may not work for key: value pairs and could have multiple values 
	 * in one line and may cause problem when a value is comma delimited. 
	 * 
	 * @return Map containing section data
	 * @throws IOException 
	 */
	public Map<String, String> parseSection(Pattern... endPattern) throws IOException {
		return parseSection(false, false, COLON_DELIMITER, endPattern );
	}
	
	/**
	 * Parses a section from the collector Only data between first empty line or end pattern will be parsed 
	 * Lines that are not separated by the delimeter token are considered extra info for the previous line. 
	 * THIS may not work for key pairs and could have multiple values in one line and may cause 
	 * problem when a value is comma delimited. 
	 * 
	 * @return Map containing section data
	 * @throws IOException 
	 */	
	public Map<String, String> parseSection(String delimiter, Pattern... endPattern) throws IOException {
		return parseSection(false, false, delimiter, endPattern );
	}

	/**
	 * Parses a section from the point it is currently in, until the ending
	 * pattern is found. The line matching the ending pattern is included.
	 * Duplicate keys WILL be ignored
	 * @return Map containing section data
	 * @throws IOException 
	 */
	public Map<String, String> parseSectionIncludingPattern(Pattern... endPattern) throws IOException {
		return parseSection(true, true, COLON_DELIMITER, endPattern );
	}
	
	/**
	 * Parses a section from the collector until the end pattern, which is included. Empty lines are skipped.
	 * Lines that are not separated by the delimiter token are considered extra info for the previous line THIS may not work for key: value pairs and could have multiple values
	 * in one line and may cause problem when a value is comma delimited. 
	 * 
	 * @return Map containing section data
	 * @throws IOException 
	 */	
	public Map<String, String> parseSectionIncludingPattern(String delimiter, Pattern... endPattern) throws IOException {
		return parseSection(true, true, delimiter, endPattern );
	}

	/**
	 * Parses a section from the point it is currently in, until the ending
	 * pattern is found. Empty lines are skipped and the matching line is not included.
	 * Duplicate keys WILL be ignored
	 * @return Map containing section data
	 * @throws IOException 
	 */
	public Map<String, String> parseSectionToPattern(Pattern... endPattern) throws IOException {
		return parseSection(true, false, COLON_DELIMITER, endPattern );
	}

	/**
	 * Parses a section from the collector until the end pattern. Empty lines are skipped.
	 * Lines that are not separated by the delimeter token are considered extra info for the previous line. 
	 * THIS may not work for key pairs and could have multiple values in one line and may cause 
	 * problem when a value is comma delimited. 
	 * 
	 * @return Map containing section data
	 * @throws IOException 
	 */	
	public Map<String, String> parseSectionToPattern(String delimiter, Pattern... endPattern) throws IOException {
		return parseSection(true, false, delimiter, endPattern );
	}
	
	
	/**
	 * Lines are trimmed first, and the end patterns are tested before blank-line handling, so an
	 * end pattern that matches "" ends the section on a blank line. The delimiter is a regex
	 * passed to String.split.
	 */
	private Map<String, String> parseSection(boolean forceUntilPattern, boolean includePattern, String delimiter, Pattern... endPattern) 
			throws IOException {
		// Keys ignore case: "WWN" and "wwn" share one entry, and the first value stored wins.
		final Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		
		String line;
		String lastKey = null;

		while((line = readLine()) != null){
			line = line.trim();
			if (endPattern != null) {
				for (Pattern p : endPattern) {
					if (p.matcher(line).matches()) {
						if (includePattern) {
							// A split limit of 2 keeps any later delimiters in the value: "Time:
							// 10:20" gives key "Time" and value "10:20".
							String[] tokens = line.split(delimiter, 2);
							if (tokens.length == 2) {
								String key = tokens[0].trim();
								String value = tokens[1].trim();
								if (!props.containsKey(key)) {
									props.put(key, value);
								}
							}
						}
						// The end-pattern line is consumed even when it is not added to the map.
						parsingSection = false;
						return props;
					}

				}
			} 
			// Without forceUntilPattern, blank lines before the first content line are skipped.
			// parsingSection is a field, so its value carries over between calls; end of stream
			// does not reset it.
			if (line.length() == 0) {
				if (forceUntilPattern) {
					// only the end pattern finishes the section
					continue;
				}

				if (parsingSection) {	
					parsingSection = false;
					break;
				}
			}
			else {
				parsingSection = true;
				String[] tokens = line.split(delimiter, 2);
				if (tokens.length == 2) {
					String key = tokens[0].trim();
					lastKey = key;
					String value = tokens[1].trim();
					if (!props.containsKey(key)) {
						props.put(key, value);
					}
				} 
				else if (tokens.length == 1) {
					// extra value for key
					String value = tokens[0].trim();									
					// Delimiter-free lines that come before any key are dropped.
					if (lastKey != null) {
						String currentValue = props.get(lastKey);
						if (currentValue == null) {
							props.put(lastKey, value);
						} 
						else {
							props.put(lastKey, currentValue + "," + value);
						}
					}
				}
			}
		}

		// End of stream returns whatever was collected, possibly an empty map.
		return props;

	}
	/**
	 * Check whether the <em>next non-whitespace</em> line read from the shell matches the passed {@link Pattern}.
	 *
	 * A typical use is to check if the response from a shell-command has data (other than empty lines) immediately after
	 * entering the command.
	 *
	 * Any number of blank lines is skipped until the first <em>non-whitespace</em> line is read. That line is
	 * marked for reuse, so the next {@link #readLine()} returns it again, whether it matched or not.
	 *
	 * @param pattern The {@link Pattern} to be checked (NULL will return false).
	 * @return True if the <em>first</em> non-whitespace line read from the stream matches the specified pattern,
	 * otherwise false.
	 * @throws IOException   In case we cannot read from the stream.
	 */
	public boolean firstDataLineMatches( Pattern pattern ) throws IOException {
		if ( null == pattern ) {
			return false;
		}
		String line;

		while ( null != (line = readLine()) ) {
			final String trimmed = line.trim();
			if ( trimmed.isEmpty() ) {
				//allow any number of blank-lines until we reach a line that is not blank.
				continue;
			} else if ( pattern.matcher(trimmed).matches() ) {
				// The pushed-back line is the untrimmed original.
				reuseCachedLineOnce();
				return true;
			} else {
				//rewind so the caller can continue to read from the first line that doesn't match the pattern
				reuseCachedLineOnce();
				return false;
			}
		}
		return false;
	}

}
