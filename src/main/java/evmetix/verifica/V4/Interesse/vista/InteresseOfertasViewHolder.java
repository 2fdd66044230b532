/*
 * Caches the views of one insurer's offer row: the logo, the total cost, an amount and a
 * deductible for each of four coverages, the emission URL text and the emission button. Each
 * reference is looked up by id once in the constructor, so binding only has to fill them in. The
 * field names follow those of VerificaCotizador.
 */
package evmetix.verifica.V4.Interesse.vista;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evmetix.verifica.UI.R;

/** Renglón de la oferta de una aseguradora (ui_interesse_oferta_table). */
public class InteresseOfertasViewHolder extends RecyclerView.ViewHolder {

    public ImageView aseguradora_logo;
    public TextView costo_total;
    public TextView danos_materiales_monto;
    public TextView danos_materiales_deducible;
    public TextView robo_total_monto;
    public TextView robo_total_deducible;
    public TextView danos_terceros_monto;
    public TextView danos_terceros_deducible;
    public TextView gastos_medicos_monto;
    public TextView gastos_medicos_deducible;
    public TextView emision_URL;
    /**
     * Kept as a plain View, so the layout is free to use any widget type for this button.
     */
    public View btnEmision;

    public InteresseOfertasViewHolder(View itemView) {
        super(itemView);
        aseguradora_logo = (ImageView) itemView.findViewById(R.id.interesse_oferta_logo);
        costo_total = (TextView) itemView.findViewById(R.id.interesse_oferta_costo_total);
        danos_materiales_monto = (TextView) itemView.findViewById(R.id.interesse_oferta_dm_monto);
        danos_materiales_deducible = (TextView) itemView.findViewById(R.id.interesse_oferta_dm_deducible);
        robo_total_monto = (TextView) itemView.findViewById(R.id.interesse_oferta_rt_monto);
        robo_total_deducible = (TextView) itemView.findViewById(R.id.interesse_oferta_rt_deducible);
        danos_terceros_monto = (TextView) itemView.findViewById(R.id.interesse_oferta_dt_monto);
        danos_terceros_deducible = (TextView) itemView.findViewById(R.id.interesse_oferta_dt_deducible);
        gastos_medicos_monto = (TextView) itemView.findViewById(R.id.interesse_oferta_gm_monto);
        gastos_medicos_deducible = (TextView) itemView.findViewById(R.id.interesse_oferta_gm_deducible);
        emision_URL = (TextView) itemView.findViewById(R.id.interesse_oferta_emision_url);
        // If the inflated layout lacks one of these ids, findViewById returns null and the field
        // stays null without any error here.
        btnEmision = itemView.findViewById(R.id.interesse_oferta_bt_emision);
    }
}
