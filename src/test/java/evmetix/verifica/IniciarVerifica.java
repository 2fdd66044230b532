/*
 * Robolectric test that walks the app from the launcher UIActivity through its welcome dialogs to
 * the activity it starts. It then presses each button of the main screen's section bar and saves a
 * PNG of every screen along the way. pantalla measures, lays out and draws a root view into a
 * bitmap and writes the file, and esperarSeccion idles the main looper until loading ends. The
 * server comes from PruebaVerifica.
 */
package evmetix.verifica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UIActivity;

/**
 * The start command (README): runs the program as a new user would, with the stand-in server, from the launcher
 * UIActivity through the onboarding to the main screen, and saves a screenshot of each screen under target/pantallas/.
 * Run by name only: mvn -B test -Dtest=IniciarVerifica
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarVerifica extends PruebaVerifica {

    /**
     * Running counter used as the file prefix, so the screenshots sort in the order they were
     * taken: the first one is 01-bienvenida.png.
     */
    private int numero = 0;

    @Test
    public void iniciar() throws Exception {
        Activity inicio = Robolectric.buildActivity(UIActivity.class).setup().get();
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // Dialogs are walked from the last shown to the first, so the top one is captured and its
        // button pressed before the one beneath it.
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog dialogo = dialogos.get(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            pantalla(dialogo.getWindow().getDecorView(), "bienvenida", false);
            dialogo.findViewById(R.id.button_notas).performClick();
        }
        // The next activity is built from the same Intent the launcher started, whatever its
        // class, so its extras reach it.
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        Activity principal = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
        // The main screen is captured only after the launcher has finished.
        esperar(inicio::isFinishing);
        pantalla(principal.getWindow().getDecorView(), principal.getClass().getSimpleName(), true);

        // each section of the main screen's bar
        android.view.ViewGroup barra = principal.findViewById(R.id.barraSecciones);
        for (int i = 0; i < barra.getChildCount(); i++) {
            android.widget.Button boton = (android.widget.Button) barra.getChildAt(i);
            boton.performClick();
            esperarSeccion(boton.getText().toString());
            Dialog dialogo = ShadowDialog.getLatestDialog();
            // A section may open a dialog instead of changing the main screen; only a dialog that
            // is still showing is captured, and any dialog is dismissed before the next button.
            boolean enDialogo = dialogo != null && dialogo.isShowing();
            pantalla(enDialogo ? dialogo.getWindow().getDecorView() : principal.getWindow().getDecorView(), boton.getText().toString(), !enDialogo);
            if (dialogo != null) dialogo.dismiss();
        }
    }

    // idles the main looper, with short real sleeps for the stand-in's threads, until no wait dialog shows and a
    // dialog's list has its rows; about 30 s at most
    private static void esperarSeccion(String nombre) throws Exception {
        // 300 rounds of a 100 ms real sleep plus 100 ms of looper time set the limit of about 30
        // s.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            boolean lista = true;
            for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
                // Every showing dialog must be free of loading views; when no dialog is showing,
                // the section counts as loaded on the first round.
                if (dialogo.isShowing()) lista &= !cargando(dialogo.getWindow().getDecorView());
            }
            if (lista) return;
        }
        throw new AssertionError("La sección " + nombre + " no terminó de cargar");
    }

    private static boolean cargando(View vista) {
        if (vista instanceof android.widget.ProgressBar) return true;
        // An empty ListView counts as still loading, so a dialog whose list never gets rows ends
        // in the AssertionError.
        if (vista instanceof android.widget.ListView) return ((android.widget.ListView) vista).getCount() == 0;
        if (vista instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) vista).getChildCount(); i++) {
                if (cargando(((android.view.ViewGroup) vista).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void pantalla(View raiz, String nombre, boolean ventana) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // an activity fills the window; a dialog shows its whole content at the window's width
        forzar(raiz);
        raiz.measure(View.MeasureSpec.makeMeasureSpec(raiz.getWidth(), View.MeasureSpec.EXACTLY),
                ventana ? View.MeasureSpec.makeMeasureSpec(raiz.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(Math.max(raiz.getHeight(), raiz.getMeasuredHeight()), View.MeasureSpec.AT_MOST));
        raiz.layout(0, 0, raiz.getMeasuredWidth(), raiz.getMeasuredHeight());
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        // The grey fill shows through wherever the view leaves pixels transparent.
        imagen.eraseColor(0xFF606060);
        raiz.draw(new Canvas(imagen));
        File carpeta = new File("target/pantallas");
        carpeta.mkdirs();
        File archivo = new File(carpeta, String.format("%02d-%s.png", ++numero, nombre));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + archivo.getAbsolutePath());
    }

    private static void forzar(View vista) {
        // Marking every descendant makes the next measure pass run through the whole tree instead
        // of reusing cached sizes.
        vista.forceLayout();
        if (vista instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) vista).getChildCount(); i++) forzar(((android.view.ViewGroup) vista).getChildAt(i));
        }
    }
}
