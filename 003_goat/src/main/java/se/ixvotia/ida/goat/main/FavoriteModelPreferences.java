/*
 * Lets the user keep a list of favorite combinations of element type, model role and model
 * factory, and stores them as one preference string. The shared provider instance supplies the
 * icon, the preference path and the settings panel. FavoriteModelsPanel pairs a combo box of core
 * element types with a FavoriteModelsSelector, whose role list fills its model list and whose list
 * selections are kept in step with a filtered favorites table. setFavorites writes the favorites
 * as newline-joined serialized entries under one key, and getFavorites parses them back, caching
 * the result by the raw string. The selector's favorites are written back either by the panel's
 * save or, when setSaveAlways(true) was called, right after each add or remove.
 */
package se.ixvotia.ida.goat.main;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import se.ixvotia.ida.goat.editors.core.Favorite;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Consequence;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.registries.ModelRegistry;
import se.ixvotia.ida.goat.registries.UIRegistry;
import se.ixvotia.ida.goat.ui.SortedListModel;

/**
 * Preferences that provide information about favorite model factories
 * 
 * 
 */
public class FavoriteModelPreferences extends PreferencesProvider {
	/**
	 * Node path handed out by getPreferencesPath; the favorites string itself sits under
	 * MODELS_KEY.
	 */
	private static final String PREFERENCES_PATH = "/se/ixvotia/ida/goat/main/" + "favorites";
	private static final String MODELS_KEY = "models";
	/**
	 * Choices offered by the panel's target-type combo box; the panel selects index 0 first, so
	 * the first entry is the starting target type.
	 */
	private static final Class<?> CORE_ELEMENT_TYPES[] = new Class[] { Cause.class, Consequence.class, SecurityActivity.class,
			SecurityGoal.class, Threat.class, Vulnerability.class, };
	private static final ImageIcon favoriteIcon = GOATUtilities.loadGOATIcon("icons/favorite.png");

	/**
	 * Creates the shared instance on the first call; both the selector and the panel read and
	 * write the stored favorites through it.
	 */
	public static FavoriteModelPreferences provider() {
		if (_instance == null) {
			_instance = new FavoriteModelPreferences();
		}
		return _instance;
	}

	private static FavoriteModelPreferences _instance = null;

	private FavoriteModelPreferences() {
	}

	@Override
	public ImageIcon getIcon() {
		return favoriteIcon;
	}

	@Override
	public String getPreferencesPath() {
		return PREFERENCES_PATH;
	}

	@Override
	public PreferencesPanel createPanel() {
		return new FavoriteModelsPanel();
	}
	/**
	 * Panel with a role list, a model list and a favorites table; choosing a role refills the
	 * models, choosing a model selects the matching favorite row, and choosing a favorite row
	 * selects its role and model in the lists.
	 */
	public static class FavoriteModelsSelector extends JPanel {
		private JButton newFavouriteButton;
		private JButton removeFavoriteButton;
		private JList roleList;
		private JList modelList;
		private JTable favoriteList;
		/**
		 * Set only while a favorite row's role and model are pushed into the lists, so the model
		 * list listener does not try to select a table row in return.
		 */
		private boolean selectFromFavorite = false;
		private SortedListModel<ModelRole> roleListModel;
		private SortedListModel<ModelFactory> modelListModel;
		/**
		 * Element class whose registered roles and factories are listed and which new favorites
		 * get as their type.
		 */
		private Class<?> targetType = Cause.class;
		private FavoritesTableModel favoritesModel;
		/**
		 * When true, FavoriteTableFilter shows only rows whose element column equals targetType's
		 * class name.
		 */
		public boolean limitToTargetType = false;
		/**
		 * When true, adding or removing a favorite writes the whole list to the provider at once.
		 */
		private boolean alwaysSave = false;

		/**
		 * Rebuilds the role list, which selects the first role and refills the model list, then
		 * makes the sorter run its filter again because the filter reads targetType.
		 */
		public void setTargetType(Class<?> kind) {
			targetType = kind;
			populateRoleList();
			favoriteList.getRowSorter().allRowsChanged();
		}

