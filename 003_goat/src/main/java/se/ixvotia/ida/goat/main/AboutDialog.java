package se.ixvotia.ida.goat.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 *  About window for GOAT
 */
public class AboutDialog extends JDialog {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * Constructor
	 * 
	 * @param parent The main frame
	 */
	public AboutDialog(JFrame parent) {
		super(parent);
		initialize();
	}

	/**
	 * Set up all the GUI element in the About dialog.
	 */
	private void initialize() {	
		final JPanel topPanel = new JPanel();
		final JPanel buttonPanel = new JPanel();

		topPanel.setLayout(new GridBagLayout());

		setTitle("About GOAT");

		// Logo at the left
		JLabel jlbLogo = new JLabel();
		jlbLogo.setIcon(GOATConstants.LOGO);
		jlbLogo.setHorizontalAlignment(SwingConstants.TRAILING);
		jlbLogo.setText("");

		// Some text in the big panel
		JLabel jlbtext = new JLabel();
		jlbtext.setText(Main.GOAT_BLURB);
		jlbtext.setHorizontalAlignment(SwingConstants.LEADING);
		jlbtext.setFont(new Font("Tahoma", Font.PLAIN, 11));
		jlbtext.setMaximumSize(new Dimension(300, 150));
		
		// Auxiliary panel with the text, needed to allow for scrolling
		JPanel aboutPanel = new JPanel();
		JPanel fillPanel = new JPanel();
		
		// All white background
		aboutPanel.setBackground(Color.white);
		fillPanel.setBackground(Color.white);
		
		// Add the text and an empty panel to get to the top
		aboutPanel.setLayout(new GridBagLayout());
		aboutPanel.add(jlbtext, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		
		aboutPanel.add(fillPanel, new GridBagConstraints(
				0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Scroll panel, in case the text is too long
		JScrollPane scroller = new JScrollPane(aboutPanel);
		scroller.setPreferredSize(new Dimension(400,200));
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);
		
		// Add the big panel to the dialog and the logo
		topPanel.add(scroller, new GridBagConstraints(
				1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

		topPanel.add(jlbLogo, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// A button to close the dialog
		JButton ok = new JButton(new AbstractAction("OK") {

			/** Serial version UID */
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				AboutDialog.this.setVisible(false);
			}

		});
		buttonPanel.add(ok);

		final JPanel main = new JPanel();		
		main.setLayout(new GridBagLayout());
		main.add(topPanel, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(20, 20, 10, 20), 0, 0));
		main.add(new JSeparator(), new GridBagConstraints(
				0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		main.add(buttonPanel, new GridBagConstraints(
				0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Validate the components before showing them
		scroller.validate();
		topPanel.validate();
		buttonPanel.validate();
		main.validate();
		setContentPane(main);
		
		// Set the right dimensions of the dialog.
		pack();
	}
}
