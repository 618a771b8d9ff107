/*
 * Shared look-and-feel setup, plus the console font and row-header colour that OutputPanel uses.
 */
package com.lorrilix.libraries.util.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class UIConstants {

	/**
	 * Any failure to install Nimbus is rethrown as an Error.
	 */
	public static void setPreferredLookAndFeel() {
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch(ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			throw new Error(e);
		}
	}

	public static final Font CONSOLE_FONT = new Font("Monospaced", Font.PLAIN, 12);

	public static final Color COLOR_ROWHEADER_BACKGROUND = new Color( 220, 220, 255 );

}
