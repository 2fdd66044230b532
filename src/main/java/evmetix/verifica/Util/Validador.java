/*
 * Static checks run before saving user input: a plate's shape and its absence from the local Auto
 * table, the order of verification dates against today or against each other, and whether the app
 * is a debuggable build. Each returns a boolean, and validarPlaca reports database errors as
 * false.
 */
package evmetix.verifica.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;

public class Validador {

    // Método para validar la placa antes de ser capturada.
    public static boolean validarPlaca(Context context, String placa) {
        String sinDigitos = placa.replaceAll("\\d", "");
        String sinLetras = placa.replaceAll("[a-zA-Z]", "");

        boolean esValida = false;
        // Both sides of the | require at least one non-letter character, so a plate made only of
        // letters, such as "ABCDEF", fails while "ABC123" passes; after that the whole plate must
        // be 4 to 10 characters.
        if ((sinDigitos.length() <= 9 && sinLetras.length() >= 1) | (sinLetras.length() <= 9 && sinLetras.length() > 0)){
            if(placa.length() >= 4 && placa.length() <= 10){
                // Buscar placa existente en la base de datos para no aceptarla.
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                QueryBuilder<Auto, Integer> placaBuilder = databaseHelper.getAutoRuntimeDao().queryBuilder();
                Where<Auto, Integer> where = placaBuilder.where();
                try{
                    where.eq("placa", placa);
                    // Any stored Auto with an equal placa makes the plate invalid; a SQLException
                    // leaves the result false as well.
                    if(placaBuilder.query().size() > 0){
                        esValida = false;
                    } else {
                        esValida = true;
                    }
                } catch (SQLException e1){
                    e1.printStackTrace();
                }
            }
        }
        return esValida;
    }

    //Método para validar si ya corresponde realizar la nueva verificación es la principal.
    public static boolean validarFechaUltimaVerificacion(int anioSeleccionado, int mesSeleccionado){
        Calendar hoy = new GregorianCalendar();
        int dia = hoy.get(Calendar.DATE);
        // The chosen month is zero based as in Calendar and borrows today's day; the lenient
        // calendar rolls a missing day forward, so day 31 in a 30-day month lands on the next
        // month's first. hoy carries the current time while the built date is at midnight, so
        // choosing this month and year returns true.
        GregorianCalendar calendarioSeleccionado = new GregorianCalendar(anioSeleccionado, mesSeleccionado, dia);
        return hoy.compareTo(calendarioSeleccionado) == 1;
    }

    //Método para validar que la próxima verificación sea posterior a la última.
    public static boolean validarFechaProximaVerificacion(int mesUltimaVerificacion, int anioUltimaVerificacion, int mesProximaVerificacion, int anioProximaVerificacion) {
        GregorianCalendar calendarioUltimaVerificacion = new GregorianCalendar(anioUltimaVerificacion, mesUltimaVerificacion, 1);
        GregorianCalendar calendarioProximaVerificacion = new GregorianCalendar(anioProximaVerificacion, mesProximaVerificacion, 1);
        boolean esValida = false;
        // Compares the first day of each month, so the next verification must fall in a strictly
        // later month; the same month and year gives false.
        if(calendarioUltimaVerificacion.compareTo(calendarioProximaVerificacion) < 0){
            esValida = true;
        }
        return esValida;
    }

    public static boolean validarDebug(Context context){
        // True when the installed build has FLAG_DEBUGGABLE set in its application info.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
}
