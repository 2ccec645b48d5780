package se.ixvotia.ida.goat.registries;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * The names and icons under which element types are shown.
 */
public class UIRegistry {

	private static final HashMap<String, String> names = new HashMap<String, String>();

	private static final HashMap<Class<?>, ImageIcon> icons = new HashMap<Class<?>, ImageIcon>();

	public static void registerElementName(Class<?> type, String name) {
		names.put(type.getName(), name);
	}

	public static void registerIcon(Class<?> type, ImageIcon icon) {
		icons.put(type, icon);
	}

	public static String getElementName(Class<?> type) {
		return getElementName(type.getName());
	}

	/**
	 * @return The registered name of the class, else its simple name.
	 */
	public static String getElementName(String className) {
		String name = names.get(className);
		return name != null ? name : className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * @return The registered icon of the class or of its nearest superclass, or null.
	 */
	public static ImageIcon getIcon(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			if (icons.containsKey(c))
				return icons.get(c);
		}
		return null;
	}
}
