package servidor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN routes of the Verifica backend: Hoy No Circula contingencias.
 * GET verifica/v1/contingencia/ lists the contingency days declared so far (kept in memory for the life of the server, expired
 * ones included: the app drops those itself). A test declares one with {@link #declarar}.
 */
public class RutasCirculacion {

    public static class Valor {
        public Object value;

        Valor(Object value) {
            this.value = value;
        }
    }

    public static class Regla {
        public List<Valor> hologramas = new ArrayList<>();
        public List<Valor> terminaciones = new ArrayList<>();
    }

    public static class Contingencia {
        /** The contingency day, "yyyy-MM-dd". */
        public String vigencia;
        public List<Regla> reglas = new ArrayList<>();
    }

    public static final List<Contingencia> contingencias = new CopyOnWriteArrayList<>();

    /** Declares a contingency day: the cars with one of these hologramas ("DOBLE CERO", "CERO", "UNO", "DOS") and plate endings may not drive. */
    public static Contingencia declarar(String vigencia, String[] hologramas, int[] terminaciones) {
        Contingencia c = new Contingencia();
        c.vigencia = vigencia;
        Regla regla = new Regla();
        for (String h : hologramas) regla.hologramas.add(new Valor(h));
        for (int t : terminaciones) regla.terminaciones.add(new Valor(t));
        c.reglas.add(regla);
        contingencias.add(c);
        return c;
    }

    static void registrar(ServidorVerifica s) {
        contingencias.clear();
        s.ruta("GET", "/verifica/v1/contingencia/", p -> ServidorVerifica.Respuesta.json(200, contingencias));
    }
}
