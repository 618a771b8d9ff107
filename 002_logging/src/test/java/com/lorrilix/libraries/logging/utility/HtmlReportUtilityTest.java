/*
 * Checks that the handlers HtmlReportUtility attaches to a java.util.logging Logger write complete
 * HTML pages: one test covers the debug log page, the other the report page with Jenkins tables, a
 * custom table, a text section and a summary. Each test logs records, closes the logger and then
 * searches the written file as plain text. The shared assertPage helper checks the page frame,
 * using resource to load the style sheet and script and count to tally literal substrings. Loggers
 * are global by name, so each test turns off parent handlers and restores the logger in a finally
 * block.
 */
package com.lorrilix.libraries.logging.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorrilix.libraries.logging.LoggingException;
import com.lorrilix.libraries.logging.formatter.HtmlFormatter;
import com.lorrilix.libraries.logging.html.HtmlReportCustomMessage;
import com.lorrilix.libraries.logging.html.HtmlReportCustomTable;
import com.lorrilix.libraries.logging.html.HtmlReportJenkinsMessage;
import com.lorrilix.libraries.logging.html.HtmlReportJenkinsTable;
import com.lorrilix.libraries.logging.html.HtmlReportSection;
import com.lorrilix.libraries.logging.html.HtmlReportSummary;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterColumnDefinition;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTable;

class HtmlReportUtilityTest {

