/*
 * Holds the single TextView of a car-version row, found by id once in the constructor so binding
 * code can set its text without searching the view tree again.
 */
package evmetix.verifica.V4.Interesse.vista;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evmetix.verifica.UI.R;

/** Renglón de una versión del auto (ui_interesse_cotiza_cardview). */
public class InteresseCotizaAutosViewHolder extends RecyclerView.ViewHolder {

    public TextView descripcion;

    public InteresseCotizaAutosViewHolder(View itemView) {
        super(itemView);
        descripcion = (TextView) itemView.findViewById(R.id.interesse_cotiza_card_descripcion);
    }
}
