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

    private int numero = 0;

    @Test
    public void iniciar() throws Exception {
        Activity inicio = Robolectric.buildActivity(UIActivity.class).setup().get();
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog dialogo = dialogos.get(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            pantalla(dialogo.getWindow().getDecorView(), "bienvenida");
            dialogo.findViewById(R.id.button_notas).performClick();
        }
        Intent siguiente = shadowOf(inicio).getNextStartedActivity();
        Activity principal = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
        esperar(inicio::isFinishing);
        pantalla(principal.getWindow().getDecorView(), principal.getClass().getSimpleName());
    }

    private void pantalla(View raiz, String nombre) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the whole content, at the window's width
        raiz.measure(View.MeasureSpec.makeMeasureSpec(raiz.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(raiz.getHeight(), raiz.getMeasuredHeight()), View.MeasureSpec.AT_MOST));
        raiz.layout(0, 0, raiz.getMeasuredWidth(), raiz.getMeasuredHeight());
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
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
}
