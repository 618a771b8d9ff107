/*
 * Shows text written through output streams in a read-only, non-wrapping text pane with a
 * line-number column, and turns angle-bracketed URIs into clickable links. Streams made by
 * createOutputStream collect bytes up to each newline, decode that line and hand it to the Swing
 * event thread as a LineEvent. LineEvent splits the line around link matches and appends each
 * piece to the document, tagging each link with a Link object under the link attribute. The mouse
 * handlers read that attribute back through getLink to choose the cursor and the tooltip, and to
 * find the link passed to the current LinkHandler. After each line and after clear, the row header
 * model is told to re-read the line count.
 */
package com.lorrilix.libraries.util.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class OutputPanel extends JComponent {
	private JTextPane outputArea;
	private JScrollPane scrollPane;
	private JList<String> rowHeader;

	/**
	 * Numbers the row header from the count of the document root element's children, one per line;
	 * an empty document still has one element, so the header shows 1.
	 */
	private class RowHeaderListModel extends AbstractListModel<String> {
		public int getSize() {
			return outputArea.getDocument().getDefaultRootElement().getElementCount();
		}

		public String getElementAt(int index) {
			return String.valueOf(index + 1);
		}

		/**
		 * Called after each appended line and after clear. The list re-reads getSize, so this event
		 * only has to signal a change at the end.
		 */
		public void update() {
			int size = getSize();
			fireIntervalAdded(outputArea, size, size);
		}
	}

	public static class Link {
		private final String href;
		private final String title;

		public Link(String href, String title) {
			this.href = href;
			this.title = title;
		}

		public String getHref() {
			return href;
		}

		public String getTitle() {
			return title;
		}
	}
	
	/**
	 * Receives clicks on link text; setting the handler to null turns clicks off, because the
	 * click listener checks for null first.
	 */
	public interface LinkHandler {
		void linkClicked(Link link);
	}

	/**
	 * Opens the href with the platform browser; a malformed URI or an IO failure goes to
	 * internalException, which prints the stack trace.
	 */
	private final class DefaultLinkHandler implements LinkHandler {
		@Override
		public void linkClicked(Link link) {
			try {
				Desktop.getDesktop().browse(URI.create(link.getHref()));
			} catch (IOException | IllegalArgumentException ex) {
				internalException(ex);
			}
		}
	}

	private static class Styles {
		/**
		 * Attribute key under which each link run stores its Link; getLink reads it back.
		 */
		public static final String LINK_ATTR = "link";
		
		/**
		 * Null, so text from createOut and createOutputStream() is inserted with no character
		 * attributes of its own.
		 */
		public final static SimpleAttributeSet DEFAULT;
		static {
			DEFAULT = null;
		}
		public final static SimpleAttributeSet ERROR = new SimpleAttributeSet();
		public final static SimpleAttributeSet WARNING = new SimpleAttributeSet();
		public final static SimpleAttributeSet LINK = new SimpleAttributeSet();
		static {
			StyleConstants.setForeground(ERROR, Color.RED);
			StyleConstants.setBold(ERROR, true);
			StyleConstants.setForeground(WARNING, new Color(128, 128, 0));
			StyleConstants.setBold(WARNING, true);
			StyleConstants.setForeground(LINK, Color.BLUE);
			StyleConstants.setUnderline(LINK, true);
		}
	}

	private JPopupMenu popupMenu = new JPopupMenu();
	private LinkHandler linkHandler = new DefaultLinkHandler();

	public OutputPanel() {
		this(UIConstants.CONSOLE_FONT);
	}

	public OutputPanel(Font font) {
		setLayout(new BorderLayout());
		// Tooltips come from the link under the mouse, and no fixed tooltip text is ever set, so
		// the pane has to be registered with the ToolTipManager by hand.
		outputArea = new JTextPane() {
			@Override
			public String getToolTipText(MouseEvent e) {
				Link link = getLink(e.getPoint());
				return link != null? link.getTitle() : null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(outputArea);
		outputArea.setFont(font);
		outputArea.setEditable(false);
		outputArea.setBorder(new EmptyBorder(0,10,0,0));
		outputArea.addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				Link link = getLink(e.getPoint());
				if(link != null) {
					outputArea.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					outputArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
			
			public void mouseDragged(MouseEvent e) {
			}
		});
		outputArea.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(linkHandler != null) {
					Link link = getLink(e.getPoint());
					if(link != null) {
						linkHandler.linkClicked(link);
					}
				}
			}
		});
		RowHeaderListModel rowHeaderListModel = new RowHeaderListModel();
		rowHeader = new JList<>( rowHeaderListModel );
		rowHeader.setBackground( UIConstants.COLOR_ROWHEADER_BACKGROUND );
		rowHeader.setFont( outputArea.getFont() );
		// A fixed cell height equal to the text line height keeps each number level with its line.
		rowHeader.setFixedCellHeight( outputArea.getFontMetrics( outputArea.getFont() ).getHeight() );
		rowHeader.setCellRenderer( new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
				Component component = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				setHorizontalAlignment( SwingConstants.RIGHT );
				setHorizontalTextPosition( SwingConstants.LEADING );
				return component;
			}
		} );
		rowHeader.setSelectionBackground( outputArea.getSelectionColor() );

		// The viewport sizes this plain panel rather than the text pane, so long lines widen the
		// view and scroll horizontally instead of wrapping.
		JPanel noWrapPanel = new JPanel( new BorderLayout() );
		noWrapPanel.add( outputArea );
		scrollPane = new JScrollPane( noWrapPanel );
		scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		scrollPane.setRowHeaderView( rowHeader );
		add(scrollPane, BorderLayout.CENTER);
		createMenuItems();
		MouseListener popupListener = new PopupListener(popupMenu);
		outputArea.addMouseListener(popupListener);
	}
	
	public LinkHandler getLinkHandler() {
		return linkHandler;
	}
	
	public void setLinkHandler(LinkHandler linkHandler) {
		this.linkHandler = linkHandler;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	public void clear() {
		// An empty text still leaves one empty line, so after the update the header drops back to
		// a single 1.
		outputArea.setText("");
		((RowHeaderListModel) rowHeader.getModel()).update();
	}

	private void createMenuItems() {
	}

	/**
	 * Maps a view point to a document offset and returns the Link stored on the character run
	 * there, or null when the point maps to no offset or the run is plain text.
	 */
	private Link getLink(Point p) {
		Link link = null;
		int pos = outputArea.viewToModel(p);
		if (pos >= 0) {
			AttributeSet attrs = outputArea.getStyledDocument().getCharacterElement(pos).getAttributes();
			link = (Link) attrs.getAttribute(Styles.LINK_ATTR);
		}
		return link;
	}

	private void internalException(Exception e) {
		e.printStackTrace();
	}
	
	public String getDefaultEncoding() {
		return "UTF-8";
	}

	public PrintStream createOut() {
		return createPrintStream(getDefaultEncoding(), Styles.DEFAULT);
	}
	
	public PrintStream createErr() {
		return createPrintStream(getDefaultEncoding(), Styles.ERROR);
	}

	/**
	 * Autoflush is on, so println passes its bytes, newline included, into the stream at once. An
	 * unknown encoding name makes Charset.forName throw.
	 */
	public PrintStream createPrintStream(String encoding, final AttributeSet style) {
		return new PrintStream(createOutputStream(encoding, style), true, Charset.forName(encoding));
	}

	public OutputStream createOutputStream() {
		return createOutputStream(getDefaultEncoding(), Styles.DEFAULT);
	}

	/**
	 * Each returned stream keeps its own decoder and buffers, so streams never mix partial lines.
	 * Bytes after the last newline stay buffered until a later newline arrives.
	 */
	public OutputStream createOutputStream(final String encoding, final AttributeSet style) {
		final Charset charset = Charset.forName(encoding);
		final CharsetDecoder decoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		return new OutputStream() {
			private final ByteBuffer byteBuffer = ByteBuffer.allocate(16384);
			private final CharBuffer charBuffer = CharBuffer.allocate(16384);

			@Override
			public void write(byte[] bytes, int off, int len) throws IOException {
				for (int i = off, end = off + len; i < end; i++) {
					byte b = bytes[i];
					byteBuffer.put(b);
					// Lines are split on the raw newline byte; in UTF-8 this byte never occurs
					// inside a multi-byte character.
					boolean eol = (b & 0xff) == '\n';
					if (eol) {
						// Flip the byte buffer so that decoding reads exactly the bytes of this
						// line, newline included.
						byteBuffer.limit(byteBuffer.position());
						byteBuffer.rewind();
						// Decoding each line as complete input, then flushing and resetting, keeps
						// decoder state from carrying into the next line; malformed or unmappable
						// bytes become replacement characters.
						decoder.decode(byteBuffer, charBuffer, true);
						decoder.flush(charBuffer);
						decoder.reset();
						charBuffer.limit(charBuffer.position());
						charBuffer.rewind();
						String line = new String(charBuffer.toString());
						emitLine(line);
						// Both buffers go back to empty at full capacity for the next line.
						charBuffer.rewind();
						charBuffer.limit(charBuffer.capacity());
						byteBuffer.rewind();
						byteBuffer.limit(byteBuffer.capacity());
					}
				}
			}

			private void emitLine(String line) {
				// Document changes happen on the event thread; invokeLater runs the LineEvents in
				// the order they were posted, so lines appear in write order.
				SwingUtilities.invokeLater(new LineEvent(line, style));
			}

			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}
		};
	}

	/**
	 * Matches an angle-bracketed URI: a letter-led scheme, a colon, then URI characters whose last
	 * one excludes trailing punctuation such as '.', ',' or '?'. The brackets are part of the
	 * match.
	 */
	private static final Pattern linkPattern = Pattern
			.compile("<[a-zA-Z][a-zA-Z_0-9+-\\.]*:[-a-zA-Z0-9+&@#/%?=~_|!:,\\.;]*[-a-zA-Z0-9+&@#/%=~_|]>");

	private class LineEvent implements Runnable {

		private final String line;
		private final AttributeSet style;

		public LineEvent(String line, AttributeSet style) {
			this.line = line;
			this.style = style;
		}

		@Override
		public void run() {
			// For "see <a:b%20c> now" this inserts "see " in the stream style, then the token
			// "<a:b%20c>" as a link with href "a:b%20c" and title "a:b c", then " now" in the
			// stream style. The finally block updates the row header even when matching or
			// insertion throws.
			try {
				Matcher matcher = linkPattern.matcher(line);
				int end = 0;
				while (matcher.find()) {
					int start = matcher.start();
					// A link at the very start of the line has no text before it to insert.
					if (start > 0) {
						String before = line.substring(end, matcher.start());
						insert(before, style);
					}
					end = matcher.end();
					String token = line.substring(start, end);
					String href = line.substring(start + 1, end - 1);
					String title;
					try {
						// The decoded href becomes the tooltip; if decoding throws, as with a bad
						// percent sequence, the raw href is used.
						title = URLDecoder.decode(href, "UTF-8");
					} catch (Exception e) {
						title = href;
					}
					// Cloning leaves the shared LINK style unchanged while each run gets its own
					// Link.
					final SimpleAttributeSet linkAttrs = (SimpleAttributeSet) Styles.LINK.clone();
					linkAttrs.addAttribute(Styles.LINK_ATTR, new Link(href, title));
					insert(token, linkAttrs);
				}
				// Inserts the text after the last link, or the whole line when it has no link.
				if (end < line.length()) {
					insert(line.substring(end), style);
				}
			} finally {
				((RowHeaderListModel) rowHeader.getModel()).update();
			}
		}
	}

	/**
	 * Appends at the current end of the document; if the insertion fails, the error is printed and
	 * the text is dropped.
	 */
	private void insert(String s, AttributeSet attrs) {
		try {
			outputArea.getDocument().insertString(outputArea.getDocument().getLength(), s, attrs);
		} catch (Exception e) {
			internalException(e);
		}
	}

}
