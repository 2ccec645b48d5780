package se.ixvotia.ida.repose.util;

import javax.swing.JFrame;

/**
 * A small window of the given size, disposed when closed.
 */
public class PopupFrame extends JFrame {

	public PopupFrame(int width, int height) {
		setSize(width, height);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
