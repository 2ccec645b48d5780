package se.ixvotia.ida.goat.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs have a close button. Pressing it sends an event,
 * whose source is the tab's component, to the listener given at
 * construction, then removes the tab if the listener hasn't.
 */
public class JTabbedPaneWithClose extends JTabbedPane {

	private final ActionListener closeListener;

	public JTabbedPaneWithClose(ActionListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public void insertTab(String title, Icon icon, final Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		tab.setOpaque(false);
		tab.add(new JLabel(title));
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 2, 0, 2));
		close.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.setToolTipText("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeListener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "close"));
				remove(component);
			}
		});
		tab.add(close);
		setTabComponentAt(index, tab);
	}

	@Override
	public void setTitleAt(int index, String title) {
		super.setTitleAt(index, title);
		if (getTabComponentAt(index) != null)
			((JLabel) ((JPanel) getTabComponentAt(index)).getComponent(0)).setText(title);
	}
}
