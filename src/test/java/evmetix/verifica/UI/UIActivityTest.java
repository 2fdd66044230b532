/*
 * Robolectric tests of the start screen UIActivity, run against the fake server `servidor` and the
 * `esperar` helper inherited from PruebaVerifica. A first launch must show five onboarding dialogs
 * in a fixed order, store a flag, register the device for a token, save four data files, fetch the
 * vehicles and open UIAutos. A later launch must skip the dialogs and go straight to UIAutos. Back
 * on the last dialog must leave to the home screen and keep that dialog for when the app returns.
 * A failing client registration must be retried a bounded number of times.
 */
package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import evmetix.verifica.PruebaVerifica;

public class UIActivityTest extends PruebaVerifica {

    /** Play Store's install referrer service, here one whose call fails. */
    private static void referenciaQueFalla() {
        ComponentName servicio = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo tienda = new PackageInfo();
        tienda.packageName = servicio.getPackageName();
        tienda.versionCode = 80837300;
        // The store package must be installed in the shadow package manager before the referrer
        // client looks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tienda);
        ResolveInfo resuelto = new ResolveInfo();
        resuelto.serviceInfo = new ServiceInfo();
        resuelto.serviceInfo.packageName = servicio.getPackageName();
        resuelto.serviceInfo.name = servicio.getClassName();
        // Registering a ResolveInfo for the bind intent lets the referrer client resolve the
        // service and bind to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(servicio), resuelto);
        // Binding succeeds, but the binder throws on every transaction code, so each call to the
        // service fails after the connection is made.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(servicio, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("sin respuesta");
            }
        });
    }

    @Test
    public void primerInicioMuestraBienvenidaYAbreUIAutos() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the referrer's details can't be had: the start goes on
        referenciaQueFalla();
        // setup() drives the activity through create, start and resume, so the dialogs are already
        // shown when it returns.
        ActivityController<UIActivity> controlador = Robolectric.buildActivity(UIActivity.class).setup();
        UIActivity activity = controlador.get();

        // The titles are listed in the order the user meets them, topmost first.
        String[] titulos = {"Estamos procesando tu información", "Notificaciones", "Ubicación", "Servicios", "Condiciones"};
        List<Dialog> mostrados = ShadowDialog.getShownDialogs();
        // Exactly five dialogs, so no extra dialog may be shown on a first start.
        assertEquals(titulos.length, mostrados.size());
        for (int i = 0; i < titulos.length; i++) {
            // the last one shown is on top
            Dialog dialogo = mostrados.get(titulos.length - 1 - i);
            assertTrue(dialogo.isShowing());
            assertEquals(titulos[i], ((TextView) dialogo.findViewById(R.id.title_notas)).getText().toString());
            // Clicking the button must dismiss this dialog before the next one below it is
            // checked.
            dialogo.findViewById(R.id.button_notas).performClick();
            assertTrue(!dialogo.isShowing());
        }

        // The key is read with an empty default, so a missing key fails this check just as a wrong
        // value does.
        assertEquals("OK", prefs.getString("showNewsFrstTime", ""));
        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(UIAutos.class.getName(), siguiente.getComponent().getClassName());

        // the device token issued by the server, the data files saved and the vehicles fetched
        esperar(() -> activity.isFinishing());
        String token = prefs.getString("deviceToken", null);
        assertNotNull(token);
        assertTrue(servidor.clientes.containsKey(token));
        assertTrue(servidor.bitacora.contains("GET /verifica/v1/clients/" + token + "/vehiculos/"));
        File dir = activity.getDir("EvmetixVerifica", 0);
        for (String nombre : new String[]{"servicios", "tarifas", "aseguradoras", "verificentros"}) {
            // File.length() returns 0 for a file that does not exist, so this catches both a
            // missing file and an empty one.
            assertTrue(nombre, new File(dir, nombre + ".txt").length() > 0);
        }

        // a second start skips the onboarding
        ShadowDialog.reset();
        UIActivity otra = Robolectric.buildActivity(UIActivity.class).setup().get();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(UIAutos.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atrasEnCondicionesSaleSinCerrarla() {
        ActivityController<UIActivity> controlador = Robolectric.buildActivity(UIActivity.class).setup();
        List<Dialog> mostrados = ShadowDialog.getShownDialogs();
        // This clicks from the last index down to 1, so every dialog except index 0,
        // "Condiciones", is dismissed.
        for (int i = mostrados.size() - 1; i > 0; i--) mostrados.get(i).findViewById(R.id.button_notas).performClick();
        Dialog condiciones = mostrados.get(0);
        // A DOWN followed by an UP makes a complete Back press.
        condiciones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        condiciones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // to the home screen, once
        assertTrue(shadowOf(controlador.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A second read returns null, so exactly one home intent was started.
        assertNull(shadowOf(controlador.get()).getNextStartedActivity());
        // back in the app, the terms are still there
        controlador.pause().stop().restart().start().resume();
        assertTrue(condiciones.isShowing());
        assertEquals("Condiciones", ((TextView) condiciones.findViewById(R.id.title_notas)).getText().toString());
    }

    @Test
    public void elTokenSePideDeNuevoSiElServidorFalla() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String alta = "POST /verifica/v1/clients/";

        // the first request and at most five more
        servidor.fallosAltaCliente.set(100);
        Robolectric.buildActivity(UIActivity.class).setup();
        esperar(() -> servidor.bitacora.stream().filter(alta::equals).count() == 6);
        // Draining the main looper runs any retry still queued, so the count below being still 6
        // rules out a seventh request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, servidor.bitacora.stream().filter(alta::equals).count());
        assertEquals(null, prefs.getString("deviceToken", null));

        // two failures, then the token is stored
        servidor.bitacora.clear();
        // Two failures: the first POST and the first retry fail and the second retry succeeds, so
        // 3 POSTs in total.
        servidor.fallosAltaCliente.set(2);
        Robolectric.buildActivity(UIActivity.class).setup();
        esperar(() -> prefs.getString("deviceToken", null) != null);
        assertEquals(3, servidor.bitacora.stream().filter(alta::equals).count());
        assertTrue(servidor.clientes.containsKey(prefs.getString("deviceToken", null)));
    }
}
