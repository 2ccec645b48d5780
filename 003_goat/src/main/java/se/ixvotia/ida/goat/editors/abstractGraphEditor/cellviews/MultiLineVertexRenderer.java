/*
 * getRendererComponent copies the cell's label, font, colour and vertical alignment into a private
 * text component. paint then draws the shape through the fillShape and drawShape hooks and paints
 * that text at the offset the alignment asks for, clipped to getClipShape when a subclass gives
 * one. One renderer serves every cell, so these fields hold the state of whichever cell was
 * prepared last.
 */
package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;

/**
 * Renders a vertex as a shape with its label inside, one line of the label a line of text,
 * centred and placed by the vertex's vertical alignment. Subclasses give the shape.
 */
@SuppressWarnings("serial")
public class MultiLineVertexRenderer extends VertexRenderer {

	protected int verticalAlignment = SwingConstants.CENTER;
	protected JComponent text = new TextBlock();
	protected CellView currentView;

	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
		currentView = view;
		// The superclass runs first so that getText, getFont and getForeground already hold this
		// cell's values when the text block copies them.
		Component c = super.getRendererComponent(graph, view, sel, focus, preview);
		verticalAlignment = GraphConstants.getVerticalAlignment(view.getAllAttributes());
		((TextBlock) text).lines = (getText() == null) ? new String[0] : getText().split("\n");
		text.setFont(getFont());
		text.setForeground(getForeground());
		return c;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// One less than the size keeps the stroke's right and bottom edges inside the component.
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g2.setStroke(new BasicStroke(Math.max(1, borderWidth)));
		if (isOpaque()) {
			g2.setColor(getBackground());
			fillShape(g2, 0, 0, w, h);
		}
		g2.setColor(bordercolor != null ? bordercolor : getForeground());
		drawShape(g2, 0, 0, w, h);
		Dimension size = text.getPreferredSize();
		// With h = 59 and text 32 high, TOP gives 0, BOTTOM gives 27 and any other alignment gives
		// (59 - 32) / 2 = 13.
		int y = (verticalAlignment == SwingConstants.TOP) ? 0 : (verticalAlignment == SwingConstants.BOTTOM) ? h - size.height : (h - size.height) / 2;
		text.setSize(getWidth(), size.height);
		// The copy keeps the clip and translation from reaching the selection border that is
		// painted afterwards on g.
		Graphics2D tg = (Graphics2D) g.create();
		Shape clip = getClipShape();
		if (clip != null) {
			tg.clip(clip);
		}
		tg.translate(0, y);
		text.paint(tg);
		tg.dispose();
		if (selected) {
			paintSelectionBorder(g);
		}
	}

	protected void fillShape(Graphics2D graphics, int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	protected void drawShape(Graphics2D graphics, int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * @return the shape that the text is clipped to, or null
	 */
	protected Shape getClipShape() {
		return null;
	}

	/**
	 * Lines of text, each centred.
	 */
	private static class TextBlock extends JComponent {

		String[] lines = new String[0];

		@Override
		public Dimension getPreferredSize() {
			FontMetrics fm = getFontMetrics(getFont());
			int width = 0;
			for (String line : lines) {
				width = Math.max(width, fm.stringWidth(line));
			}
			// The width is that of the widest line and the height is one line height per line, so
			// an empty label measures 0 high.
			return new Dimension(width, fm.getHeight() * lines.length);
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setFont(getFont());
			g.setColor(getForeground());
			FontMetrics fm = g.getFontMetrics();
			// The first baseline sits at the ascent so the top line starts at the block's top
			// edge; each line is centred by its own width.
			int y = fm.getAscent();
			for (String line : lines) {
				g.drawString(line, (getWidth() - fm.stringWidth(line)) / 2, y);
				y += fm.getHeight();
			}
		}
	}
}
