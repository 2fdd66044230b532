package evmetix.verifica;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import servidor.ServidorVerifica;

/** Base of the tests: a new stand-in server for each test (stopped after it), and ORMLite's static helper released after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaVerifica {

    protected ServidorVerifica servidor;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = ServidorVerifica.iniciar();
        // Called on every test, so each test starts from the server's initial data.
        servidor.reiniciar();
    }

    @After
    public void liberarBaseDeDatos() throws Exception {
        ServidorVerifica.detener();
        // OpenHelperManager keeps its helper and counter in static fields that outlive each test's
        // application. They are reached by their private names, which throw NoSuchFieldException
        // if ORMLite renames them.
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Object abierto = helper.get(null);
        if (abierto != null) ((android.database.sqlite.SQLiteOpenHelper) abierto).close();
        helper.set(null, null);
        Field cuenta = OpenHelperManager.class.getDeclaredField("instanceCount");
        cuenta.setAccessible(true);
        // With the counter back at 0, the next getHelper builds a new helper instead of reusing
        // the closed one.
        cuenta.set(null, 0);
    }

    /** Runs the main looper until the condition holds (background AsyncTasks and server calls finish on their own threads). */
    protected static void esperar(BooleanSupplier condicion) {
        // A real-time deadline: background threads keep running while the test thread sleeps.
        long fin = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so results that other threads have already posted are handled
            // first.
            if (condicion.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("la condición no se cumplió en 30 s");
    }
}
