package se.ixvotia.ida.goat.main;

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
}
