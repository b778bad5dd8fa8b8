/*
 * Builds HTML fragments for simulation reports. Some helpers return strings: enum labels, nested
 * lists for an OData diff path, status spans, table-row openers chosen from simulation statistics,
 * and the success rate. Others write tags straight to a BufferedWriter. Cell, header, note and
 * data-source text is escaped with escapeHtml4. writeHeader embeds the stylesheet resource
 * /css/report.css line by line in a head element.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.simulation.SimulationStats;
import com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class HtmlUtils {

	private HtmlUtils() {
		// Hidden
	}

	public static String formatEnum(Enum<?> e) {
		if (e == null) {
			return "";
		}
		// Underscore is the word delimiter, so capitalizeFully lowercases all but the first letter
		// of each word, and the underscores then become spaces; SKIPPED_SUCCESSFUL becomes
		// "Skipped Successful", and null gives an empty string.
		return StringUtils.replaceChars(WordUtils.capitalizeFully(e.name(), new char[] {'_'}), '_', ' ');
	}

	/**
	 * Each path element becomes a list item that opens a new nested ul, so a three-element path
	 * yields three levels. Attributes follow the bold name in parentheses, separated by commas;
	 * those with a diff type are wrapped in a classed span with a +, - or &ne; prefix.
	 */
	public static String getOdataDiffHtmlDescription(OdataDiff diff) {
		StringBuilder buffer = new StringBuilder(4096);
		for (OdataElement element : diff.getPath()) {
			buffer.append("<ul><li><b>");
			buffer.append(element.getName());
			buffer.append("</b>");
			if (!CollectionUtils.isEmpty(element.getAttributes())) {
				buffer.append("(");
				String separator = "";
				for (OdataAttribute attribute : element.getAttributes()) {
					DiffType attributeType = attribute.getDiffType();
					buffer.append(separator);
					if (attributeType != null) {
						String typePrefix;
						switch (attributeType) {
						case ADDED:
							typePrefix = "+";
							break;
						case REMOVED:
							typePrefix = "-";
							break;
						case CHANGED:
							typePrefix = "&ne;";
							break;
						default:
							// Reached only by a DiffType constant other than the three handled
							// here.
							throw new IllegalArgumentException("Unknown type: " + attributeType);
						}
						buffer.append(getSpanTag(attributeType));
						buffer.append(typePrefix);
						buffer.append(attribute.getName().toString());
						buffer.append("</span>");
					} else {
						buffer.append(attribute.getName().toString());
					}
					separator = ", ";
				}
				buffer.append(")");
			}
			buffer.append("</li>");
		}
		// Closes one ul for each ul opened in the loop; an empty path yields an empty string.
		buffer.append(StringUtils.repeat("</ul>", diff.getPath().size()));
		return buffer.toString();
	}
	
	public static String getSpanTag(DiffType type) {
		switch (type) {
		case ADDED:
			return "<span class=\"Added\">";
		case REMOVED:
			return "<span class=\"Removed\">";
		case CHANGED:
			return "<span class=\"Changed\">";
		// Any other DiffType gets a span with no class.
		default: 
			return "<span>";
		}
	}

	public static String getSummaryStatus(OdataDiffSummary summary) {
		return getSummaryStatus(summary.getExpected(), summary.getNotes());
	}

	/**
	 * The class name and the visible text are the same word. Notes are split on runs of CR and LF,
	 * so blank lines vanish and each remaining line becomes an escaped list item; "a\r\n\r\nb"
	 * gives two items.
	 */
	public static String getSummaryStatus(boolean expected, CharSequence notes) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<span class=\"");
		if (expected) {
			buffer.append("Expected");
		} else {
			buffer.append("Unexpected");
		}
		buffer.append("\">");
		if (expected) {
			buffer.append("Expected");
		} else {
			buffer.append("Unexpected");
		}
		buffer.append("</span>");	
		if (StringUtils.isNotBlank(notes)) {
			String[] lines = StringUtils.split(notes.toString(), "\r\n");
			buffer.append("<ul>");
			for (String line : lines) {
				buffer.append("<li>");
				buffer.append(StringEscapeUtils.escapeHtml4(line));
				buffer.append("</li>");
			}
			buffer.append("</ul>");
		}
		return buffer.toString();
	}

	/**
	 * @return the lines of the CSS style
	 */
	public static List<String> loadCss() throws IOException {
		// Read from the classpath root on every call, so writeHeader reloads it for each report.
		return IOUtils.readLines(HtmlUtils.class.getResourceAsStream("/css/report.css"), StandardCharsets.UTF_8);
	}

	public static String getTrDeclaration(SimulationStats simulationStats) {
		// A failure outranks an unexpected OData diff: when both counts are positive, the row gets
		// the Failure class.
		if (simulationStats.get(SimulationStats.Type.SIMULATION_FAILED) > 0) {
			return getTrDeclaration(SimulationStats.Type.SIMULATION_FAILED);
		} 
		if (simulationStats.get(SimulationStats.Type.UNEXPECTED_ODATA_DIFF) > 0) {
			return getTrDeclaration(SimulationStats.Type.UNEXPECTED_ODATA_DIFF);
		}
		return getTrDeclaration(SimulationStats.Type.SIMULATION_SUCCESSFUL);
	}
	
	public static String getTrDeclaration(SimulationStats.Type type) {
		switch (type) {
		case SIMULATION_FAILED:
			return "<tr class=\"Failure\">";
		case UNEXPECTED_ODATA_DIFF:
			return "<tr class=\"OdataDiff\">";
		default:
			return "<tr>";
		}
	}

	public static void writeln(BufferedWriter out, String line) throws IOException {
		out.write(line);
		out.newLine();
	}

	public static void writeTh(BufferedWriter out, String header) throws IOException {
		out.write("<th>");
		out.write(StringEscapeUtils.escapeHtml4(header));
		out.write("</th>");		
	}

	public static void writeTh(BufferedWriter out, String header, int widthPercent) throws IOException {
		// The width is emitted as a percentage, e.g. 25 gives width="25%".
		out.write("<th width=\"" + widthPercent + "%\">");
		out.write(StringEscapeUtils.escapeHtml4(header));
		out.write("</th>");		
	}

	public static void writeTd(BufferedWriter out, String value) throws IOException {
		out.write("<td>");
		out.write(StringEscapeUtils.escapeHtml4(value));
		out.write("</td>");		
	}

	public static void writeTd(BufferedWriter out, int value) throws IOException {
		out.write("<td>");
		out.write(Integer.toString(value));
		out.write("</td>");		
	}

	public static void writeSeparator(BufferedWriter out) throws IOException {
		writeln(out, "<p/><hr align=\"left\" width=\"95%\" size=\"1\" /><p/>");
	}

	public static void writeHeader(BufferedWriter out) throws IOException {
		writeln(out, "<head>");
		writeln(out, "<style type=\"text/css\">");
		// Blank lines are dropped, and each rule is trimmed and indented by six spaces.
		for (String cssRule : loadCss()) {
			if (StringUtils.isNotBlank(cssRule)) {
				writeln(out, "      " + cssRule.trim());
			}
		}
		writeln(out, "</style>");
		writeln(out, "</head>");
	}

	public static String extractDataSourceDescription(SimulationResultReader reader) {
		return StringEscapeUtils.escapeHtml4(SimulationUtils.extractDataSourceDescription(reader));
	}

	public static String getFormattedSuccessRate(SimulationStats simulationStats) {
		// Skipped successes count as successes, and failures are simulation failures plus
		// unexpected OData diffs; 7 successful, 1 skipped and 2 failed give 100*8/10, shown as
		// 80.00%.
		int successCount = simulationStats.get(SimulationStats.Type.SIMULATION_SUCCESSFUL) + simulationStats.get(SimulationStats.Type.SKIPPED_SUCCESSFUL);
		int failureCount = simulationStats.get(SimulationStats.Type.SIMULATION_FAILED) + simulationStats.get(SimulationStats.Type.UNEXPECTED_ODATA_DIFF);
		// Guards the division: when there are no counted outcomes, the rate is "N/A".
		if (successCount + failureCount > 0) {
			double successRate = 100.0 * successCount / (successCount + failureCount);
			return formatPercentage(successRate);			
		} else {
			return "N/A";
		}		
	}

	/**
	 * Format a floating point percentage ("54.3813") as a String ("54.38%")
	 */
	public static String formatPercentage(double value) {
		// %.2f rounds to two decimals and %% emits a literal percent sign; String.format uses the
		// default locale, so the decimal mark may be a comma.
		return String.format("%.2f%%", value);
	}
}
