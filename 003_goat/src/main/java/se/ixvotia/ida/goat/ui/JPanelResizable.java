/*
 * Puts the given component in the centre of a border layout, with a thin bevelled bar below it.
 * Dragging that bar sets the panel's preferred height, which the enclosing layout then applies.
 */
package se.ixvotia.ida.goat.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel around a component whose height the user sets by dragging the bar at its bottom.
 */
public class JPanelResizable extends JPanel {

	private static final long serialVersionUID = 1L;

	public JPanelResizable(Component component) {
		super(new BorderLayout());
		add(component, BorderLayout.CENTER);
		JPanel bar = new JPanel();
		bar.setPreferredSize(new Dimension(0, 5));
		bar.setBorder(BorderFactory.createRaisedBevelBorder());
		bar.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		MouseAdapter drag = new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// The event's y is relative to the bar, so dragging 20 pixels below the bar's top
				// turns a 100-pixel panel into a 120-pixel one. Upward drags shrink the panel, but
				// never below the bar's own height, so the bar stays there to grab.
				setPreferredSize(new Dimension(getWidth(), Math.max(bar.getHeight(), getHeight() + e.getY())));
				// Makes the parent layout read the new preferred size.
				revalidate();
			}
		};
		bar.addMouseMotionListener(drag);
		add(bar, BorderLayout.SOUTH);
	}
}
