package se.ixvotia.ida.goat.main;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Helpers used across the program.
 */
public class GOATUtilities {

	/**
	 * @param path the icon's path on the class path, such as "icons/search.png"
	 * @return the icon, or null if there is none
	 */
	public static ImageIcon loadGOATIcon(String path) {
		URL url = GOATUtilities.class.getClassLoader().getResource(path);
		return (url == null) ? null : new ImageIcon(url);
	}

	/**
	 * @return the point where the segment from (x1,y1) to (x2,y2) crosses the outline of the
	 *         shape nearest to (x2,y2), or (x1,y1) if it does not cross it
	 */
	public static Point2D getPerimeterPoint(Shape shape, double x1, double y1, double x2, double y2) {
		Point2D result = new Point2D.Double(x1, y1);
		double nearest = Double.MAX_VALUE;
		double[] c = new double[6];
		double startX = 0, startY = 0, px = 0, py = 0;
		for (PathIterator it = shape.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			double qx = (type == PathIterator.SEG_CLOSE) ? startX : c[0];
			double qy = (type == PathIterator.SEG_CLOSE) ? startY : c[1];
			if (type == PathIterator.SEG_MOVETO) {
				startX = qx;
				startY = qy;
			} else {
				double d = (x2 - x1) * (qy - py) - (y2 - y1) * (qx - px);
				if (d != 0) {
					double t = ((px - x1) * (qy - py) - (py - y1) * (qx - px)) / d;
					double u = ((px - x1) * (y2 - y1) - (py - y1) * (x2 - x1)) / d;
					Point2D hit = new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
					if (t >= 0 && t <= 1 && u >= 0 && u <= 1 && hit.distance(x2, y2) < nearest) {
						nearest = hit.distance(x2, y2);
						result = hit;
					}
				}
			}
			px = qx;
			py = qy;
		}
		return result;
	}
}
