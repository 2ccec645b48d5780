package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.ixvotia.ida.goat.models.Resource;

/**
 * The Print dialog: lists the printable resources of a repository.
 */
public class PrintDialog extends JDialog {

	protected final DefaultListModel<Resource> printable = new DefaultListModel<Resource>();

	protected final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public PrintDialog(MainWindow parent, Repository repository) {
		super(parent, "Print", true);
		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("Printable models:"), BorderLayout.NORTH);
		content.add(new JScrollPane(new JList<Resource>(printable)), BorderLayout.CENTER);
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
}
