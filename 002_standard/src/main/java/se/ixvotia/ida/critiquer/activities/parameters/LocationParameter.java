package se.ixvotia.ida.critiquer.activities.parameters;

import java.awt.geom.Point2D;

import se.ixvotia.ida.critiquer.activities.Activity;

/** A place on the host's map; null until the user sets it there. */
public class LocationParameter extends ActivityParameter<Point2D> {
	private static final long serialVersionUID = 1L;

	public enum Type {
		ORIG_LOC, DEST_LOC, STATIC_LOC
	}

	public final Type type;

	public LocationParameter(Type type, String name, Activity activity) {
		super(activity, name, null);
		this.type = type;
	}
}
