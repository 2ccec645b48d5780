/*
 * Shows a modal dialog that lists, by title and registered type name, the cached resources of a
 * repository that implement ResourcePrinter, and prints the selected ones through a printer job.
 * The list is filled once, when the dialog is built. The Print... button passes the current
 * selection to print, which gives each resource one page.
 */
package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.ResourcePrinter;
import se.ixvotia.ida.goat.registries.UIRegistry;

/**
 * The Print dialog: lists the printable resources of a repository and prints those chosen.
 */
public class PrintDialog extends JDialog {

	/**
	 * Holds only ResourcePrinter resources, which print relies on when it casts them.
	 */
	protected final DefaultListModel<Resource> printable = new DefaultListModel<Resource>();

	protected final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public PrintDialog(MainWindow parent, Repository repository) {
		super(parent, "Print", true);
		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("Printable models:"), BorderLayout.NORTH);
		final JList<Resource> list = new JList<Resource>(printable);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				Resource r = (Resource) value;
				return super.getListCellRendererComponent(l, r.getTitle() + " (" + UIRegistry.getElementName(r.getClass()) + ")", index, selected, focus);
			}
		});
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		for (Resource r : repository.getCached()) {
			if (r instanceof ResourcePrinter)
				printable.addElement(r);
		}
		buttons.add(new JButton(new AbstractAction("Print...") {
			public void actionPerformed(ActionEvent e) {
				print(list.getSelectedValuesList());
			}
		}));
		buttons.add(new JButton(new AbstractAction("Close") {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}));
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(350, 300);
		setLocationRelativeTo(parent);
	}

	/**
	 * Prints the resources, one a page, through the printer the user chooses.
	 */
	protected void print(final List<Resource> resources) {
		PrinterJob job = PrinterJob.getPrinterJob();
		// The job asks for pages 0, 1, 2 and so on in turn. Page n prints the n-th selected
		// resource as that resource's own page 0, and the page after the last ends the job. With
		// three selected, pages 0 to 2 print and page 3 returns NO_SUCH_PAGE.
		job.setPrintable((g, pageFormat, page) -> page < resources.size()
				? ((ResourcePrinter) resources.get(page)).print((Graphics2D) g, pageFormat, 0) : Printable.NO_SUCH_PAGE);
		try {
			// With nothing selected no printer dialog opens, and if the user cancels that dialog
			// nothing is printed.
			if (!resources.isEmpty() && job.printDialog())
				job.print();
		} catch (PrinterException e) {
			// A printing failure is logged as an error, so it reaches the log's observers instead
			// of being passed to the caller.
			Logger.instance().log(Logger.Level.ERROR, "General messages", "Cannot print: " + e.getMessage());
		}
	}
}
