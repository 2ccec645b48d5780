package se.ixvotia.ida.goat.models;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * A resource that can print itself; the Print dialog lists and prints these.
 */
public interface ResourcePrinter {

	/**
	 * @return the height the printout takes, or -1 if it fills a page
	 */
	public double getPrintHeight();

	/**
	 * Prints onto the page, starting at the given height.
	 * @return Printable.PAGE_EXISTS, or Printable.NO_SUCH_PAGE if nothing was printed
	 */
	public int print(Graphics2D g, PageFormat pageFormat, int start);
}
