/*
 * A popup frame that holds at most one prefuse Display in its centre and opens 100 pixels to the
 * right of the mouse pointer when constructed. When given a parent panel, it registers a listener
 * that puts the display back into that panel once the window closes.
 */
package se.ixvotia.ida.repose.util;

import java.awt.BorderLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.util.logging.Logger;

import javax.swing.JPanel;

import prefuse.Display;

public class DisplayPopupFrame extends PopupFrame {

	private static final Logger logger = Logger
			.getLogger(DisplayPopupFrame.class.getName());

	Display display;

	public DisplayPopupFrame(int width, int height) {
		super(width, height);
		setLocation();
	}

	public DisplayPopupFrame(JPanel parentPanel, int width, int height) {
		this(width, height);
		addWindowListener(new DisplayPopupFrameActionListener(this, parentPanel));
	}

	/**
	 * Replacing a display removes the old one first, and null just clears the frame.
	 */
	public void setDisplay(Display display) {
		if (this.display != null) {
			remove(this.display);
		}
		this.display = display;
		if (display != null) {
			add(display, BorderLayout.CENTER);
		}
	}

	public Display getDisplay() {
		return this.display;
	}

	private void setLocation() {
		Point mousePoint = MouseInfo.getPointerInfo().getLocation();
		setLocation((int) mousePoint.getX() + 100, (int) mousePoint.getY());
	}

}
