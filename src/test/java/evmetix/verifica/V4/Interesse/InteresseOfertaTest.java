/*
 * Drives the insurance offers screen under Robolectric against the quote routes of RutasInteresse.
 * pedirOfertas submits a filled quote form and builds the offers activity from the intent its
 * button fired. One test checks the request the server recorded, the five offer rows and the
 * browser intent of an issue button. Another sends a postal code the server rejects. The last
 * queues both screens' loads and runs them only after the screens are destroyed.
 */
package evmetix.verifica.V4.Interesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UINavegador;
import evmetix.verifica.V4.Interesse.vista.InteresseCotiza;
import evmetix.verifica.V4.Interesse.vista.InteresseOferta;
import servidor.RutasInteresse;

public class InteresseOfertaTest extends PruebaVerifica {

    /** The offers screen as the quote form's button starts it. */
    static InteresseOferta pedirOfertas(String cp) {
        InteresseCotiza forma = InteresseCotizaTest.llenarForma(cp);
        forma.findViewById(R.id.interesse_cotiza_bt_ofertas).performClick();
        // Robolectric records activities that a click starts instead of launching them, so the
        // recorded intent is passed to buildActivity and setup() runs the offers screen's start-up
        // lifecycle.
        Intent intent = shadowOf(forma).getNextStartedActivity();
        return Robolectric.buildActivity(InteresseOferta.class, intent).setup().get();
    }

    static String texto(View renglon, int id) {
        return ((TextView) renglon.findViewById(id)).getText().toString();
    }

    @Test
    public void ofertasDeVariasAseguradorasYPaginaDeEmision() {
        InteresseOferta a = pedirOfertas("03100");
        // The checks below need the server's reply to have been handled, and the progress bar
        // turning GONE is the condition waited on for that.
        esperar(() -> a.findViewById(R.id.interesse_oferta_progressbar).getVisibility() == View.GONE);

        // the request carried the form's data, phone included
        JsonObject solicitud = RutasInteresse.solicitudes.get(0);
        assertEquals("VW-JET-GLI-2019", solicitud.get("idAuto").getAsString());
        assertEquals("5512345678", solicitud.get("telefono").getAsString());
        assertEquals("0901403100001", solicitud.get("codColonia").getAsString());

        RecyclerView lista = a.findViewById(R.id.interesse_oferta_list);
        // RecyclerView binds view holders only during layout, so without this
        // findViewHolderForAdapterPosition would return null; the 8000-pixel AT_MOST height leaves
        // room for all five rows.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 480, lista.getMeasuredHeight());
        assertEquals(5, lista.getAdapter().getItemCount());
        NumberFormat moneda = NumberFormat.getCurrencyInstance();
        List<String> urls = new ArrayList<>();
        double anterior = 0;
        for (int i = 0; i < 5; i++) {
            View renglon = lista.findViewHolderForAdapterPosition(i).itemView;
            assertNotNull(((ImageView) renglon.findViewById(R.id.interesse_oferta_logo)).getDrawable());
            // A ParsePosition avoids the checked ParseException; text the currency format cannot
            // read gives null and fails here.
            double costo = moneda.parse(texto(renglon, R.id.interesse_oferta_costo_total), new java.text.ParsePosition(0)).doubleValue();
            // Because anterior starts at 0, every cost must be positive and strictly higher than
            // the row above, matching the server's ascending sort by costo_total; two equal costs
            // would fail.
            assertTrue(costo > anterior);
            anterior = costo;
            assertEquals("Valor comercial", texto(renglon, R.id.interesse_oferta_dm_monto));
            assertTrue(texto(renglon, R.id.interesse_oferta_dt_monto).startsWith(moneda.getCurrency().getSymbol()));
            urls.add(texto(renglon, R.id.interesse_oferta_emision_url));
        }
        // Each offer's URL ends in its own random folio, so five distinct URLs show each row
        // carries its own link.
        assertEquals(5, urls.stream().distinct().count());

        // the issue button opens that offer's issuance page in the app's browser
        lista.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.interesse_oferta_bt_emision).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(UINavegador.class.getName(), web.getComponent().getClassName());
        assertEquals(urls.get(2), web.getStringExtra("URL_Noticias"));
        assertTrue(urls.get(2).startsWith(a.getString(R.string.webRaizReal) + "cotizador/v1/emision/"));
    }

    @Test
    public void cotizacionRechazadaMuestraError() {
        // a postal code of five digits passes the form's check, but the server knows no colonia for it
        InteresseOferta a = pedirOfertas("99999");
        esperar(() -> a.findViewById(R.id.interesse_oferta_progressbar).getVisibility() == View.GONE);
        // The quote route answers not found for a postal code it has no entry for, so the list
        // stays empty and the screen shows this toast.
        assertEquals("Error al traer datos del servidor.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.interesse_oferta_list)).getAdapter().getItemCount());
    }

    @Test
    public void pantallasCerradasConSuCargaEnEsperaNoTruenan() {
        // the user leaves the quote form, or the offers screen, before its load has started
        List<Runnable> enEspera = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(enEspera::add);
        Intent forma = new Intent(RuntimeEnvironment.getApplication(), InteresseCotiza.class).putExtra("vMarca", "NISSAN")
                .putExtra("vSubmarca", "VERSA").putExtra("vAlias", "Versa").putExtra("vModelo", "2019");
        Robolectric.buildActivity(InteresseCotiza.class, forma).setup().pause().stop().destroy();
        Robolectric.buildActivity(InteresseOferta.class, new Intent(RuntimeEnvironment.getApplication(), InteresseOferta.class))
                .setup().pause().stop().destroy();
        // overrideExecutor makes AsyncTask add each task to the list instead of running it, one
        // for each screen.
        assertEquals(2, enEspera.size());
        // Running the loads after destroy, then idling the main looper, delivers their results to
        // screens already gone; the test passes if nothing throws.
        for (Runnable carga : enEspera) carga.run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
