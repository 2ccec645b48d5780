package se.ixvotia.ida.goat.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps its elements sorted, by a comparator or else by
 * their natural order.
 */
public class SortedListModel<T> extends AbstractListModel {

	private final ArrayList<T> data = new ArrayList<T>();

	private final Comparator<? super T> comparator;

	public SortedListModel() {
		this(null);
	}

	public SortedListModel(Comparator<? super T> comparator) {
		this.comparator = comparator;
	}

	public int getSize() {
		return data.size();
	}

	public T getElementAt(int index) {
		return data.get(index);
	}

	public int indexOf(Object o) {
		return data.indexOf(o);
	}

	public void clear() {
		int size = data.size();
		data.clear();
		if (size > 0)
			fireIntervalRemoved(this, 0, size - 1);
	}

	/** Adds the elements (none when null) and sorts the list. */
	public void addAll(Collection<? extends T> elements) {
		if (elements == null)
			return;
		data.addAll(elements);
		data.sort(comparator);
		fireContentsChanged(this, 0, Math.max(0, data.size() - 1));
	}
}
