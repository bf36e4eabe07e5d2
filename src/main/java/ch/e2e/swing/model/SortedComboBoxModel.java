/*
 * Keeps its items in a list sorted by natural order, inserting each one at its binary-search
 * position and firing the matching add event. The selection is stored separately and need not be
 * one of the items.
 */
package ch.e2e.swing.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo-box model whose items stay in their natural order. Adding items selects none.
 */
public class SortedComboBoxModel<E extends Comparable<? super E>> extends AbstractListModel<E> implements ComboBoxModel<E>
{
	private final List<E> items = new ArrayList<E>();

	private Object selectedItem;

	public void add(E item)
	{
		int index = Collections.binarySearch(items, item);
		// binarySearch returns -(insertion point) - 1 when the item is absent: adding c to [b, d]
		// gives -2, hence index 1. An equal item that is found is inserted at its index, so
		// duplicates are kept.
		index = index < 0 ? -index - 1 : index;
		items.add(index, item);
		fireIntervalAdded(this, index, index);
	}

	public void addAll(Collection<? extends E> newItems)
	{
		for (E item : newItems)
		{
			add(item);
		}
	}

	public void clear()
	{
		int size = items.size();
		items.clear();
		selectedItem = null;
		if (size > 0)
		{
			fireIntervalRemoved(this, 0, size - 1);
		}
		// Index -1 tells listeners that the selection changed.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public int getSize()
	{
		return items.size();
	}

	@Override
	public E getElementAt(int index)
	{
		return items.get(index);
	}

	@Override
	public void setSelectedItem(Object item)
	{
		selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem()
	{
		return selectedItem;
	}
}
