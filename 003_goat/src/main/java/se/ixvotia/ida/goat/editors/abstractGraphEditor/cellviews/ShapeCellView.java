package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

import se.ixvotia.ida.goat.main.GOATUtilities;

/**
 * This class allows you to display a shape, scaled to the size of
 * the cell view. Shape alignment within the cell view is
 * determined by the align X/Y values, and whether we're
 * maintaining the aspect ratio or not by maintain aspect attribute.
 */
@SuppressWarnings("serial")
public abstract class ShapeCellView extends VertexView
{

    /**
     * These are the keys used for the various attributes.
     */
    public static String SHAPE_ALIGN_X = "shape.alignx";
    public static String SHAPE_ALIGN_Y = "shape.aligny";
    public static String SHAPE_MAINTAIN_ASPECT = "shape.maintainaspect";
    public static String SHAPE_AVOID_TEXT = "shape.avoidtext";

    /**
     * Set avoid text
     */
    public static void setAvoidText(AttributeMap viewAttribute, boolean b) {
        viewAttribute.put(SHAPE_AVOID_TEXT, new Boolean(b));
    }

    /**
     * Return avoid text
     */
    public static boolean getAvoidText(AttributeMap viewAttribute) {
        Boolean b = (Boolean) viewAttribute.get(SHAPE_AVOID_TEXT);
        if (b != null) {
            return b.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Set alignX
     */
    public static void setAlignX(AttributeMap viewAttribute, float f) {
        viewAttribute.put(SHAPE_ALIGN_X, new Float(f));
    }

    /**
     * Return alignX
     */
    public static float getAlignX(AttributeMap viewAttribute) {
        Float f = (Float) viewAttribute.get(SHAPE_ALIGN_X);
        if (f != null) {
            return f.floatValue();
        } else {
            return 0.5f;
        }
    }

    /**
     * Set alignY
     */
    public static void setAlignY(AttributeMap viewAttribute, float f) {
        viewAttribute.put(SHAPE_ALIGN_Y, new Float(f));
    }

    /**
     * Return alignY
     */
    public static float getAlignY(AttributeMap viewAttribute) {
        Float f = (Float) viewAttribute.get(SHAPE_ALIGN_Y);
        if (f != null) {
            return f.floatValue();
        } else {
            return 0.5f;
        }
    }

    /**
     * Set maintain aspect
     */
    public static void setMaintainAspect(AttributeMap viewAttribute, boolean b) {
        viewAttribute.put(SHAPE_MAINTAIN_ASPECT, new Boolean(b));
    }

    /**
     * Return maintain aspect
     */
    public static boolean getMaintainAspect(AttributeMap viewAttribute) {
        Boolean b = (Boolean) viewAttribute.get(SHAPE_MAINTAIN_ASPECT);
        if (b != null) {
            return b.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * This is a variant of multiline renderer, which shifts
     * the shape area according to the vertical text position,
     * and also draws a shape on top.
     */
    private static transient MultiLineVertexRenderer renderer = new MultiLineVertexRenderer() {

        /**
         * The shape to be drawn for the current rendering cycle
         */
        private Shape shape;

        /**
         * The shape to be used when drawing the clip shape (might be an
         * optimized version of the shape)
         */
        private Shape clipShape;

        /**
         * @see org.jgraph.graph.VertexRenderer
         */
        @Override
        public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
            Component c = super.getRendererComponent(graph, view, sel, focus, preview);
            ShapeCellView sv = (ShapeCellView) view;

            // Calculate shape bounds
            Rectangle2D sb = calculateShapeBounds(sv);

            // Get scaled shapes
            shape = sv.getScaledShape(sb);
            clipShape = sv.getScaledClipShape(sb);
            return c;
        }

        /**
         * Calculate shape bounds, so as not to overlap with text (if needed)
         */
        private Rectangle2D calculateShapeBounds(ShapeCellView sv) {
            Rectangle2D sb = sv.getBounds();
            if ((verticalAlignment == SwingConstants.TOP || verticalAlignment == SwingConstants.BOTTOM)
                    && ShapeCellView.getAvoidText(sv.getAllAttributes())) {
                // Do some more work to make sure the shape doesn't
                // overlap with text

                // First validate
                validate();

                // Calculate preferred size of text
                Dimension textSize = text.getPreferredSize();

                // Shift shape bounds accordingly
                if (verticalAlignment == SwingConstants.TOP) {
                    // Shift text down, shape needs less height
                    sb = new Rectangle2D.Double(0, textSize.height, sb.getWidth(), sb.getHeight()-textSize.height);
                } else if (verticalAlignment == SwingConstants.BOTTOM) {
                    // Shift shape up, shape occupies top part
                    sb = new Rectangle2D.Double(0, 0, sb.getWidth(), sb.getHeight()-textSize.height);
                }
            } else {
                sb = new Rectangle2D.Double(0, 0, sb.getWidth(), sb.getHeight());
            }
            return sb;
        }

        /**
         * Fill the scaled shape if not null.
         */
        @Override
        protected void fillShape(Graphics2D graphics, int x, int y, int width, int height) {
            if (shape == null) {
                return;
            }
            if (currentView != null) {
                ((ShapeCellView) currentView).setupGraphicsForFill(graphics);
            }
            graphics.fill(shape);
        }

        /**
         * Draw the scaled shape if not null.
         */
        @Override
        protected void drawShape(Graphics2D graphics, int x, int y, int width, int height) {
            if (shape == null) {
                return;
            }
            if (currentView != null) {
                ((ShapeCellView) currentView).setupGraphicsForDraw(graphics);
            }
            graphics.draw(shape);
        }

        /**
         * Returns the perimeter point for shape
         */
        @Override
        public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p) {
            if (source == null) {
                source = AbstractCellView.getCenterPoint(view);
            }
            Rectangle2D bounds = view.getBounds();
            double dx = bounds.getX();
            double dy = bounds.getY();
            bounds = new Rectangle2D.Double(0.0, 0.0, bounds.getWidth(), bounds.getHeight());
            // Normalize to local frame
            double x1 = source.getX() - dx;
            double y1 = source.getY() - dy;
            double x2 = p.getX() - dx;
            double y2 = p.getY() - dy;
            // Use scaled shape
            Point2D res = GOATUtilities.getPerimeterPoint(((ShapeCellView) view).getScaledShape(calculateShapeBounds((ShapeCellView) view)), x1, y1, x2, y2);
            // Re-normalize to global frame
            res.setLocation(res.getX() + dx, res.getY() + dy);
            return res;
        }

        /**
         * Returns the clip shape
         */
        @Override
        protected Shape getClipShape() {
            return clipShape;
        }
    };

    /**
     * Simple constructor.
     */
    public ShapeCellView() {
    }

    /**
     * Simple constructor.
     *
     * @param cell The cell to show.
     */
    public ShapeCellView(Object cell) {
        super(cell);
    }

    /**
     * Returns the renderer for this cell view.
     *
     * @return The renderer.
     */
    @Override
    public CellViewRenderer getRenderer() {
        return renderer;
    }

    /**
     * @see VertexView#getPerimeterPoint
     */
    @Override
    public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
        return renderer.getPerimeterPoint(this, source, p);
    }

    /**
     * Scale and translate the shape, as indicated by the
     * attributes of current shape cell view.
     */
    protected Shape scaleShape(Shape shape, Rectangle2D bounds) {
        // Get attributes
        AttributeMap map = getAllAttributes();

        // Get shape bounds 
        Rectangle2D sb = shape.getBounds();

        // Test for maintain aspect
        boolean maintainAspect = getMaintainAspect(map);

        // Test target object size versus actual shape size
        if (maintainAspect) {
            double aspectRatio = sb.getHeight() / sb.getWidth();
            double d = bounds.getHeight() / bounds.getWidth();
            double x = 0;
            double y = 0;
            double height = bounds.getHeight();
            double width = bounds.getWidth();
            if (d > aspectRatio) {
                // Bounds is higher, so scale to width
                height = bounds.getWidth() * aspectRatio;
            } else if (d < aspectRatio) {
                // Bounds is wider, so scale to height
                width = bounds.getHeight() / aspectRatio;
            }

            x = getAlignX(map) * (bounds.getWidth() - width) + bounds.getX();
            y = getAlignY(map) * (bounds.getHeight() - height) + bounds.getY();
            // The bounds for scaling are shrunk by the line width
            int b = Math.max(1, Math.round(GraphConstants.getLineWidth(map)));
            bounds = new Rectangle2D.Double(x, y, width - b, height - b);
        } else {
            // The bounds for scaling are shrunk by the line width
            int b = Math.max(1, Math.round(GraphConstants.getLineWidth(map)));
            bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() - b, bounds.getHeight() - b);
        }

        if ((sb.getHeight() != bounds.getHeight()) || (sb.getWidth() != bounds.getWidth())) {
            AffineTransform at = new AffineTransform();
            at.translate(bounds.getX(), bounds.getY());
            at.scale(bounds.getWidth() / sb.getWidth(), bounds.getHeight() / sb.getHeight());
            return at.createTransformedShape(shape);
        }
        return shape;
    }

