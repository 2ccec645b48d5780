/*
 * Returns a popup's display to its parent panel once the popup window has closed, then revalidates
 * and repaints both containers so their layouts show the moved component. A popup without a
 * display only gets the refresh.
 */
package se.ixvotia.ida.repose.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class DisplayPopupFrameActionListener extends WindowAdapter {

	private static final Logger logger = Logger
			.getLogger(DisplayPopupFrameActionListener.class.getName());

	DisplayPopupFrame popupFrame;
	JPanel parentPanel;

	public DisplayPopupFrameActionListener(DisplayPopupFrame popupFrame,
			JPanel parentPanel) {
		this.popupFrame = popupFrame;
		this.parentPanel = parentPanel;
	}

	@Override
	public void windowClosed(WindowEvent evt) {
		if (popupFrame.getDisplay() != null) {
			parentPanel.add(popupFrame.getDisplay());
		}
		popupFrame.validate();
		popupFrame.repaint();
		parentPanel.validate();
		parentPanel.repaint();
	}
}
