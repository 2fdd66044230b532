package evmetix.verifica.Customs;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** TEMPORARY (issue 7 branch): minimal wheel until the lead's Customs.WheelView lands on main; take main's on merge. */
public class WheelView extends TextView {
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> listeners = new ArrayList<>();

	public WheelView(Context context) {
		super(context);
	}

	public void setAdapter(WheelAdapter adapter) { this.adapter = adapter; }

	public WheelAdapter getAdapter() { return adapter; }

	public void setCyclic(boolean cyclic) { }

	public void addChangingListener(OnWheelChangedListener l) { listeners.add(l); }

	public int getCurrentItem() { return currentItem; }

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		setText(adapter.getItem(index));
		for (OnWheelChangedListener l : listeners) l.onChanged(this, old, index);
	}
}
