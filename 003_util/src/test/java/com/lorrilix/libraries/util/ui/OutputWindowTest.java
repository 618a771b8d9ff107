/*
 * Opens an OutputWindow that takes over System.out and System.err, then checks the text, colour
 * and links that show up in its OutputPanel. Lines are appended on the Swing event thread, so
 * reads first wait for that thread to finish its queue. waitForClose must keep blocking until the
 * frame gets a closing event. A second open reuses the same window with an empty panel, and
 * dispose puts the original streams back.
 */
package com.lorrilix.libraries.util.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

/** Opens a real window: needs a display (Xvfb on a headless machine). */
class OutputWindowTest {

	/**
	 * Searches the component tree depth-first and returns the first component of the given type,
	 * or null if there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(JTextPane pane) throws Exception {
		// Waiting on an empty task makes sure every append queued before it has run.
		SwingUtilities.invokeAndWait(() -> { }); // lines arrive on the event thread
		return pane.getText();
	}

	private static void closeAndWait(OutputWindow window) throws Exception {
		CompletableFuture<Void> waiting = CompletableFuture.runAsync(window::waitForClose);
		// The 300 ms timeout shows that waitForClose is still blocking while the frame is open.
		assertThrows(TimeoutException.class, () -> waiting.get(300, TimeUnit.MILLISECONDS));
		JFrame frame = window.getFrame();
		// Sending WINDOW_CLOSING on the event thread acts like a user closing the window.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		waiting.get(10, TimeUnit.SECONDS);
		SwingUtilities.invokeAndWait(() -> assertFalse(frame.isVisible()));
	}

	@Test
	void u41_outputWindowShowsSystemOutAndErrUntilClosed() throws Exception {
		// The original streams are kept so the test can check that open replaces them and dispose
		// restores them.
		PrintStream out = System.out;
		PrintStream err = System.err;
		UIConstants.setPreferredLookAndFeel();
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		OutputWindow window = OutputWindow.open();
		try {
			OutputPanel panel = window.getOutputPanel();
			assertTrue(window.getFrame().isShowing());
			assertSame(panel, window.getFrame().getContentPane());
			assertNotSame(out, System.out);
			assertNotSame(err, System.err);
			JTextPane pane = find(panel, JTextPane.class);
			assertEquals(UIConstants.CONSOLE_FONT, pane.getFont());

			String hello = "gr\u00fc\u00df \u2713 \u03a9";
			System.out.println(hello);
			System.err.println("see <http://example.com/a%20b> now");
			// A stream created with ISO-8859-1 still shows the umlauts correctly, so its bytes are
			// decoded with that charset.
			panel.createPrintStream("ISO-8859-1", null).println("\u00e4\u00f6\u00fc");
			String expected = hello + "\nsee <http://example.com/a%20b> now\n\u00e4\u00f6\u00fc\n";
			assertEquals(expected, text(pane));
			assertEquals(4, find(panel, JList.class).getModel().getSize()); // three lines and the empty last

			StyledDocument doc = pane.getStyledDocument();
			// Text written to System.err is shown in red.
			assertEquals(Color.RED, StyleConstants.getForeground(doc.getCharacterElement(expected.indexOf("see")).getAttributes()));
			List<OutputPanel.Link> clicked = new ArrayList<>();
			panel.setLinkHandler(clicked::add);
			int at = expected.indexOf("example");
			SwingUtilities.invokeAndWait(() -> {
				try {
					// The click lands in the middle of the first character of "example", inside
					// the link; the tooltip shows the href with %20 decoded to a space, while the
					// handler gets the raw href.
					Rectangle r = pane.modelToView2D(at).getBounds();
					MouseEvent click = new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + 1, r.y + r.height / 2, 1, false);
					pane.dispatchEvent(click);
					assertEquals("http://example.com/a b", pane.getToolTipText(click));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals("http://example.com/a%20b", clicked.get(0).getHref());

			closeAndWait(window);
			// a second open clears the panel and waits for its own close
			assertSame(window, OutputWindow.open());
			System.out.println("again");
			assertEquals("again\n", text(pane));
			closeAndWait(window);
		} finally {
			// dispose runs in finally, so the streams are restored even when an assertion above
			// fails.
			window.dispose();
		}
		assertSame(out, System.out);
		assertSame(err, System.err);
	}
}
