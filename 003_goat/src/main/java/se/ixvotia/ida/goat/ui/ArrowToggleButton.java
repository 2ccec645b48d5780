package se.ixvotia.ida.goat.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A small button showing an arrow: pointing down when its orientation is
 * {@link SwingConstants#VERTICAL} (something can be hidden), up otherwise
 * (something can be shown).
 */
public class ArrowToggleButton extends JButton {

	public ArrowToggleButton() {
		setPreferredSize(new Dimension(20, 14));
		setFocusable(false);
	}

	/**
	 * @return {@link SwingConstants#VERTICAL} or {@link SwingConstants#HORIZONTAL}.
	 */
	public int getOrientation() {
		return SwingConstants.HORIZONTAL;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int cx = getWidth() / 2, cy = getHeight() / 2;
		int d = getOrientation() == SwingConstants.VERTICAL ? 3 : -3;
		g.setColor(getForeground());
		g.fillPolygon(new Polygon(new int[] { cx - 5, cx + 5, cx },
				new int[] { cy - d, cy - d, cy + d }, 3));
	}
}
