/*
 * Robolectric tests that drive the three screens for adding or editing a car, UINuevoAuto then
 * UINuevoAuto_Alertas then UISeguro_NuevoAuto, and then check the stored ORMLite row and the
 * vehicle held by servidor. Other tests cover delete, photo cropping, and the plate and date rules
 * in Validador and NegocioAuto. The helpers find form rows by their visible title rather than by
 * id. siguiente takes the intent a screen started and builds the next activity from it, and
 * alTerminar waits for the final jump to UIAutos. Asynchronous work is awaited with conditions
 * passed to esperar, and main-looper animations are run by animar.
 */
package evmetix.verifica.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import evmetix.verifica.Customs.MonthWheelAdapter;
import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Negocio.NegocioAuto;
import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.Validador;
import servidor.ServidorVerifica;

public class UINuevoAutoTest extends PruebaVerifica {

    /**
     * Device token of the client registered for the current test. It is set in cliente before each
     * test.
     */
    private String token;

    @Before
    public void cliente() {
        // Registers a fresh client on servidor so that each test's vehicles belong to a token of
        // its own.
        token = servidor.nuevoCliente().deviceToken;
        // commit is used rather than apply because it writes synchronously, so the token is
        // already stored when the activity built in the test reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("deviceToken", token).commit();
    }

    // ---- jobs ----