		public Class<?> getTargetType() {
			return targetType;
		}

		/**
		 * The sorter must run its filter again, since visible rows depend on this flag.
		 */
		public void setLimitToTargetType(boolean limitToTargetType) {
			this.limitToTargetType = limitToTargetType;
			favoriteList.getRowSorter().allRowsChanged();
		}
		/**
		 * Replaces the table contents; clear and addAll each fire a full data change.
		 */
		public void setFavorites(Collection<Favorite> favorites) {
			favoritesModel.clear();
			favoritesModel.addAll(favorites);
		}
		
		/**
		 * Returns the table model's own backing list, so later edits in the table show up in the
		 * returned collection.
		 */
		public Collection<Favorite> getFavorites() {
			return favoritesModel.getData();
		}

		/**
		 * Roles are the keys of the registry's factory map for the current target type; with no
		 * target type the set is empty.
		 */
		private Collection<ModelRole> getModelRoles() {
			if (targetType != null) {
				return ModelRegistry.getFactories(targetType).keySet();
			}
			return new HashSet<ModelRole>();
		}

		private Collection<ModelFactory> getFactoriesForRole(ModelRole role) {
			return ModelRegistry.getFactories(targetType).get(role);
		}

		/**
		 * The role list stays empty after construction; it is first filled when setTargetType is
		 * called, as the panel's combo box does.
		 */
		public FavoriteModelsSelector() {
			JPanel selectionPanel = new JPanel();
			selectionPanel.setLayout(new GridBagLayout());
			int row = 0;
			roleListModel = new SortedListModel<ModelRole>();
			roleList = new JList(roleListModel);
			roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane roleScroller = new JScrollPane(roleList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			roleScroller.setPreferredSize(new Dimension(100, 100));
			// Models are ordered by the display name of the class each factory creates.
			modelListModel = new SortedListModel<ModelFactory>(new Comparator<ModelFactory>() {
				@Override
				public int compare(ModelFactory o1, ModelFactory o2) {
					return UIRegistry.getElementName(o1.getCreatedClass().getName()).compareTo(
							UIRegistry.getElementName(o2.getCreatedClass().getName()));
				}
			});
			modelList = new JList(modelListModel);
			modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			modelList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// Shows the display name of the created class instead of the factory's own
					// text.
					setText(UIRegistry.getElementName(((ModelFactory) value).getCreatedClass()));
					return this;
				}
			});
			JScrollPane modelScroller = new JScrollPane(modelList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			modelScroller.setPreferredSize(new Dimension(100, 100));
			selectionPanel.add(new JLabel("Role:"), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			selectionPanel.add(new JLabel("Model:"), new GridBagConstraints(2, row, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
			row++;
			selectionPanel.add(roleScroller, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.NORTHEAST,
					GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
			selectionPanel.add(modelScroller, new GridBagConstraints(2, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
			row++;
			newFavouriteButton = new JButton("Add to favorites");
			JPanel favouritePanel = new JPanel();
			favouritePanel.setLayout(new GridBagLayout());
			favouritePanel.setBorder(BorderFactory.createTitledBorder("Favorites"));
			favoritesModel = new FavoritesTableModel();
			// Column 0 holds a class name string and column 2 a factory, so both get renderers
			// that show display names; column 1, the role text, uses the default renderer.
			favoriteList = new JTable(favoritesModel) {
				private TableCellRenderer typeCellRenderer = new DefaultTableCellRenderer() {
					@Override
					public void setValue(Object value) {
						setText(UIRegistry.getElementName((String) value));
					}
				};
				private TableCellRenderer factoryCellRenderer = new DefaultTableCellRenderer() {
					@Override
					protected void setValue(Object value) {
						setText(UIRegistry.getElementName(((ModelFactory) value).getCreatedClass()));
					}
				};

				@Override
				public TableCellRenderer getCellRenderer(int row, int column) {
					switch (column) {
					case 0:
						return typeCellRenderer;
					case 2:
						return factoryCellRenderer;
					default:
						return super.getCellRenderer(row, column);
					}
				};

			};
			favoriteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Because the sorter filters rows, view and model row indexes can differ, which is why
			// selection code converts between them.
			TableRowSorter<FavoritesTableModel> sorter = new TableRowSorter<FavoritesTableModel>(favoritesModel);
			sorter.setRowFilter(new FavoriteTableFilter());
			favoriteList.setRowSorter(sorter);
			JScrollPane favoriteScroller = new JScrollPane(favoriteList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			favoriteScroller.setPreferredSize(new Dimension(300, 100));
			favouritePanel.add(favoriteScroller, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
			roleList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// populateModelList selects its first model when there is one, which in turn
					// runs the model list listener.
					if (getSelectedRole() != null) {
						populateModelList();
					}
					configureButtons();
				};
			});
			modelList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Runs only for a choice made in the lists. A selected favorite that no longer
					// matches the chosen role and model is deselected; then, if the chosen
					// targetType, role and model already form a favorite, its row is selected.
					// Example: with favorite (Cause, R1, M1) stored, choosing R1 then M1 selects
					// that row.
					if (getSelectedModel() != null && getSelectedRole() != null && !selectFromFavorite) {
						if (getSelectedFavorite() != null
								&& (!getSelectedRole().equals(getSelectedFavorite().getRole()) || !modelList
										.getSelectedValue().equals(getSelectedFavorite().getModel()))) {
							favoriteList.clearSelection();
						}
						Favorite favorite = new Favorite(targetType, (ModelRole) roleList.getSelectedValue(),
								getSelectedModel());
						if ((getSelectedFavorite() == null || !favorite.equals(getSelectedFavorite()))
								&& favoritesModel.indexOf(favorite) != -1) {
							// The model index must be turned into a view index, since the table
							// selection works on sorted and filtered view rows.
							int row = favoriteList.convertRowIndexToView(favoritesModel.indexOf(favorite));
							favoriteList.getSelectionModel().setSelectionInterval(row, row);
						}
					}
					configureButtons();
					selectionChanged();
				};
			});
			newFavouriteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Equality via indexOf keeps duplicates out; for an existing favorite nothing
					// is added, but saving and button refresh still run.
					Favorite f = new Favorite(targetType, (ModelRole) roleList.getSelectedValue(),
							getSelectedModel());
					if (favoritesModel.indexOf(f) == -1) {
						favoritesModel.add(f);
						// The new row is the last in the model; it is converted to its view
						// position before being selected.
						int row = favoriteList.convertRowIndexToView(favoritesModel.indexOf(f));
						favoriteList.getSelectionModel().setSelectionInterval(row, row);
					}
					maybeSavePreferences();
					configureButtons();
					selectionChanged();
				}

			});
			favoriteList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					Favorite f = getSelectedFavorite();
					if (f != null) {
						// The flag is raised around both list updates so the model list listener
						// does not clear or re-select the table row being followed.
						selectFromFavorite = true;
						roleList.setSelectedIndex(roleListModel.indexOf(f.getRole()));
						modelList.setSelectedIndex(modelListModel.indexOf(f.getModel()));
						selectFromFavorite = false;
					}
					configureButtons();
					selectionChanged();
				}
			});
			removeFavoriteButton = new JButton("Remove");
			removeFavoriteButton.setEnabled(false);
			removeFavoriteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (getSelectedFavorite() != null) {
						favoritesModel.remove(getSelectedFavorite());
					}
					configureButtons();
					selectionChanged();
					// Saving comes after the removal, so the stored list no longer contains the
					// removed favorite.
					maybeSavePreferences();
				}
			});
			favouritePanel.add(removeFavoriteButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
			newFavouriteButton.setEnabled(false);
			favoriteList.setEnabled(true);
			removeFavoriteButton.setEnabled(false);
			setLayout(new GridBagLayout());
			row = 0;
			add(selectionPanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			add(newFavouriteButton, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			add(favouritePanel, new GridBagConstraints(0, row++, 2, 1, 1, 1, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			// The table starts with the favorites currently stored in the preferences.
			setFavorites(FavoriteModelPreferences.provider().getFavorites());
			configureButtons();
		}

		/**
		 * Without alwaysSave, changes reach the preferences only through FavoriteModelsPanel.save.
		 */
		private void maybeSavePreferences() {
			if (alwaysSave) {
				FavoriteModelPreferences.provider().setFavorites(favoritesModel.getData());
			}
		}

		/**
		 * Empty hook called after each selection change, add or remove; a subclass can override it
		 * to react to those changes.
		 */
		public void selectionChanged() {

		}


		public ModelRole getSelectedRole() {
			return (ModelRole) roleList.getSelectedValue();
		}

		public ModelFactory getSelectedModel() {
			return (ModelFactory) modelList.getSelectedValue();
		}

		/**
		 * Adding needs both a role and a model chosen; removing needs a selected favorite row.
		 */
		private void configureButtons() {
			newFavouriteButton.setEnabled(roleList.getSelectedValue() != null && modelList.getSelectedValue() != null);
			removeFavoriteButton.setEnabled(getSelectedFavorite() != null);
		}

		/**
		 * populateModelList runs even when no role exists, and then looks up factories for a null
		 * role.
		 */
		private void populateRoleList() {
			roleListModel.clear();
			roleListModel.addAll(getModelRoles());
			if (roleListModel.getSize() > 0) {
				roleList.setSelectedIndex(0);
			}
			populateModelList();
		}

		private void populateModelList() {
			modelListModel.clear();
			modelListModel.addAll(getFactoriesForRole((ModelRole) roleList.getSelectedValue()));
			if (modelListModel.getSize() > 0) {
				modelList.setSelectedIndex(0);
			}
		}

		/**
		 * getSelectedRow gives a view index, or -1 when nothing is selected; -1 reaches getRowAt
		 * unchanged and yields null, any other row is first converted to a model index.
		 */
		public Favorite getSelectedFavorite() {
			int row = favoriteList.getSelectedRow();
			return favoritesModel.getRowAt(row < 0 ? row : favoriteList.convertRowIndexToModel(row));
		}

		/**
		 * Rows are Favorite objects; the columns are the element class name string from getType,
		 * the role text and the model factory.
		 */
		private class FavoritesTableModel extends AbstractTableModel {
			private final String[] COLUMN_NAMES = new String[] { "Element", "Role", "Model" };
			private ArrayList<Favorite> data = new ArrayList<Favorite>();

			public FavoritesTableModel() {

			}

			public Collection<Favorite> getData() {
				return data;
			}
			public void addAll(Collection<Favorite> all) {
				data.addAll(all);
				fireTableDataChanged();
			}
			public void clear() {
				data.clear();
				fireTableDataChanged();
			}

			public int indexOf(Object o) {
				return data.indexOf(o);
			}

			@Override
			public String getColumnName(int col) {
				return COLUMN_NAMES[col];
			}

			@Override
			public Object getValueAt(int ri, int ci) {
				Favorite f = getRowAt(ri);
				switch (ci) {
				case 0:
					return f.getType();
				case 1:
					return f.getRole().toString();
				case 2:
					return f.getModel();
				default:
					return "N/A";
				}
			}

			/**
			 * An index outside the list yields null instead of an exception; getSelectedFavorite
			 * depends on this when no row is selected.
			 */
			public Favorite getRowAt(int ri) {
				try {
					return data.get(ri);
				} catch (IndexOutOfBoundsException e) {
					return null;
				}
			}

			@Override
			public int getRowCount() {
				return data.size();
			}

			@Override
			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}

			/**
			 * Announcing the insert at the last index lets the sorter place the new row before the
			 * add button converts its index.
			 */
			public void add(Favorite f) {
				data.add(f);
				fireTableRowsInserted(data.size() - 1, data.size() - 1);
			}

			/**
			 * Removes the first equal favorite and announces the deletion at its former index; a
			 * favorite that is not present changes nothing.
			 */
			public void remove(Favorite f) {
				int ix = data.indexOf(f);
				if (ix >= 0) {
					data.remove(f);
					fireTableRowsDeleted(ix, ix);
				}
			}

		}

		/**
		 * Compares column 0, the element class name, with targetType's name; every row passes
		 * while limitToTargetType is false.
		 */
		private class FavoriteTableFilter extends RowFilter<FavoritesTableModel, Integer> {
			@Override
			public boolean include(javax.swing.RowFilter.Entry<? extends FavoritesTableModel, ? extends Integer> entry) {
				return !limitToTargetType
						|| (targetType.getName().equals(entry.getValue(0)));
			}
		}
		public void setSaveAlways(boolean b) {
			alwaysSave = b;
		}
	}

	/**
	 * Inner class tied to the provider instance, whose getName supplies the panel title.
	 */
	public class FavoriteModelsPanel extends PreferencesPanel {
		FavoriteModelsSelector selector;
		
		public FavoriteModelsPanel() {
			setLayout(new GridBagLayout());
			selector = new FavoriteModelsSelector();
			JLabel title = new JLabel("<html><b><font size=5>" + FavoriteModelPreferences.this.getName() + "</font></b></html>",
					SwingConstants.CENTER);
			// The combo box holds Class objects and shows them through the renderer below by
			// display name.
			final JComboBox targetMenu = new JComboBox(CORE_ELEMENT_TYPES);
			targetMenu.setEditable(false);
			targetMenu.setSelectedItem(selector.getTargetType());
			targetMenu.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					return super.getListCellRendererComponent(list, UIRegistry.getElementName((Class<?>) value), index,
							isSelected, cellHasFocus);
				}
			});
			targetMenu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Class<?> item = (Class<?>) targetMenu.getSelectedItem();
					selector.setTargetType(item);
				}
			});
			// Selecting the first entry after the listener is attached makes JComboBox fire an
			// action event, which calls setTargetType and fills the selector's role list.
			targetMenu.setSelectedIndex(0);
			add(title, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					titleInsets, 0, 0));
			add(new JLabel("New favorite for: "), new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.BASELINE_LEADING, GridBagConstraints.NONE, labelInsets, 0, 0));
			add(targetMenu, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.BASELINE_TRAILING,
					GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
			add(selector, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}

		@Override
		public void load() {
			// Discards unsaved edits in the selector by reloading the stored favorites.
			selector.setFavorites(FavoriteModelPreferences.provider().getFavorites());
		}

		@Override
		public void save() {
			// Writes every favorite in the selector, filtered out or not, back to the preferences.
			FavoriteModelPreferences.provider().setFavorites(selector.getFavorites());
		}

		@Override
		public List<String> validateValues() {
			return null;
		}
		
	}
	@Override
	public String getName() {
		return "Favorite models";
	}

	/**
	 * Cache pair: the last parsed collection and the raw stored string it came from.
	 */
	private Collection<Favorite> lastReportedFavorites = null;
	private String lastReportedFavoritesString = null;

	/**
	 * When the stored string equals the cached one, the same collection object is returned again.
	 * Otherwise the string is split on newlines, with StringTokenizer skipping empty lines, and
	 * entries for which Favorite.parse gives null are dropped. Example: "a\n\nb" gives two tokens,
	 * a and b.
	 */
	public Collection<Favorite> getFavorites() {
		String originalFavorites = getPreferences().get(MODELS_KEY, "");
		if (originalFavorites.equals(lastReportedFavoritesString)) {
			return lastReportedFavorites;
		}
		Collection<Favorite> result = new ArrayList<Favorite>();
		StringTokenizer st = new StringTokenizer(originalFavorites, "\n");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			Favorite f = Favorite.parse(token);
			if (f != null) {
				result.add(f);
			}
		}
		lastReportedFavorites = result;
		lastReportedFavoritesString = originalFavorites;
		return result;
	}

	public void setFavorites(Collection<Favorite> favorites) {
		String value = "";
		for (Favorite f : favorites) {
			// Each favorite is serialized and followed by a newline; for two favorites this gives
			// "s1\ns2\n" before trimming.
			value += f.serialize() + "\n";
		}
		// Drops the final newline, so "s1\ns2\n" is stored as "s1\ns2"; an empty collection stores
		// an empty string.
		if (value.length() > 0) {
			value = value.substring(0, value.length() - 1);
		}
		getPreferences().put(MODELS_KEY, value);
	}
}