	/**
	 * Loads a classpath resource relative to HtmlReportUtility in the default charset and strips
	 * surrounding whitespace, so the text can be searched for inside the page.
	 */
	private static String resource(String name) throws IOException {
		try (InputStream in = HtmlReportUtility.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), Charset.defaultCharset()).strip();
		}
	}

	/**
	 * The limit -1 keeps trailing empty pieces, so pieces minus one is the number of occurrences:
	 * "a<tr>b<tr>" splits into "a", "b" and "", giving 2, where the default limit would drop the
	 * last piece and give 1. Pattern.quote makes the part match literally.
	 */
	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** A page with the frame, the style sheet once, the script, balanced tables and rows, no placeholder left. */
	private static void assertPage(String page, String title) throws IOException {
		assertTrue(page.startsWith("<!DOCTYPE html>"), page);
		assertTrue(page.strip().endsWith("</body>\n</html>"), page);
		assertTrue(page.contains("<title>" + title + "</title>"), page);
		// The style sheet must be embedded exactly once; zero or two copies both fail.
		assertEquals(1, count(page, resource("/logging.css")));
		assertEquals(1, count(page, "<script>\n" + resource("/logging.js") + "\n</script>"));
		assertEquals(count(page, "<table"), count(page, "</table>"));
		assertEquals(count(page, "<tr"), count(page, "</tr>"));
		// None of the template placeholders may survive into the finished page.
		for (String placeholder : List.of("%styleContent", "%scriptContent", "__DOCUMENT_", "%summaryContent",
				"%messageTypeCounters", "%textColor")) {
			assertFalse(page.contains(placeholder), placeholder);
		}
	}

	@Test
	void l5_debugLogPageWithRowsCountsAndSummary(@TempDir Path dir) throws Exception {
		Logger logger = Logger.getLogger("l5.debug");
		// Without this the records would also reach the root logger's handlers.
		logger.setUseParentHandlers(false);
		File file = dir.resolve("logs/debug.html").toFile();
		try {
			// The returned FileHandler is the one the two-argument closeLogger removes and closes;
			// after that the logger must have no handlers left.
			FileHandler handler = HtmlReportUtility.addDebugHandler(logger, file);
			// The angle brackets check that message text is escaped in the page.
			logger.severe("disk <full>");
			logger.warning("slow");
			logger.fine("step 1");
			// The summary object is logged last, after the three records it counts: one error, one
			// warning and one other.
			logger.finest(HtmlReportSummary.create());
			HtmlReportUtility.closeLogger(logger, handler);
			assertEquals(0, logger.getHandlers().length);

			String page = Files.readString(file.toPath(), Charset.defaultCharset());
			assertPage(page, "Log");
			// Pins the exact number of table rows on the page, so an extra or missing row fails.
			assertEquals(4, count(page, "<tr"));
			assertTrue(page.contains("<tr class=\"message Error\" style=\"color:#cc0000\">"), page);
			assertTrue(page.contains("<td>Error</td><td>l5.debug</td><td>disk &lt;full&gt;</td></tr>"), page);
			assertTrue(page.contains("<tr class=\"message Warning\" style=\"color:#b36b00\">"), page);
			// A FINE record appears under the level name Debug1.
			assertTrue(page.contains("<td>Debug1</td><td>l5.debug</td><td>step 1</td></tr>"), page);
			// With a count of 1 each part of the sentence is in the singular; the report test
			// shows the plural for 3.
			assertTrue(page.contains("Report contains 1 error message, 1 warning message and 1 other message."), page);
			// The counters are written in the order error, warning, other.
			assertTrue(page.contains("<div class=\"messageTypeCounters\">1,1,1</div>"), page);

			// the built-in formats, without properties: a table header row, no placeholder
			String head = new HtmlFormatter(new Properties()).getHead(null);
			// An empty Properties must still yield the built-in header row with no unfilled "$s"
			// format specifier.
			assertTrue(head.contains("<table><tr><th>Time</th>"), head);
			assertFalse(head.contains("$s"), head);
			// a bare file name lies in the working folder; a file under a plain file cannot be opened
			File bare = new File("l5-debug.html");
			// A relative file resolves against the working directory; the finally deletes it even
			// when the assertion fails.
			try {
				HtmlReportUtility.closeLogger(logger, HtmlReportUtility.addDebugHandler(logger, bare));
				assertTrue(bare.isFile());
			} finally {
				bare.delete();
			}
			// Files.writeString creates an empty regular file, so "x.html" beneath it cannot be
			// opened; the IOException must come back wrapped as the cause of a LoggingException.
			LoggingException unopened = assertThrows(LoggingException.class,
					() -> HtmlReportUtility.addDebugHandler(logger, Files.writeString(dir.resolve("plain"), "").resolve("x.html").toFile()));
			assertInstanceOf(IOException.class, unopened.getCause());
		} finally {
			// Removes any handler still attached if an assertion failed midway; a null level makes
			// the logger inherit its parent's level again.
			HtmlReportUtility.closeLogger(logger);
			logger.setLevel(null);
			logger.setUseParentHandlers(true);
		}
	}

	@Test
	void l6_reportWithTablesSectionAndSummary(@TempDir Path dir) throws Exception {
		Logger logger = Logger.getLogger("l6.report");
		logger.setUseParentHandlers(false);
		File file = dir.resolve("report.html").toFile();
		try {
			// No handler is kept here; the one-argument closeLogger at the end removes whatever
			// was attached.
			HtmlReportUtility.addReportHandler(logger, file);
			// The Jenkins table is created before the messages addressed to it by the name
			// "Checks".
			logger.info(HtmlReportJenkinsTable.createJenkinsTable("Checks"));
			logger.severe(HtmlReportJenkinsMessage.create("Checks", "broken <x>", "a.txt", "cat1", 3));
			// A line number of -1 leaves the line cell empty, as asserted below.
			logger.warning(HtmlReportJenkinsMessage.create("Checks", "odd", "b.txt", "cat2", -1));
			// A message without a table name still lands on the page.
			logger.info(HtmlReportJenkinsMessage.create("default table row"));
			// Level 850 lies between INFO (800) and WARNING (900); a record at this custom level
			// must still produce a row.
			logger.log(Level.parse("850"), HtmlReportJenkinsMessage.create("custom level row"));
			// No table "Missing" was created, so this row must not appear on the page.
			logger.info(HtmlReportJenkinsMessage.create("Missing", "dropped row", "", "", 1));
			logger.info(HtmlReportCustomTable.createCustomTable("Custom", true, List.of(
					HtmlWriterColumnDefinition.create("Name"), HtmlWriterColumnDefinition.create("Value").addHasFilter(true))));
			// A LinkedHashMap gives the row values a fixed iteration order.
			Map<String, String> values = new LinkedHashMap<>();
			values.put("Name", "n1");
			values.put("Value", "v1");
			logger.info(HtmlReportCustomMessage.create("Custom", values));
			// Section content is raw HTML and must be written unescaped.
			logger.info(HtmlReportSection.create("Notes", "<p>raw <b>html</b></p>"));
			logger.info(HtmlReportSummary.create());
			// A plain string that is no report object must not reach the page.
			logger.info("plain text");
			HtmlReportUtility.closeLogger(logger);
			assertEquals(0, logger.getHandlers().length);

			String page = Files.readString(file.toPath(), Charset.defaultCharset());
			// The title is asserted with its leading space.
			assertPage(page, " Report: report.html");
			assertTrue(page.contains("<tr class=\"message Error\"><td></td><td class=\"varColSeverity\">Error</td>"
					+ "<td class=\"varColDescription\">broken &lt;x&gt;</td><td class=\"varColFilename\">a.txt</td>"
					+ "<td class=\"varColCategory\">cat1</td><td class=\"varColLine\">3</td></tr>"), page);
			assertTrue(page.contains("<td class=\"varColDescription\">odd</td><td class=\"varColFilename\">b.txt</td>"
					+ "<td class=\"varColCategory\">cat2</td><td class=\"varColLine\"></td></tr>"), page);
			assertTrue(page.contains("<td class=\"varColDescription\">default table row</td>"), page);
			assertTrue(page.contains("<td class=\"varColDescription\">custom level row</td>"), page);
			assertTrue(page.contains("<td class=\"varColName\">n1</td><td class=\"varColValue\">v1</td></tr>"), page);
			assertTrue(page.contains("new Option('v1','v1');"), page);
			assertTrue(page.contains("<h2 align=\"left\">Notes</h2>\n<div class=\"textsection\">\n<p>raw <b>html</b></p>\n</div>"), page);
			assertFalse(page.contains("dropped row") || page.contains("plain text"), page);

			// a sorted table takes rows with missing and null values, which sort as empty
			HtmlWriterTable sorted = HtmlWriterTable.create("Sorted", "l6", true);
			sorted.addColumn(HtmlWriterColumnDefinition.create("Name"));
			sorted.addColumn(HtmlWriterColumnDefinition.create("Value"));
			Map<String, String> nullName = new HashMap<>();
			nullName.put("Name", null);
			nullName.put("Value", "2");
			// Three rows: name "b"; a null name with value 2; and no name at all with value 1.
			for (Map<String, String> row : List.of(Map.of("Name", "b"), nullName, Map.of("Value", "1"))) {
				sorted.addMessage(row);
			}
			String rows = sorted.getHtmlCode();
			// The expected order is 1, 2, b: both rows without a name sort as empty before "b",
			// and the rows are arranged so that 1 precedes 2, although they were added in the
			// reverse order. The 0 < check also fails when the first cell is missing, where
			// indexOf gives -1.
			assertTrue(0 < rows.indexOf(">1</td>") && rows.indexOf(">1</td>") < rows.indexOf(">2</td>") && rows.indexOf(">2</td>") < rows.indexOf(">b</td>"), rows);

			assertTrue(page.contains("<div class=\"messageTypeCounters\">1,1,3</div>"), page);
			// The summary must appear before the "Report Messages" heading although it was logged
			// after the rows.
			int summary = page.indexOf("Report contains 1 error message, 1 warning message and 3 other messages.");
			assertTrue(summary > 0 && summary < page.indexOf("Report Messages</h2>"), page);
			assertTrue(page.indexOf("Report Messages</h2>") < page.indexOf("Checks</h2>"), page);
			// If the side navigation is missing, indexOf gives -1 and substring throws, failing
			// the test.
			String sideNav = page.substring(page.indexOf("<div id=\"sections_sidenav\" class=\"sidenav\">"));
			// Each section heading must also appear as a link in the side navigation.
			for (String section : List.of("Summary", "Report Messages", "Checks", "Custom", "Notes")) {
				assertTrue(sideNav.contains("\">" + section + "</a></div>"), section);
			}
		} finally {
			HtmlReportUtility.closeLogger(logger);
			logger.setLevel(null);
			logger.setUseParentHandlers(true);
		}
	}
}