    @Test
    public void agregarAutoConPlacaEncontrada() {
        // setup() takes the activity through create, start and resume, so the form can be used at
        // once.
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        // The lookup starts when focus leaves the plate field. The wait below ends once the Modelo
        // row shows the year that servidor has on record for this plate.
        escribirPlaca(paso1, "mex-1234");
        esperar(() -> "2019".equals(valor(paso1, "Modelo")));
        // A found plate fills the field with id 320 and selects the CERO sticker. It also locks
        // the Modelo row and turns the bottom button into Continuar.
        assertEquals("VERSA ADVANCE", texto(paso1, 320));
        assertTrue(paso1.findViewById(53).isSelected()); // CERO
        assertFalse(celda(paso1, "Modelo").isEnabled());
        assertEquals("Continuar", boton(paso1).getText().toString());

        // Tapping Continuar starts the alerts screen, and siguiente builds that screen from the
        // exact intent that was sent.
        Activity paso2 = siguiente(paso1, UINuevoAuto_Alertas.class);
        celda(paso2, "Vigencia").performClick();
        // Opening the row expands its wheels through an animation, which has to finish before the
        // wheels can be set.
        animar();
        ((WheelView) paso2.findViewById(101)).setCurrentItem(14);
        ((WheelView) paso2.findViewById(102)).setCurrentItem(5);
        // The wheels are zero-based: index 14 gives day 15 and index 5 the sixth month, as the
        // card due date asserted below shows.
        elegirAnio(paso2.findViewById(103), 2027);

        Activity paso3 = siguiente(paso2, UISeguro_NuevoAuto.class);
        Spinner aseguradora = buscar(paso3, Spinner.class);
        // Selects the spinner entry labelled GNP. If that label is missing, nothing is selected
        // and the insurer assertion further down fails.
        for (int i = 0; i < aseguradora.getCount(); i++) if ("GNP".equals(aseguradora.getItemAtPosition(i))) aseguradora.setSelection(i);
        editText(paso3, "Póliza").setText("P-123");
        editText(paso3, "Titular").setText("Juan Pérez");
        celda(paso3, "Vigencia").performClick();
        // The Vigencia row opens a DatePickerDialog, and ShadowDialog returns the dialog shown
        // most recently.
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is March, which is why the day/month/year string asserted for the
        // insurance is 01/03/2027.
        calendario.updateDate(2027, 2, 1);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        animar();
        boton(paso3).performClick();

        // alTerminar blocks until the save finishes this screen and starts UIAutos, and then
        // returns that intent.
        Intent autos = alTerminar(paso3);
        // The plate typed as "mex-1234" comes back in capitals and without the dash, in the action
        // string and in the stored placa.
        assertEquals("Action 1 [MEX1234]", autos.getAction());
        assertTrue((autos.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Auto auto = autoPorPlaca("MEX1234");
        // The server's vehicles are keyed by the numeric server_id that was saved on the local
        // row.
        ServidorVerifica.Vehiculo vehiculo = servidor.vehiculos.get(Integer.valueOf(auto.getServer_id()));
        assertEquals("MEX1234", vehiculo.placa);
        assertEquals("VERSA ADVANCE", auto.getAlias());
        assertEquals(2019, auto.getModelo());
        assertEquals(1, auto.getHolograma());
        assertEquals("NISSAN", auto.getMarca());
        assertEquals("2026-04-18", dia(auto.getUltima_verificacion()));
        // This due date is formatted in UTC, the zone in which the next test checks its time of
        // day.
        assertEquals("2026-10-31", diaUtc(auto.getVigencia_verificacion()));
        assertEquals("2027-06-15", dia(auto.getVigencia_tarjeta()));
        assertEquals("GNP", auto.getSeguro().getAseguradora());
        assertEquals("01/03/2027", auto.getSeguro().getVigencia());
        assertEquals("2026-10-31", vehiculo.verificacion.get(0).vigencia);
        assertEquals("CERO", vehiculo.verificacion.get(0).resultado);
        assertEquals("P-123", vehiculo.seguro.get(0).poliza);
        assertEquals("2027-06-15", vehiculo.tarjeta_circulacion_vigencia);
    }

    @Test
    public void agregarAutoCapturadoAMano() {
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        escribirPlaca(paso1, "LUV5026");
        // not found: the wait dialog closes and the fields stay open for typing
        esperar(() -> servidor.bitacora.contains("GET /verifica/v1/verificacion/") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Captura el Alias", boton(paso1).getText().toString());
        ((EditText) paso1.findViewById(320)).setText("Vocho");
        celda(paso1, "Modelo").performClick();
        animar();
        // Wheel 81 holds the model years as text, so elegirAnio looks up the entry labelled 2015.
        elegirAnio(paso1.findViewById(81), 2015);
        paso1.findViewById(54).performClick(); // DOS
        celda(paso1, "Ultima Verif.").performClick();
        animar();
        ((WheelView) paso1.findViewById(92)).setCurrentItem(6);
        elegirAnio(paso1.findViewById(91), 2026);

        Activity paso2 = siguiente(paso1, UINuevoAuto_Alertas.class);
        paso2.findViewById(900).performClick(); // Permanente
        Activity paso3 = siguiente(paso2, UISeguro_NuevoAuto.class);
        // Nothing is entered on the insurance screen, so the car ends up with no local Seguro and
        // an empty seguro list on the server.
        boton(paso3).performClick();

        assertEquals("Action 1 [LUV5026]", alTerminar(paso3).getAction());
        Auto auto = autoPorPlaca("LUV5026");
        assertEquals("Vocho", auto.getAlias());
        assertEquals(2015, auto.getModelo());
        assertEquals(2, auto.getHolograma());
        assertEquals("2026-07-01", dia(auto.getUltima_verificacion()));
        // second half of 2026 with a plate ending in 6: January 2027, due at the end of February
        assertEquals("2027-02-28 23:59", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}.format(auto.getVigencia_verificacion()));
        // Permanente, chosen on the alerts screen, is stored on the row and sent to the server as
        // tarjeta_circulacion_permanente.
        assertTrue(auto.getPermanente());
        assertNull(auto.getSeguro());
        ServidorVerifica.Vehiculo vehiculo = servidor.vehiculos.get(Integer.valueOf(auto.getServer_id()));
        assertTrue(vehiculo.tarjeta_circulacion_permanente);
        assertEquals("DOS", vehiculo.verificacion.get(0).resultado);
        assertTrue(vehiculo.seguro.isEmpty());
    }

    @Test
    public void agregarAutoConservaLaVigenciaDeLaConsulta() {
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        // The record for this plate returns model 2025 and a due date of its own.
        escribirPlaca(paso1, "ABC5678");
        esperar(() -> "2025".equals(valor(paso1, "Modelo")));
        Activity paso2 = siguiente(paso1, UINuevoAuto_Alertas.class);
        paso2.findViewById(900).performClick(); // Permanente
        Activity paso3 = siguiente(paso2, UISeguro_NuevoAuto.class);
        boton(paso3).performClick();

        alTerminar(paso3);
        // the record's due date, not the one the rules give (2028-09-30)
        assertEquals("2028-07-31", dia(autoPorPlaca("ABC5678").getVigencia_verificacion()));
    }

    @Test
    public void editarAliasYPlaca() {
        // Holograma 3 is what makes the Exento button appear selected when the form opens for
        // editing.
        Auto guardado = autoGuardado("LUV5026", "Vocho", 3);
        // MEditar 1 opens the first step in edit mode for the row whose ID is given as idAuto.
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, edicion(UINuevoAuto.class, 1, guardado)).setup().get();
        assertEquals("Vocho", texto(paso1, 320));
        assertTrue(paso1.findViewById(55).isSelected()); // Exento, as stored
        // Typing a new plate while editing runs the lookup again. Its model (2003) and sticker (2)
        // replace the stored 2015 and 3.
        escribirPlaca(paso1, "P47AAZ3");
        esperar(() -> "2003".equals(valor(paso1, "Modelo")));
        ((EditText) paso1.findViewById(320)).setText("Trabajo");

        Activity paso2 = siguiente(paso1, UINuevoAuto_Alertas.class);
        Activity paso3 = siguiente(paso2, UISeguro_NuevoAuto.class);
        boton(paso3).performClick();

        Intent autos = alTerminar(paso3);
        // An edit returns with verifica.showInfo and the new plate as an extra, instead of the
        // numbered action that an add uses.
        assertEquals("verifica.showInfo", autos.getAction());
        assertEquals("P47AAZ3", autos.getStringExtra("placa"));
        // The existing row is updated in place: there is still one row, and it still has the same
        // ID.
        assertEquals(1, autos().countOf());
        Auto auto = autos().queryForId(guardado.getID());
        assertEquals("P47AAZ3", auto.getPlaca());
        assertEquals("Trabajo", auto.getAlias());
        assertEquals(2003, auto.getModelo());
        assertEquals(2, auto.getHolograma());
        assertEquals("2026-09-30", dia(auto.getVigencia_verificacion()));
        // The server vehicle is looked up by the original server_id, showing it was renamed and
        // not created again.
        ServidorVerifica.Vehiculo vehiculo = servidor.vehiculos.get(Integer.valueOf(guardado.getServer_id()));
        assertEquals("P47AAZ3", vehiculo.placa);
        assertEquals("Trabajo", vehiculo.alias);
    }

    @Test
    public void editarSoloTarjetaDeCirculacion() {
        Auto guardado = autoGuardado("LUV5026", "Vocho", 2);
        // MEditar 2 opens the alerts screen directly. Its button saves instead of moving on to the
        // insurance step.
        ActivityController<UINuevoAuto_Alertas> control = Robolectric.buildActivity(UINuevoAuto_Alertas.class, edicion(UINuevoAuto_Alertas.class, 2, guardado)).setup();
        Activity alertas = control.get();
        assertEquals("Guardar", boton(alertas).getText().toString());
        celda(alertas, "Vigencia").performClick();
        animar();
        ((WheelView) alertas.findViewById(102)).setCurrentItem(1);
        ((WheelView) alertas.findViewById(101)).setCurrentItem(27);
        elegirAnio(alertas.findViewById(103), 2028);
        // the device turns while the save runs
        List<Runnable> tareas = new ArrayList<>();
        // Background tasks are added to tareas instead of running. The tap only queues the save,
        // the recreate then happens, and only after that does the save run.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        boton(alertas).performClick();
        control.recreate();
        tareas.remove(0).run();

        // The original activity instance is the one checked. It still finishes and starts UIAutos
        // after being recreated.
        Intent autos = alTerminar(alertas);
        assertEquals("verifica.showInfo", autos.getAction());
        assertEquals("LUV5026", autos.getStringExtra("placa"));
        Auto auto = autos().queryForId(guardado.getID());
        assertEquals("2028-02-28", dia(auto.getVigencia_tarjeta()));
        // Only the card date changes. The alias stored by autoGuardado stays as it was.
        assertEquals("Vocho", auto.getAlias());
        assertEquals("2028-02-28", servidor.vehiculos.get(Integer.valueOf(guardado.getServer_id())).tarjeta_circulacion_vigencia);
    }

    @Test
    public void eliminarAuto() {
        Auto guardado = autoGuardado("LUV5026", "Vocho", 2);
        // the form keeps the car it edits when the screen is rebuilt (e.g. turned)
        ActivityController<UINuevoAuto> control = Robolectric.buildActivity(UINuevoAuto.class, edicion(UINuevoAuto.class, 1, guardado)).setup().recreate();
        Activity paso1 = control.get();
        // After the recreate, the title still shows edit mode, so the MEditar and idAuto extras
        // survived.
        assertEquals("Editar Auto", ((AppCompatActivity) paso1).getSupportActionBar().getTitle());
        // passed on to the next screen, its unset card and insurance dates stay unset
        Parcel parcel = Parcel.obtain();
        AutoConvenience.createPlaceholderFromAutoID(guardado.getID(), paso1).writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before reading, because createFromParcel
        // reads from the current position, which is at the end after writing.
        parcel.setDataPosition(0);
        AutoPlaceholder copia = AutoPlaceholder.CREATOR.createFromParcel(parcel);
        assertNull(copia.getFechaVigenciaTarjeta());
        assertNull(copia.getFechaVigenciaSeguro());
        // a new plate typed and continued with, then back: the delete still takes this car, turned while it runs
        escribirPlaca(paso1, "P47AAZ3");
        esperar(() -> "2003".equals(valor(paso1, "Modelo")));
        siguiente(paso1, UINuevoAuto_Alertas.class);
        // clickMenuItem returns true only when the activity handles the delete item, and that
        // handling opens the confirmation dialog.
        assertTrue(shadowOf(paso1).clickMenuItem(R.id.menu_eliminar));
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        control.recreate();
        // Runs the queued delete after the recreate, on the first instance, which is the one
        // alTerminar watches.
        tareas.remove(0).run();
        animar();

        Intent autos = alTerminar(paso1);
        // A delete returns to UIAutos with no action, only CLEAR_TOP. Both the local table and the
        // server's vehicles end up empty.
        assertNull(autos.getAction());
        assertTrue((autos.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, autos().countOf());
        assertTrue(servidor.vehiculos.isEmpty());
        assertTrue(servidor.bitacora.contains("POST /vehiculos/" + guardado.getServer_id() + "/delete/"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoDeGaleriaRecortada() throws Exception {
        // A blank 400×600 PNG in the cache directory serves as the gallery image. NATIVE graphics
        // mode lets compress and decodeFile work on real pixel data.
        File original = new File(RuntimeEnvironment.getApplication().getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(original)) {
            Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        // The photo button is found by its label. Its parent's first child is the ImageView
        // checked at the end.
        View botonFoto = buscarTexto(paso1.getWindow().getDecorView(), "SELECCIONAR FOTO");
        botonFoto.performClick();
        // first time: the app asks for camera and storage, the user allows both
        ShadowActivity.PermissionsRequest pedido = shadowOf(paso1).getLastRequestedPermission();
        // The first tap asks for two permissions. Granting them does not call the activity back,
        // so the result is delivered by hand on the next line.
        assertEquals(2, pedido.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        paso1.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        animar();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Galeria
        animar();
        Intent galeria = shadowOf(paso1).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // Delivers the picked file's Uri as the result of the ACTION_PICK request, as the gallery
        // would.
        shadowOf(paso1).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        animar();

        Intent recortar = shadowOf(paso1).getNextStartedActivity();
        assertEquals(Uri.fromFile(original).toString(), recortar.getStringExtra("pathFoto"));
        // A height of 0 would mean the extra is missing, so a positive value shows the form
        // measured the picked image.
        int alto = recortar.getIntExtra("heightImagen", 0);
        assertTrue(alto > 0);
        // The crop screen is built from the exact intent the form sent, so it receives pathFoto
        // and heightImagen.
        Activity cropper = Robolectric.buildActivity(UICropperImagen.class, recortar).setup().get();
        ((TextView) buscarTexto(cropper.getWindow().getDecorView(), "Recortar")).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String ruta = shadowOf(cropper).getResultIntent().getStringExtra("pathCropImagen");
        Bitmap recorte = BitmapFactory.decodeFile(ruta);
        assertEquals(400, recorte.getWidth());
        // The crop keeps the source width of 400 and scales the height by 400 over the screen
        // width. For example, alto 480 on a 320-wide screen gives round(400·480/320) = 600.
        assertEquals(Math.round(400f * alto / Screen.getWidthScreen(paso1)), recorte.getHeight());

        // Passes the cropper's result back to the form, which then shows the crop in its
        // ImageView.
        shadowOf(paso1).receiveResult(recortar, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        animar();
        assertNotNull(((ImageView) ((ViewGroup) botonFoto.getParent()).getChildAt(0)).getDrawable());
    }

    // ---- rules ----

    @Test
    public void reglasDePlacaYAlias() {
        // Stores LUV5026 first, so that typing the same plate later counts as a duplicate.
        autoGuardado("LUV5026", "Vocho", 2);
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        // With the plate empty, the button only asks for a plate.
        boton(paso1).performClick();
        assertEquals("Captura tu Placa", boton(paso1).getText().toString());
        EditText etPlaca = paso1.findViewById(321);
        etPlaca.setText("luv5026");
        boton(paso1).performClick();
        assertEquals("Captura el Alias", boton(paso1).getText().toString());
        // Lower-case input is turned into capitals in the field itself.
        assertEquals("LUV5026", etPlaca.getText().toString());
        // Pressing Done runs validation. The duplicate plate is rejected, and no verification
        // lookup appears in the server log.
        etPlaca.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Corrige tu placa", boton(paso1).getText().toString());
        assertFalse(servidor.bitacora.stream().anyMatch(r -> r.contains("verificacion")));

        Activity a = paso1;
        // Accepted here: ten digits, and a new seven-character plate. Rejected: the stored plate,
        // six letters, three characters and eleven characters.
        assertTrue(Validador.validarPlaca(a, "1234567890"));
        assertTrue(Validador.validarPlaca(a, "P47AAZ3"));
        assertFalse(Validador.validarPlaca(a, "LUV5026"));
        assertFalse(Validador.validarPlaca(a, "ABCDEF"));
        assertFalse(Validador.validarPlaca(a, "A12"));
        assertFalse(Validador.validarPlaca(a, "ABC12345678"));
    }

    @Test
    public void reglasDeFechas() {
        // The current year, so that the car ages and the window for the last verification follow
        // the day the test runs.
        int anio = new GregorianCalendar().get(Calendar.YEAR);
        assertFalse(Validador.validarFechaUltimaVerificacion(anio + 1, Calendar.JANUARY));
        assertTrue(Validador.validarFechaUltimaVerificacion(anio - 1, Calendar.DECEMBER));
        // one verification a semester: month by the plate's last digit, in the half after the last one
        assertArrayEquals(new int[]{2026, Calendar.SEPTEMBER}, NegocioAuto.calcularProximaFecha(true, 2010, "MEX1234", 2, Calendar.APRIL, 2026));
        assertArrayEquals(new int[]{2027, Calendar.MARCH}, NegocioAuto.calcularProximaFecha(true, 2010, "MEX1234", 2, Calendar.SEPTEMBER, 2026));
        assertArrayEquals(new int[]{2027, Calendar.APRIL}, NegocioAuto.calcularProximaFecha(true, anio - 10, "ABC-0001", 4, Calendar.OCTOBER, 2026));
        assertArrayEquals(new int[]{2026, Calendar.NOVEMBER}, NegocioAuto.calcularProximaFecha(true, anio - 20, "XYZ9", 1, Calendar.MAY, 2026));
        assertArrayEquals(new int[]{2027, Calendar.FEBRUARY}, NegocioAuto.calcularProximaFecha(true, anio - 20, "ABC8", 0, Calendar.AUGUST, 2026));
        // DOBLE CERO on a car of 2 to 6 years: the next one a year after the last
        assertArrayEquals(new int[]{2027, Calendar.APRIL}, NegocioAuto.calcularProximaFecha(true, anio - 3, "ABC1", 0, Calendar.APRIL, 2026));
        // the last verification suggested is the latest of the plate's two months already over (0: May, November)
        GregorianCalendar esteMes = new GregorianCalendar(anio, new GregorianCalendar().get(Calendar.MONTH), 1);
        // The result must fall before the first day of this month but not more than six months
        // earlier.
        GregorianCalendar ultima = NegocioAuto.sugerirUltimaVerificacion(anio - 10, "ABC0");
        assertTrue(ultima.before(esteMes));
        esteMes.add(Calendar.MONTH, -6);
        assertFalse(ultima.before(esteMes));
        // The suggested sticker by car age in these cases: 15 years gives 2, 9 years gives 4, 2
        // years gives 1, and a car of this year gives 0.
        assertEquals(2, NegocioAuto.sugerirHolograma(anio - 15));
        assertEquals(4, NegocioAuto.sugerirHolograma(anio - 9));
        assertEquals(1, NegocioAuto.sugerirHolograma(anio - 2));
        assertEquals(0, NegocioAuto.sugerirHolograma(anio));

        // the month chosen on the wheel is the month stored, whatever today's day is
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        celda(paso1, "Ultima Verif.").performClick();
        animar();
        elegirAnio(paso1.findViewById(91), anio - 1);
        // Each month index set on wheel 92 must be read back unchanged and shown in the row as the
        // month name and year in the default locale.
        for (int mes = Calendar.JANUARY; mes <= Calendar.DECEMBER; mes++) {
            ((WheelView) paso1.findViewById(92)).setCurrentItem(mes);
            assertEquals(mes, ((WheelView) paso1.findViewById(92)).getCurrentItem());
            assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new GregorianCalendar(anio - 1, mes, 1).getTime()), valor(paso1, "Ultima Verif."));
        }
        // The month wheel's labels are capitalised Spanish month names.
        assertEquals("Diciembre", new MonthWheelAdapter().getItem(Calendar.DECEMBER));
    }

    // ---- helpers ----

    /** A car stored the way the form's last step stores one (local row + stand-in vehicle). */
    private Auto autoGuardado(String placa, String alias, int holograma) {
        // The AutoPlaceholder is filled with a fixed model, sticker and both verification dates
        // before it is saved.
        AutoPlaceholder datos = new AutoPlaceholder();
        datos.setPlaca(placa);
        datos.setAlias(alias);
        datos.setModelo(2015);
        datos.setHolograma(holograma);
        datos.setFechaUltimaVerificacion(new GregorianCalendar(2026, Calendar.JULY, 1).getTime());
        datos.setFechaProximaVerificacion(new GregorianCalendar(2027, Calendar.FEBRUARY, 28).getTime());
        // A one-element array lets the anonymous callback set the flag, because a captured local
        // must be effectively final.
        boolean[] listo = {false};
        // A plain throwaway Activity is enough as the context for the save.
        AutoConvenience.createAutoWithPlaceholder(datos, Robolectric.buildActivity(Activity.class).setup().get(), new AutoConvenience.AutoTaskInterface() {
            @Override
            public void autoUpdateCallback() {
                listo[0] = true;
            }

            @Override
            public void autoDeletedCallback() {
            }
        });
        // Waits until the callback reports the save, then reads the row back from the database by
        // plate.
        esperar(() -> listo[0]);
        return autoPorPlaca(placa);
    }

    /** The intent the car detail uses: MEditar and idAuto. */
    private static Intent edicion(Class<? extends Activity> clase, int mEditar, Auto auto) {
        return new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("MEditar", mEditar).putExtra("idAuto", auto.getID());
    }

    /**
     * Gives the plate field focus, sets the text, then moves focus to view 320. Losing focus is
     * what starts the lookup.
     */
    private void escribirPlaca(Activity a, String placa) {
        EditText etPlaca = a.findViewById(321);
        etPlaca.requestFocus();
        etPlaca.setText(placa);
        a.findViewById(320).requestFocus();
    }

    /** Runs the form's expand/collapse animations. */
    private static void animar() {
        // Advances the paused main looper by 500 ms, which runs the delayed and animated work due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void elegirAnio(WheelView wheel, int anio) {
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            // Matches the year by its text label. If the year is not on the wheel, the wheel is
            // left unchanged.
            if (String.valueOf(anio).equals(wheel.getAdapter().getItem(i))) wheel.setCurrentItem(i);
        }
    }

    /** Taps the bottom button and opens the screen it starts, with the intent it used. */
    private <T extends Activity> Activity siguiente(Activity a, Class<T> clase) {
        boton(a).performClick();
        animar();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Fails if the tap started some other screen, or if it started no screen at all, since
        // intent would be null.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static Intent alTerminar(Activity a) {
        // peek leaves the intent queued until the screen is also finishing, and getNext then takes
        // it.
        esperar(() -> a.isFinishing() && shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UIAutos.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Button boton(Activity a) {
        TableLayout barra = a.findViewById(R.id.tlBotonNuevoAuto);
        // The bottom button is the first child of the first row of tlBotonNuevoAuto.
        return (Button) ((TableRow) barra.getChildAt(0)).getChildAt(0);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The form row whose title is the given text. */
    private static ViewGroup celda(Activity a, String titulo) {
        View v = buscarTexto(a.getWindow().getDecorView(), titulo);
        // The title is used as the failure message, so a missing row names itself.
        assertNotNull(titulo, v);
        return (ViewGroup) v.getParent();
    }

    private static String valor(Activity a, String titulo) {
        ViewGroup celda = celda(a, titulo);
        // The value of a row is its last child, and it sits after the title.
        return ((TextView) celda.getChildAt(celda.getChildCount() - 1)).getText().toString();
    }

    private static EditText editText(Activity a, String titulo) {
        ViewGroup celda = celda(a, titulo);
        return (EditText) celda.getChildAt(celda.getChildCount() - 1);
    }

    private static View buscarTexto(View v, String texto) {
        // EditTexts are skipped, so a typed value can never be taken for a title. The search is
        // depth-first and returns the first match.
        if (v instanceof TextView && !(v instanceof EditText) && texto.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View encontrado = buscarTexto(((ViewGroup) v).getChildAt(i), texto);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    private static <T extends View> T buscar(Activity a, Class<T> clase) {
        return buscar(a.getWindow().getDecorView(), clase);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T buscar(View v, Class<T> clase) {
        // The root itself can match. Children are searched depth-first, and the first match is
        // returned or null.
        if (clase.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T encontrado = buscar(((ViewGroup) v).getChildAt(i), clase);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    private static RuntimeExceptionDao<Auto, Integer> autos() {
        // The DAO comes from the helper that OpenHelperManager holds for the application, so reads
        // see what the screens wrote.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getAutoRuntimeDao();
    }

    private static Auto autoPorPlaca(String placa) {
        // Returns the first row with this plate, or null when there is none.
        return autos().queryForEq("placa", placa).stream().findFirst().orElse(null);
    }

    private static String dia(java.util.Date fecha) {
        // Formats in the default time zone, unlike diaUtc.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(fecha);
    }

    private static String diaUtc(java.util.Date fecha) {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(fecha);
    }
}
