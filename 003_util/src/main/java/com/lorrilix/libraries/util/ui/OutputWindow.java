/*
 * Hosts an OutputPanel in a frame and, while the frame is shown, redirects System.out and
 * System.err into it, with error output in the panel's error style. open() takes the window held
 * by instance and shows it; each show clears the panel, closes the previous panel streams and
 * installs fresh ones. Closing the frame only hides it and wakes a thread blocked in waitForClose,
 * while dispose() releases the frame and restores the streams captured at construction.
 */
package com.lorrilix.libraries.util.ui;

import com.lorrilix.libraries.util.common.Lazy;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/*
 * OutputWindow hlavní rozhraní okna s výstupem
 */
public class OutputWindow {

	/**
	 * Read when a window is constructed, so a later change does not retitle an existing frame.
	 */
	private static String title = "Output";
	private static URL iconURL = null;

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		OutputWindow.title = title;
	}

	public static void setIconURL(URL iconURL) {
		OutputWindow.iconURL = iconURL;
	}

	private static final Lazy<OutputWindow> instance = new Lazy<OutputWindow>() {
		@Override
		protected OutputWindow init() {
			return new OutputWindow();
		}
	};
	private final JFrame frame;
	private final OutputPanel outputPanel;
	private volatile boolean closed;
	private final PrintStream out;
	private final PrintStream err;
	private PrintStream outStream;
	private PrintStream errStream;
	
	public static OutputWindow open() {
		OutputWindow window = instance.get();
		window.show();
		return window;
	}

	public OutputWindow() {
		outputPanel = new OutputPanel();
		frame = new JFrame(title);
		if(iconURL != null) {
			try {
				Image image = frame.getToolkit().createImage(iconURL);
				frame.setIconImage(image);
			} catch(Exception e) {
			}
		}
		// The close button runs closed() instead of disposing, so open() can show the same frame
		// again.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closed();
			}
		});
		frame.setContentPane(outputPanel);
		Dimension screen = frame.getToolkit().getScreenSize();
		// The frame takes 4/5 of the screen width and 2/3 of its height and is centred: on a
		// 1920x1080 screen it is 1536x720 at (192, 180).
		frame.setSize(screen.width * 4 / 5, screen.height * 2 / 3);
		frame.setLocation((screen.width - frame.getWidth()) / 2, (screen.height - frame.getHeight()) / 2);
		// These are the streams in place before any redirection, and dispose() puts them back.
		this.out = System.out;
		this.err = System.err;
	}
	
	public JFrame getFrame() {
		return frame;
	}
	
	public OutputPanel getOutputPanel() {
		return outputPanel;
	}

	private synchronized void show() {
		outputPanel.clear();
		flushAndClose(outStream);
		flushAndClose(errStream);
		outStream = outputPanel.createOut();
		errStream = outputPanel.createErr();
		System.setOut(outStream);
		System.setErr(errStream);
		closed = false;
		frame.setVisible(true);
	}

	public synchronized void dispose() {
		frame.setVisible(false);
		frame.dispose();
		flushAndClose(outStream);
		flushAndClose(errStream);
		System.setOut(out);
		System.setErr(err);
	}
	
	private void flushAndClose(PrintStream stream) {
		if(stream != null) {
			stream.flush();
			stream.close();
		}
	}

	private void closed() {
		frame.setVisible(false);
		// Volatile because it is set on the event thread outside the lock. show() resets it, so
		// waitForClose waits again after the next open().
		closed = true;
		synchronized (this) {
			notify();
		}
	}

	public synchronized void waitForClose() {
		while(!closed) {
			synchronized(this) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
}
