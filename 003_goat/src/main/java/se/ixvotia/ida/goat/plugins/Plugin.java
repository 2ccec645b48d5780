package se.ixvotia.ida.goat.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a GOAT plugin class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	/**
	 * No element has a default, so each use of the annotation must give all four values.
	 */
	String copyright();

	String license();

	String name();

	String version();
}