    /**
     * Optimised scaled shape management
     */
    protected Shape lastShape = null;
    protected Shape lastScaledShape = null;
    protected Rectangle2D lastShapeBounds = new Rectangle2D.Double(0, 0, 0, 0);

    /**
     * Returns a scaled shape
     */
    public Shape getScaledShape(Rectangle2D bounds) {
        Shape s = getShape();
        if (s != lastShape || lastScaledShape == null || !lastShapeBounds.equals(bounds)) {
            lastShape = s;
            lastShapeBounds.setRect(bounds);
            lastScaledShape = scaleShape(s, bounds);
        }
        return lastScaledShape;
    }

    /**
     * Optimised scaled clip shape management
     */
    protected Shape lastClipShape = null;
    protected Shape lastScaledClipShape = null;

    /**
     * Returns a scaled clip shape
     */
    public Shape getScaledClipShape(Rectangle2D bounds) {
        Shape s = getClipShape();
        if (s != lastClipShape || lastScaledClipShape == null) {
            lastClipShape = s;
            lastScaledClipShape = s;
        }
        if (lastClipShape != null) {
            lastScaledClipShape = scaleShape(lastClipShape, bounds);
        } else {
            lastScaledClipShape = s;
        }
        return lastScaledClipShape;
    }

    /**
     * Returns the shape to be drawn, in default proportions.
     *
     * @return the shape to draw in default proportions
     */
    public abstract Shape getShape();

    /**
     * For some shapes, a separate clip shape is useful to avoid un-necessary
     * clearing of pixels
     *
     * @return the clip shape (overwritten by subclasses)
     */
    public Shape getClipShape() {
        return getShape();
    }

    /**
     * To be overriden by subclasses, in order to provide for custom graphics.
     */
    public void setupGraphics(Graphics2D graphics) {
    }

    /**
     * Is called before drawing the shape. To be overriden by subclasses.
     */
    public void setupGraphicsForDraw(Graphics2D graphics) {
        setupGraphics(graphics);
    }

    /**
     * Is called before filling the shape. To be overriden by subclasses.
     */
    public void setupGraphicsForFill(Graphics2D graphics) {
        setupGraphics(graphics);
    }

}
