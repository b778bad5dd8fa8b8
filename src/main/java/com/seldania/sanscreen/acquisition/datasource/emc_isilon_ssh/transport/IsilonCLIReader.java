package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class IsilonCLIReader extends BufferedReader {
	private static final Logger logger = Logger.getLogger(IsilonCLIReader.class);
	
	private boolean parsingSection = false;
	private boolean isSimulating;

	public IsilonCLIReader(Reader in) {
		super(in);
	}
	
	public IsilonCLIReader(Reader in, boolean isSimulating) {
		this(in);
		this.isSimulating = isSimulating;
	}

	public boolean isSimulating() {
		return isSimulating;
	}

	int linesRead;
	String lastLine, cachedLine;
	public int getLineNumber() {
		return this.linesRead;
	}

	public String getLastLine() {
		return lastLine;
	}
	
	public String getCachedLine() {
		return this.cachedLine;
	}
	
	boolean useCachedLine = false;
	public void reuseCachedLineOnce() {
		useCachedLine = true;
	}

	@Override
	public String readLine() throws IOException {
		// A pushed-back line comes back without reading or counting. One call to
		// reuseCachedLineOnce gives exactly one replay, and after end of input that replay is
		// null.
		if (useCachedLine) {
			useCachedLine = false;
			return cachedLine;
		}
		
		// The count includes the last read that returns null, so it can be one more than the
		// number of input lines.
		this.linesRead++;
		String s = super.readLine();
		lastLine = s;
		cachedLine = s;
		return s;
	}

	public static class Match {
		String patternMatched;
		String[] groupsReturned;
		public String getPatternMatched() {
			return patternMatched;
		}
		public String[] getGroupsReturned() {
			return groupsReturned;
		}
	}
	
	/**
	 * Skips blank lines.
	 * Leaves the reader at the first non-blank line.
	 * 
	 * @throws IOException
	 */
	public void skipBlankLines() throws IOException {
		String line;
		while ((line = this.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				this.reuseCachedLineOnce();
				return;
			}
		}
	}
	
	/**
	 * Reads all lines until a match is found.
	 * @throws IOException
	 */
	public final String[] returnGroupsFromMatchedPattern(Pattern linePattern) throws IOException {
		return returnGroupsFromMatchedPattern(linePattern, -1);
	}

	/**
	 * Returns the first match found / when the line doesn't match, use the
	 * next line and so on.
	 */
	public final Match returnGroupsFromMatchedPatterns(Pattern... linePatterns) throws IOException {
		return returnGroupsFromMatchedPatterns(linePatterns, -1);
	}
	
	/**
	 * Returns the first match found / when the line doesn't match, use the
	 * next line and so on.
	 * 
	 * @param lines negative => read all lines
	 * @return pair of the pattern string that matched and the matching groups
	 * if none returned null
	 * @throws IOException
	 */
	public final Match returnGroupsFromMatchedPatterns(Pattern[] linePatterns, int lines) throws IOException {
		int linesSearched = 0;
		for (;lines < 0 || linesSearched < lines; linesSearched++) {
			String line = this.readLine();
			if (line == null) {
				break;
			}
			// Only zero-length lines are skipped here. Whitespace-only lines are tested and logged
			// if unmatched, and they still count toward the lines limit. The matched line is
			// consumed.
			if (line.isEmpty()) {
				continue;
			}
			for (Pattern p : linePatterns) {
				Matcher lineMatcher = p.matcher(line);
				// Patterns are tried in array order and the first match wins. Group 0 is left out,
				// so groups[i] holds group i+1, and an optional group that did not take part gives
				// null.
				if (lineMatcher.matches()) {
					int matchedGroupNumber = lineMatcher.groupCount();
					String[] matches = new String[matchedGroupNumber];
					for (int i = 0; i < matchedGroupNumber; i++) {
                        matches[i] = lineMatcher.group(i + 1);
					}
					Match matchFound = new Match();
					matchFound.patternMatched = p.toString();
					matchFound.groupsReturned = matches;
					return matchFound;
				}
			}
			// no matches?
			logger.warn(PackageContext.getLogPrefix() + " - non matched line: " + line);
		}
		return null;
	}

	/**
	 * lines negative => read all lines
	 * @throws IOException
	 */
	public final String[] returnGroupsFromMatchedPattern(Pattern linePattern, int lines) throws IOException {
		Match foundMatch = returnGroupsFromMatchedPatterns(new Pattern[]{linePattern}, lines);
		if (foundMatch == null) {
			return null;
		}
		return foundMatch.groupsReturned;
	}
	
	public final String returnGroupFromMatchedPattern(Pattern linePattern, int lines) throws IOException {
		String[] groupsFound = returnGroupsFromMatchedPattern(linePattern, lines);
		// Also null when the pattern has no capturing groups.
		if (groupsFound == null || groupsFound.length == 0) {
			return null;
		}
		return groupsFound[0];
	}
	
	/**
     * Reads all lines until a match is found.
     * 
     * @throws IOException
     */
	public final String returnGroupFromMatchedPattern(Pattern linePattern) throws IOException {
		return returnGroupFromMatchedPattern(linePattern, -1);
	}
	
	/**
	 * Reads all lines until a match is found.
	 * 
	 * @return the pattern string that matched, or null if none
	 * @throws IOException
	 */
	public final String returnStringFromMatchedPatterns(Pattern[] linePatterns) throws IOException {
		return returnStringFromMatchedPatterns(linePatterns, -1);
	}

	/**
	 * @param line negative = read all lines
	 * @return the pattern string that matched, or null if none
	 * @throws IOException
	 */
	public final String returnStringFromMatchedPatterns(Pattern[] linePatterns, int line) throws IOException {
        for (int linesSearched = 0; (line < 0) || (linesSearched < line); linesSearched++) {
            String readLine = this.readLine();
            if (readLine == null) {
                return null;
            }
            // Unlike returnGroupsFromMatchedPatterns, empty lines are tested here and unmatched
            // lines are not logged.
            for (Pattern p : linePatterns) {
                Matcher lineMatcher = p.matcher(readLine);
                if (lineMatcher.matches())
                    return p.toString();
            }
        }
        return null;
	}

	public final boolean doesPatternExist(Pattern linePattern, int lines) throws IOException {
		String pattern = returnStringFromMatchedPatterns(new Pattern[] {linePattern}, lines);
		return pattern != null;
	}

	public final boolean doesPatternExist(Pattern linePattern) throws IOException {
		return doesPatternExist(linePattern, -1);
	}
	
	/**
	 * Loops through reading lines until it finds the given pattern.
	 * The matched line is the last line read.
	 * 
	 * @param pattern
	 * @throws IOException
	 * @exception DataSourceErrorException thrown if pattern is not found before the end of input
	 */
	public final void fastForwardToLine(Pattern pattern) throws IOException, DataSourceErrorException {
		int startLine = this.getLineNumber();
		// Every line up to and including the match is consumed. When nothing matches, the reader
		// is left at end of input.
		if (!doesPatternExist(pattern)) {
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Error parsing results from device", "Could not find " + pattern.toString() + " starting from line " + startLine);
		}
	}
	
	/**
	 * Parses key value from current reader location until the first empty line is encountered 
	 * 
	 * @throws IOException 
	 */
	public Map<String, String> parseSectionToEmptyLine()  throws IOException {
        return parseSection(false, false);
	}
	
	/**
	 * Parses key value from current reader location until specified pattern is encountered.
	 * 
	 * @param endPattern
	 */
	public Map<String, String> parseSection(Pattern... endPattern)  throws IOException {
	    return parseSection(false, false, endPattern);
	}
	
	/**
	 * Parses all non-blank lines from current reader location until specified pattern is encountered,
	 * including the matching line.
	 * 
	 * @param endPattern
	 */
	public Map<String, String> parseSectionIncludingPattern(Pattern... endPattern)  throws IOException {
	    return parseSection(true, true, endPattern);
	}
	
	public Map<String, String> parseSectionToPattern(Pattern... endPattern) throws IOException {
	    return parseSection(true, false, endPattern);
	}
	
	private Map<String, String> parseSection(final boolean forceUntilPattern, final boolean includePattern, Pattern... endPattern)  throws IOException {
		// Keys are compared case-insensitively and kept in sorted order
		Map<String, String> props = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		
		String line;
		String lastKey = null;
		while ((line = this.readLine()) != null) {
		    
            // Skip REST timeout notices mixed into the output
            line = line.trim();
		    if (line.startsWith("Timed out waiting for REST response data")) {
		        continue;
		    }
		    
			// Lines are trimmed before this test, so end patterns must match trimmed text. The
			// test runs before the blank-line check, so a pattern matching "" ends the section at
			// a blank line.
			if (endPattern != null) {
				for (Pattern p : endPattern) {
					if (p.matcher(line).matches()) {
					    if (includePattern) {
					        // The matching line is stored only if it contains a colon, and it
					        // never becomes lastKey.
					        String[] tokens = line.split(":", 2);
					        if (tokens.length == 2) {
					            String key = tokens[0].trim();
					            String value = tokens[1].trim();
					            if (!props.containsKey(key)) {
					                props.put(key, value);
					            }
					        }
					    }
					    parsingSection = false;
						return props;
					}
				}
			}
			
			if (line.length() == 0) {
				// With forceUntilPattern, blank lines are skipped and only an end pattern or end
				// of input stops parsing.
				if (!forceUntilPattern && parsingSection) {
				    parsingSection = false;
					return props;
				}
				continue;
			}
			
			// The limit of 2 keeps later colons in the value and keeps an empty value: "Path:
			// /ifs:data" gives "/ifs:data", and "Name:" gives "".
			String[] tokens = line.split(":", 2);
			// Before the first key, lines without a colon are ignored and blank lines do not end
			// the section.
			if (parsingSection || tokens.length >= 2) {
                if (tokens.length == 2) {
                    
                    parsingSection = true;
                    
                    String key = tokens[0].trim();
                    lastKey = key;
                    String value = tokens[1].trim(); 
                    // Just use first instance
                    if (!props.containsKey(key)) {
                        props.put(key, value);
                    }

                } else if (tokens.length == 1) {
                    // A line without a key continues the value of the previous key
                    String value = tokens[0].trim();
                    if (lastKey != null) {
                        String currentValue = props.get(lastKey);
                        if (currentValue == null) {
                            props.put(lastKey, value);
                        } else {
                            // Continuation lines are joined with a comma: "Nodes: 1" then "2"
                            // gives "1,2", and after "Nodes:" it gives ",2". lastKey is set even
                            // for an ignored duplicate key, so its continuation lines extend the
                            // first value.
                            props.put(lastKey, currentValue + "," + value);
                        }
                    }
                }
		    }
		}
		return props;
	}
	
    /**
     * Examines the next line after skipping blank lines. Restores the cache
     * so that the next time a readLine() is done, it picks up the line examined
     * here.
     * 
     * @param firstDataPattern
     * @throws IOException
     */
	public boolean firstDataLineMatches(Pattern firstDataPattern) throws IOException {
	    if (firstDataPattern == null) {
	        return false;
	    }
	    String line;
	    while ((line = this.readLine()) != null) {
	        String trimmed = line.trim();
	        if (trimmed.isEmpty()) {
	            continue;
	        }
	        if (firstDataPattern.matcher(trimmed).matches()) {
	            this.reuseCachedLineOnce();
	            return true;
	        }
	        // The line is pushed back whether or not it matched, untrimmed as read, although the
	        // test used the trimmed text.
	        this.reuseCachedLineOnce();
	        return false;
	    }
	    // end of input
	    return false;
	}
}
