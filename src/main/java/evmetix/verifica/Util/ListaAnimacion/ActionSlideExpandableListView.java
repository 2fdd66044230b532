/*
 * A ListView that wraps any adapter it is given in an inner adapter that adds show and hide
 * behavior to each row. The wrapper passes counts, items, ids and view types straight through to
 * the wrapped adapter. In getView it finds the toggle and expandable views by id, applies the open
 * state saved for that position, and attaches a listener that flips the state. Open state is keyed
 * by position and never cleared, so it stays with the row index even when the data changes.
 */
package evmetix.verifica.Util.ListaAnimacion;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import evmetix.verifica.UI.R;

/**
 * Lista cuyos renglones se despliegan: un toque en la vista de despliegue del renglón muestra u
 * oculta su vista desplegable (que empieza oculta). Con setAdapter(ListAdapter) esas vistas son
 * R.id.expandable_toggle_button y R.id.expandable.
 */
public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Sending the standard override through the three-argument form means any call to
        // setAdapter gets the wrapper with the default ids.
        setAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
    }

    public void setAdapter(ListAdapter adapter, int toggleButtonId, int expandableViewId) {
        // The list holds the wrapper, not the adapter passed in.
        super.setAdapter(new AdaptadorDesplegable(adapter, toggleButtonId, expandableViewId));
    }

    private static class AdaptadorDesplegable extends BaseAdapter {

        private final ListAdapter adaptador;
        private final int toggleId;
        private final int desplegableId;
        /**
         * Maps a position to its open flag; a position that was never stored reads as false, so
         * every row starts collapsed.
         */
        private final SparseBooleanArray abiertos = new SparseBooleanArray();

        AdaptadorDesplegable(ListAdapter adaptador, int toggleId, int desplegableId) {
            this.adaptador = adaptador;
            this.toggleId = toggleId;
            this.desplegableId = desplegableId;
            // Forwards the wrapped adapter's change notifications, because the ListView observes
            // only the wrapper and would otherwise not refresh when the underlying data changes.
            adaptador.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adaptador.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adaptador.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adaptador.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // Passing view types through keeps recycling correct, since the convertView handed to
            // the inner adapter is then of the type it expects.
            return adaptador.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adaptador.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View renglon = adaptador.getView(position, convertView, parent);
            final View desplegable = renglon.findViewById(desplegableId);
            View toggle = renglon.findViewById(toggleId);
            if (desplegable != null) {
                // Visibility is set on every bind, not only on click, because a recycled row still
                // carries the visibility of the position it showed before.
                desplegable.setVisibility(abiertos.get(position) ? View.VISIBLE : View.GONE);
            }
            if (toggle != null && desplegable != null) {
                // A new listener replaces the old one on each bind, so a click always acts on the
                // current position and on this row's expandable view.
                toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored flag and the visibility change together; for example, the
                        // first tap on row 3 stores true and shows the view, and the second tap
                        // stores false and hides it.
                        boolean abrir = !abiertos.get(position);
                        abiertos.put(position, abrir);
                        desplegable.setVisibility(abrir ? View.VISIBLE : View.GONE);
                    }
                });
            }
            return renglon;
        }
    }
}
