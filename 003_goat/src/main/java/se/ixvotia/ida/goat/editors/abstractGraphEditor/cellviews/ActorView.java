package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

import org.jgraph.graph.GraphConstants;

/**
 * An actor view, drawn as a stick figure.
 */
@SuppressWarnings("serial")
public class ActorView extends ShapeCellView {

    public ActorView() {
        initialize();
    }

    public ActorView(Object cell) {
        super(cell);
        initialize();
    }

    /**
     * Initialise attributes (align).
     */
    private void initialize() {
        setAlignX(attributes, 0.5f);
        setAlignY(attributes, 0.0f);
        setMaintainAspect(attributes, true);
        GraphConstants.setVerticalAlignment(attributes, SwingConstants.BOTTOM);
        setAvoidText(attributes, true);
    }

    /**
     * The actor shape. Created once and shared by all actor views.
     */
    private static Shape actorShape = createActorShape();
    private static double ASPECT_RATIO;

    /**
     * Returns the actor shape
     */
    @Override
    public Shape getShape() {
        return actorShape;
    }

    /**
     * Creates the actor shape
     */
    private static Shape createActorShape() {
        ASPECT_RATIO = 1.618;
        GeneralPath path = new GeneralPath();
        Rectangle2D b = new Rectangle2D.Double(0, 0, 100, 100 * ASPECT_RATIO);
        Ellipse2D head = new Ellipse2D.Double((b.getWidth() - b.getHeight()/3) / 2, 0, b.getHeight()/3, b.getHeight()/3);
        path.moveTo(0, b.getHeight());
        path.lineTo(b.getWidth()/2, 2*b.getHeight()/3);
        path.lineTo(b.getWidth(), b.getHeight());
        path.moveTo(b.getWidth()/2, 2*b.getHeight()/3);
        path.lineTo(b.getWidth()/2, b.getHeight()/3);
        path.moveTo(0, 4*b.getHeight()/9);
        path.lineTo(b.getWidth(), 4*b.getHeight()/9);
        path.append(head.getPathIterator(null), false);
        return path;
    }
    
    /**
     * Returns no clip shape for the actor.
     * @see ShapeCellView#getClipShape
     */
    @Override
    public Shape getClipShape() {
        return null;
    }
}
