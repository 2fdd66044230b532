/*
 * Loads a weekday driving-restriction program from a bundled JSON asset, plus an optional
 * contingency list fetched over HTTP, and answers whether a given car is restricted today,
 * tomorrow or on Saturday. The singleton parses the asset once, in its private constructor, into
 * day → rule → hologram/week/plate-ending objects, while downloadContingencias refreshes a second
 * day list in the background and then fires a callback. Every query turns the car's hologram and
 * last plate digit into ints and goes through validateAutoOnDayOfWeekAndWeekOfMonth, which checks
 * asset days filtered by week of month first, then contingency days with weeks ignored.
 * textoHoyNoCirculaForAuto merges today, tomorrow, Saturday and the plate's fixed weekday into one
 * Spanish phrase.
 */
package evmetix.verifica.Util;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.UI.R;
import evmetix.verifica.V4.OneSignalTest.MiAplicacion;

import org.json.JSONArray;
import org.json.JSONObject;

/*

Utiliza el JSON cargado por Android en /assets/reglas_hnc.json y lo ordena en Objetos para ser consultados

Tambien utiliza un json de contingecia que sacamos de la API

Responde a estas preguntas:
1. La circulacion de los autos de consulta para hoy, mañana o el sabado
2. Si el auto puede o no entrar al No Circula normal (sin contingencia)
3. `Hoy no circula ______.` para el auto, usando los resultados de hoy, mañana, sabado y el dia de no circula de la placa
 */
public class ProgramaCirculacion {

    /**
     * The single shared instance, built on the first getInstance call and kept for the rest of the
     * process.
     */
    private static ProgramaCirculacion mInstance = null;

    /**
     * Days parsed from the asset. It stays null when the asset cannot be read or parsed, because
     * the constructor swallows the exception before the parse assigns it.
     */
    private List<ProgramaDia> dias;
    /**
     * Replaced on each successful non-empty download; entries whose vigencia date has already
     * passed are left out.
     */
    private List<ProgramaDia> diasContingencia; //dias, pero el parse lo hacemos del json de la api
    private String title;
    /**
     * End date taken from the asset's "vigencia_fin" field, parsed as yyyy-MM-dd.
     */
    private Date vigencia;
    private int version;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getVigencia() {
        return vigencia;
    }

    public void setVigencia(Date vigencia) {
        this.vigencia = vigencia;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Runs once, from getInstance. Any failure while loading or parsing is swallowed, so version,
     * title, vigencia and dias keep their defaults and the queries fall back to the contingency
     * list alone.
     */
    private ProgramaCirculacion() {
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
            parseJSONcontents(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Lazy creation, so the asset is read at most once per process; MiAplicacion.getAppContext()
     * must already be available at the first call.
     */
    public static ProgramaCirculacion getInstance() {
        if(mInstance == null)
        {
            mInstance = new ProgramaCirculacion();
        }
        return mInstance;
    }

/////////////////

    //Contingencia

    /////////////////

    private long last_check = 0;

    /**
     * Notified after a successful contingency download, so callers can recompute what they show.
     */
    public interface ProgramaCirculacionInterface {
        void programaUpdateCallback();
    }

    /**
     * Throttled: the call returns at once while no more than 300000 ms (5 minutes) have passed
     * since last_check. last_check starts at 0 and is set only on success, so the first call
     * always goes out, and an error resets it to 0, which lets the next call retry immediately.
     */
    public void downloadContingencias(final ProgramaCirculacionInterface callback) {

        //only try again every 5 minutes
        if (Calendar.getInstance().getTimeInMillis() - last_check <= 1000 * 60 * 5) return;

        // The application context is used instead of a caller's context, so the request does not
        // depend on any screen.
        final Context appContext = MiAplicacion.getAppContext();

        // A new Volley queue is created on each call that passes the throttle.
        RequestQueue queue = Volley.newRequestQueue(appContext);
        // The base URL comes from a string resource; the path is appended to it.
        String url = appContext.getString(R.string.webRaizReal) + "verifica/v1/contingencia/";
        // This three-argument JsonArrayRequest constructor issues a GET and expects a JSON array
        // as the body.
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Recording the success time starts the 5-minute quiet period checked at
                        // the top of the method.
                        last_check = Calendar.getInstance().getTimeInMillis();

                        // An empty array is not parsed, so the previous contingency list stays in
                        // place instead of being cleared by parseJSONcontingencias.
                        if (response.length() > 0) {
                            parseJSONcontingencias(response);
                        }

                        // The callback fires on every successful response, including an empty one,
                        // but never on error.
                        if (callback != null) callback.programaUpdateCallback();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No callback on failure; clearing last_check only lifts the throttle.
                last_check = 0;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Builds a Basic auth value from the Base64 of a string resource; NO_WRAP keeps a
                // line break out of the header value.
                final String basicAuth = "Basic " + android.util.Base64.encodeToString(appContext.getString(R.string.credencialesApi).getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", basicAuth);
                return headers;
            }
        };

        // 10000 ms timeout, one retry, and a backoff multiplier of 1, so the retry keeps the same
        // 10-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));

        queue.add(request);
    }

/////////////////

    //Parsing JSON

    /////////////////

    public String loadJSONFromAsset() {
        // Returns the asset text, or null when the asset cannot be opened or read.
        String json = null;
        try {
            InputStream is = MiAplicacion.getAppContext().getAssets().open("reglas_hnc.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Bytes are decoded as UTF-8, so accented labels in the asset survive.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Parses the API array into contingency days. Each element carries a "vigencia" date and
     * "reglas" with "hologramas" and "terminaciones" but no "semanas"; the weekday of each day
     * comes from its vigencia date, not from a field.
     */
    private void parseJSONcontingencias(JSONArray array) {
        // Cleared first, so a parse error leaves no contingency data at all, not the old data.
        diasContingencia = null;
        try {
            // Local list shadowing the field; only a fully parsed list is stored.
            List<ProgramaDia> dias = new ArrayList<>();
            JSONObject jsonObject;

            for(int indx = 0; indx < array.length();indx++) {
                //obtener json days detalles
                jsonObject = array.getJSONObject(indx);

                // Locale.US keeps the yyyy-MM-dd parse independent of the device language.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date expiryDate = format.parse(jsonObject.getString("vigencia"));
                // The second parse of the same field is the one whose weekday is read below.
                Date expiryDateRaw = format.parse(jsonObject.getString("vigencia"));
                // Holds the current time at first; formatting it and parsing it back drops the
                // time of day, so an entry whose vigencia is today is still kept and only earlier
                // dates are skipped.
                Calendar calendarExpiry = Calendar.getInstance();

                //La fecha de vigencia ya paso, no uses la contingencia (hoy, a medianoche, es posterior a ella)
                if (format.parse(format.format(calendarExpiry.getTime())).after(expiryDate)) continue;

                calendarExpiry.setTime(expiryDateRaw);
                // A contingency applies on the weekday of its vigencia date; a date falling on a
                // Tuesday gives Calendar.TUESDAY (3).
                int diaSemana = calendarExpiry.get(Calendar.DAY_OF_WEEK);

                ProgramaDia dia = new ProgramaDia();
                dia.setWeekday(diaSemana);
                // Contingency days have no name, so any phrase built from one of them gets an
                // empty title.
                dia.setTitle("");

                List<ProgramaRegla> reglas = new ArrayList<>();
                JSONObject jsonReglas;
                JSONArray reglaArray = jsonObject.getJSONArray("reglas");
                for(int indxR = 0; indxR < reglaArray.length(); indxR++) {
                    //obtener json regla detalles
                    jsonReglas = reglaArray.getJSONObject(indxR);

                    ProgramaRegla regla = new ProgramaRegla();
                    List<ProgramaHolograma> hologramas = new ArrayList<>();

                    //necesarios para validar contra el holograma del auto
                    JSONObject jsonHologramas;
                    JSONArray hologramasArray = jsonReglas.getJSONArray("hologramas");

                    //construir holograma objetos
                    for (int indxH = 0; indxH < hologramasArray.length(); indxH++) {
                        //obtener json hologramas detalles
                        jsonHologramas = hologramasArray.getJSONObject(indxH);

                        ProgramaHolograma programaHolograma = new ProgramaHolograma();
                        // Exact, case-sensitive label match onto the ConsHolograma constants.
                        if (jsonHologramas.getString("value").equals("DOBLE CERO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.DOBLE_CERO);
                        }
                        else if (jsonHologramas.getString("value").equals("CERO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.CERO);
                        }
                        else if (jsonHologramas.getString("value").equals("UNO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.UNO);
                        }
                        else if (jsonHologramas.getString("value").equals("DOS")) {
                            programaHolograma.setHologramaValue(ConsHolograma.DOS);
                        }
                        else {
                            // -1 stands for any label not listed above.
                            programaHolograma.setHologramaValue(-1);
                        }
                        hologramas.add(programaHolograma);
                    }

                    regla.setHologramas(hologramas);
                    List<ProgramaTerminacion> terminaciones = new ArrayList<>();

                    //necesarios para validar contra la terminacion de la placa del auto
                    JSONObject jsonTerminaciones;
                    JSONArray terminacionesArray = jsonReglas.getJSONArray("terminaciones");

                    //construir terminacion objetos
                    for (int indxT = 0; indxT < terminacionesArray.length(); indxT++) {
                        //obtener json terminacion detalles
                        jsonTerminaciones = terminacionesArray.getJSONObject(indxT);

                        ProgramaTerminacion programaTerminacion = new ProgramaTerminacion();
                        // Each plate ending is read as an int and compared later with the car's
                        // last digit.
                        programaTerminacion.setUltimoDigito(jsonTerminaciones.getInt("value"));
                        terminaciones.add(programaTerminacion);
                    }

                    regla.setTerminaciones(terminaciones);
                    reglas.add(regla);
                }

                dia.setReglas(reglas);
                dias.add(dia);
            }

            // Stored only once the whole array has parsed, so queries never see a half-built list.
            this.diasContingencia = dias;
        }
        catch (Exception e) {
        }
    }

    /**
     * Parses the asset object: "version", "title", "vigencia_fin" and the "dias" array, where each
     * day has a numeric "value", a "day_name" and "reglas" with "hologramas", "semanas" and
     * "terminaciones". Any missing field throws into the catch below and leaves dias null.
     */
    private void parseJSONcontents(JSONObject jsonObject) {
        // Cleared first, so a failed parse leaves no asset days rather than stale ones.
        dias = null;
        try {
            this.version = jsonObject.getInt("version");
            this.title = jsonObject.getString("title");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            this.vigencia = format.parse(jsonObject.getString("vigencia_fin"));

            List<ProgramaDia> dias = new ArrayList<>();
            //necesarios para instanciar objetos
            JSONObject jsonDays;
            JSONArray daysArray = jsonObject.getJSONArray("dias");

            //parsear objetos json->objetos
            //ciclos de objetos
            /*
            (Dia)
                (Regla)
                    -Hologramas
                    -Semanas
                    -Terminaciones
            */

            //construir dia objetos
            for (int indx = 0; indx < daysArray.length(); indx++) {
                //obtener json days detalles
                jsonDays = daysArray.getJSONObject(indx);

                ProgramaDia dia = new ProgramaDia();
                // The day's "value" is compared directly with Calendar.DAY_OF_WEEK numbers, where
                // Sunday is 1 and Saturday is 7.
                dia.setWeekday(jsonDays.getInt("value"));
                // day_name becomes the title that textoHoyNoCirculaForAuto puts into its phrases.
                dia.setTitle(jsonDays.getString("day_name"));

                List<ProgramaRegla> reglas = new ArrayList<>();
                JSONObject jsonReglas;
                JSONArray reglaArray = jsonDays.getJSONArray("reglas");
                for (int indxR = 0; indxR < reglaArray.length(); indxR++) {
                    //obtener json regla detalles
                    jsonReglas = reglaArray.getJSONObject(indxR);

                    ProgramaRegla regla = new ProgramaRegla();
                    List<ProgramaHolograma> hologramas = new ArrayList<>();

                    //necesarios para validar contra el holograma del auto
                    JSONObject jsonHologramas;
                    JSONArray hologramasArray = jsonReglas.getJSONArray("hologramas");

                    //construir holograma objetos
                    for (int indxH = 0; indxH < hologramasArray.length(); indxH++) {
                        //obtener json hologramas detalles
                        jsonHologramas = hologramasArray.getJSONObject(indxH);

                        ProgramaHolograma programaHolograma = new ProgramaHolograma();
                        if (jsonHologramas.getString("value").equals("DOBLE CERO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.DOBLE_CERO);
                        }
                        else if (jsonHologramas.getString("value").equals("CERO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.CERO);
                        }
                        else if (jsonHologramas.getString("value").equals("UNO")) {
                            programaHolograma.setHologramaValue(ConsHolograma.UNO);
                        }
                        else if (jsonHologramas.getString("value").equals("DOS")) {
                            programaHolograma.setHologramaValue(ConsHolograma.DOS);
                        }
                        else {
                            programaHolograma.setHologramaValue(-1);
                        }
                        hologramas.add(programaHolograma);
                    }

                    regla.setHologramas(hologramas);
                    List<ProgramaSemana> semanas = new ArrayList<>();

                    //necesarios para validar contra el numero de semana del auto
                    JSONObject jsonSemanas;
                    // Weeks exist only in asset rules; the contingency parser never reads them.
                    JSONArray semanasArray = jsonReglas.getJSONArray("semanas");

                    //construir semana objetos
                    for (int indxW = 0; indxW < semanasArray.length(); indxW++) {
                        //obtener json semanas detalles
                        jsonSemanas = semanasArray.getJSONObject(indxW);

                        ProgramaSemana programaSemana = new ProgramaSemana();
                        programaSemana.setWeekTitle(jsonSemanas.getString("title"));
                        // Week numbers are compared against Calendar.WEEK_OF_MONTH or the result
                        // of saturdayInMonth.
                        programaSemana.setWeekNumber(jsonSemanas.getInt("value"));
                        semanas.add(programaSemana);
                    }

                    regla.setSemanas(semanas);
                    List<ProgramaTerminacion> terminaciones = new ArrayList<>();

                    //necesarios para validar contra la terminacion de la placa del auto
                    JSONObject jsonTerminaciones;
                    JSONArray terminacionesArray = jsonReglas.getJSONArray("terminaciones");

                    //construir terminacion objetos
                    for (int indxT = 0; indxT < terminacionesArray.length(); indxT++) {
                        //obtener json terminacion detalles
                        jsonTerminaciones = terminacionesArray.getJSONObject(indxT);

                        ProgramaTerminacion programaTerminacion = new ProgramaTerminacion();
                        programaTerminacion.setUltimoDigito(jsonTerminaciones.getInt("value"));
                        terminaciones.add(programaTerminacion);
                    }

                    regla.setTerminaciones(terminaciones);
                    reglas.add(regla);
                }

                dia.setReglas(reglas);
                dias.add(dia);
            }

            // Published only after every day parsed, as with the contingency list.
            this.dias = dias;
        }
        catch (Exception e) {
                Log.d("Programa" , e.getMessage());
        }
    }


    /////////////////

    //Functions

    /////////////////

    public ArrayList<int[]> weeksForMonth(int month) {
        // Builds the month as a calendar grid: each int[7] row is a week from Sunday (index 0) to
        // Saturday (index 6), holding day numbers with 0 in blank cells. Example: a 30-day month
        // starting on a Wednesday (DAY_OF_WEEK 4) starts j at 3, giving [0,0,0,1,2,3,4], then rows
        // starting at 5, 12 and 19, then [26,27,28,29,30,0,0].
        final ArrayList<int[]> result = new ArrayList<int[]>();

        Calendar cal = Calendar.getInstance(Locale.US);
        // A negative month keeps the current month; the day of month is then forced to 1 so the
        // weekday read below is that of the first day.
        if (month >= 0) {
            cal.set(Calendar.MONTH, month);
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = cal.getActualMaximum(Calendar.DATE);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);

        int[] row = new int[7];
        int j = weekday - 1;
        for (int day = 1; day <= maxDay; j++, day++) 
        {
            // Past Saturday the finished row is stored as a copy and a blank one is started.
            if (j == 7) {
                j = 0;
                result.add(row.clone());
                row = new int[7];
            }
            row[j] = day;
        }
        // The last row is added even when partial; a new row is only started when another day
        // follows, so no empty row is ever added.
        result.add(row);
        return result;
    }

    /**
     * Returns the 1-based row of today's date in the current month's grid, except that a last row
     * without a Saturday counts as 1. With the sample month above, today 10 is in row index 1 and
     * gives 2, while today 28 is in the last row whose Saturday cell is 0, so it gives 1.
     */
    public int saturdayInMonth() {
        int saturday = 0;

        Calendar c = Calendar.getInstance(Locale.US);
        int day = c.get(Calendar.DAY_OF_MONTH);

        ArrayList<int[]> weeks = weeksForMonth(-1);
        for (int[] weekInt : weeks) {

            // Arrays compare by identity, so indexOf gives the position of this exact row.
            int indexWeek = weeks.indexOf(weekInt);
            for (int dayInt : weekInt) {

                if (dayInt == day) {
                    // The last row is the only one that can lack a Saturday; every earlier row
                    // ends with one.
                    if (indexWeek == weeks.size() - 1) {

                        if (weekInt[6] == 0) {
                            saturday = 1;
                        } else {
                            saturday = indexWeek + 1;
                        }
                    } else {
                        saturday = indexWeek + 1;
                    }
                }
            }
        }

        return saturday;
    }

    /**
     * True when some rule for today's weekday and Calendar week of the month matches the car.
     */
    public boolean hoyNoCirculaAuto(Auto auto) {
        Calendar c = Calendar.getInstance(Locale.US);

        int week_day = c.get(Calendar.DAY_OF_WEEK);
        int week_of_month = c.get(Calendar.WEEK_OF_MONTH);

        ProgramaDia dia = validateAutoOnDayOfWeekAndWeekOfMonth(auto, week_day, week_of_month);
        return dia != null;
    }

    /**
     * Same check as hoyNoCirculaAuto but for tomorrow's date.
     */
    public boolean mananaNoCirculaAuto(Auto auto) {
        Calendar c = Calendar.getInstance(Locale.US);
        // Tomorrow's own weekday and week of the month, also across a month's end.
        c.add(Calendar.DAY_OF_MONTH, 1);

        int week_day = c.get(Calendar.DAY_OF_WEEK);
        int week_of_month = c.get(Calendar.WEEK_OF_MONTH);

        ProgramaDia dia = validateAutoOnDayOfWeekAndWeekOfMonth(auto, week_day, week_of_month);
        return dia != null;
    }

    /**
     * Uses today's WEEK_OF_MONTH with Saturday; under Locale.US weeks start on Sunday, so within
     * the same month this week's Saturday shares that number.
     */
    public boolean sabadoNoCirculaAuto(Auto auto) {
        Calendar c = Calendar.getInstance(Locale.US);

        int week_of_month = c.get(Calendar.WEEK_OF_MONTH);

        ProgramaDia dia = validateAutoOnDayOfWeekAndWeekOfMonth(auto, Calendar.SATURDAY, week_of_month);
        return dia != null;
    }

    /**
     * Returns the first day whose rule matches both the car's hologram and its last plate digit on
     * the given weekday, or null. Asset days must also list weekOfMonth in the rule's weeks;
     * contingency days are checked only when no asset rule matched, and they ignore weeks.
     */
    private ProgramaDia validateAutoOnDayOfWeekAndWeekOfMonth(Auto auto, int weekday, int weekOfMonth) {

        // Wrapping the car's hologram in the same type keeps the comparison on the same int values
        // the parsers stored.
        ProgramaHolograma holograma = new ProgramaHolograma();
        holograma.setHologramaForValue(auto.getHolograma());
        // The last plate character is parsed to an int so it can be compared with the int plate
        // endings.
        int lastDigit = Integer.parseInt(String.valueOf(Adaptador.obtenerUltimoDigitoPlaca(auto.getPlaca())));

        if (dias != null) {
            for (ProgramaDia dia : dias) {
                if (dia.getWeekday() == weekday) {

                    // Keeps only the rules active in the requested week; the break stops a rule
                    // from being added twice when its week appears twice.
                    final List<ProgramaRegla> reglasForDiaForSemana = new ArrayList<ProgramaRegla>();
                    for (ProgramaRegla regla : dia.getReglas()) {
                        for (ProgramaSemana semana : regla.getSemanas()) {
                            if (semana.getWeekNumber() == weekOfMonth) {
                                reglasForDiaForSemana.add(regla);
                                break;
                            }
                        }
                    }

                    for (ProgramaRegla regla : reglasForDiaForSemana) {
                        //valuemos la posibilidad de circular
                        boolean coincideDigito = false;
                        boolean coincideHolograma = false;
                        for (ProgramaTerminacion terminacion : regla.getTerminaciones()) {
                            if (terminacion.getUltimoDigito() == lastDigit) coincideDigito = true;
                        }
                        for (ProgramaHolograma hologramaFor : regla.getHologramas()) {
                            if (hologramaFor.getHologramaValue() == holograma.getHologramaValue())
                                coincideHolograma = true;
                        }

                        // Digit and hologram must both match inside one rule; matches taken from
                        // two different rules do not count.
                        if (coincideDigito && coincideHolograma) {
                            return dia;
                        }
                    }
                }
            }
        }

        // Reached only when no asset rule matched, so asset days take precedence when both lists
        // match.
        if (diasContingencia != null) {
            for (ProgramaDia dia : diasContingencia) {
                if (dia.getWeekday() == weekday) {

                    //CONTINGENCIA IGNORA "SEMANAS"
                    for (ProgramaRegla regla : dia.getReglas()) {
                            //valuemos la posibilidad de circular
                            boolean coincideDigito = false;
                            boolean coincideHolograma = false;
                            for (ProgramaTerminacion terminacion : regla.terminaciones) {
                                if (terminacion.getUltimoDigito() == lastDigit) coincideDigito = true;
                            }
                            for (ProgramaHolograma hologramaFor : regla.getHologramas()) {
                                if (hologramaFor.getHologramaValue() == holograma.getHologramaValue())
                                    coincideHolograma = true;
                            }

                            if (coincideDigito && coincideHolograma) {
                                return dia;
                            }
                        }
                    }
                }
            }

        return null;
    }

    //valida si el auto entra en alguna regla del programa, sin respetar la semana del mes
    public boolean autoPerteneceNoCircula(Auto auto) {

        ProgramaHolograma holograma = null;
        int lastDigit = 0;

        //autos exentos u holograma 3 (EXENTO) nunca pertenecen
        if (auto.getExento_Hoy_No_Circula() || auto.getHolograma() == ConsHolograma.EXENTO) {
            // Exempt cars return before any rule is looked at.
            return false;
        }

        holograma = new ProgramaHolograma();
        holograma.setHologramaForValue(auto.getHolograma());
        lastDigit = Integer.parseInt(String.valueOf(Adaptador.obtenerUltimoDigitoPlaca(auto.getPlaca())));

        // Checks every rule of every asset day with weeks ignored; contingency days play no part
        // here.
        for (ProgramaDia dia : dias) {

            for (ProgramaRegla regla : dia.reglas) {
                //valuemos la posibilidad de circular
                boolean coincideDigito = false;
                boolean coincideHolograma = false;
                for (ProgramaTerminacion terminacion : regla.terminaciones) {
                    if (terminacion.getUltimoDigito() == lastDigit) coincideDigito = true;
                }
                for (ProgramaHolograma hologramaFor : regla.hologramas) {
                    if (hologramaFor.getHologramaValue() == holograma.getHologramaValue())
                        coincideHolograma = true;
                }

                if (coincideDigito && coincideHolograma) return true;
            }
        }
        return false;

    }

    /**
     * Builds the short phrase shown after "Hoy no circula", e.g. "Hoy", "Mañana y el Sábado" or
     * "El próximo Lunes", from four checks: today, tomorrow, Saturday and the weekday tied to the
     * plate's last digit. The titles come from the matched days.
     */
    public String textoHoyNoCirculaForAuto(Auto auto) {

        //wrapper interno que evalua las posibilidades del auto filtrando por el weekday
        Calendar c = Calendar.getInstance(Locale.US);

        int week_day = c.get(Calendar.DAY_OF_WEEK);
        int week_of_month = c.get(Calendar.WEEK_OF_MONTH);
        // Saturday's week is taken from the month grid rather than WEEK_OF_MONTH, so a last row
        // without a Saturday is treated as week 1.
        int saturday_int = saturdayInMonth();

        ProgramaDia today = validateAutoOnDayOfWeekAndWeekOfMonth(auto, week_day, week_of_month);
        Calendar manana = Calendar.getInstance(Locale.US);
        manana.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow uses its own weekday and week number, so the check also works across a month's
        // end.
        ProgramaDia tomorrow = validateAutoOnDayOfWeekAndWeekOfMonth(auto, manana.get(Calendar.DAY_OF_WEEK), manana.get(Calendar.WEEK_OF_MONTH));
        ProgramaDia saturday = null;
        // Saturday is only checked from Sunday through Thursday (below Calendar.FRIDAY, 6); on
        // Friday tomorrow is already Saturday.
        if (week_day < Calendar.FRIDAY) {
            saturday = validateAutoOnDayOfWeekAndWeekOfMonth(auto, Calendar.SATURDAY, saturday_int);
        }

        // Each flag just records whether the matching check found a day.
        boolean saturdayAvilable = (saturday != null);

        boolean todayAvailable = (today != null);
        boolean tomorrowAvailable = (tomorrow != null);

        //circula hoy y mañana
        if (todayAvailable && tomorrowAvailable) return "Hoy y mañana";

        //dia fijo de no circula segun la placa, solo si no es hoy ni mañana
        ProgramaDia plateDay = null;

        // Fixed weekday from the plate, e.g. a plate ending in 7 maps to Calendar.TUESDAY (3).
        int dia_no_circula = diaNoCircula(auto);

        // The plate day is skipped when it is today or tomorrow, since those have already been
        // checked.
        if (dia_no_circula != week_day && dia_no_circula != week_day + 1) {
            plateDay = validateAutoOnDayOfWeekAndWeekOfMonth(auto, dia_no_circula, week_of_month);
        }

        // Without a plate day the phrase depends only on today and Saturday.
        if (plateDay == null) {
            //no está en plateDay
            if (todayAvailable) {
                if (saturdayAvilable) return "Hoy y el " + saturday.getTitle();
                else return "Hoy";
            } else {
                if (saturdayAvilable) return "Mañana y el " + saturday.getTitle();
                else return "Mañana";
            }
        } else {
            // With a plate day, Saturday takes precedence over the plate day when both apply
            // alongside today or tomorrow.
            if (todayAvailable) {
                if (saturdayAvilable) {
                    return "Hoy y el " + saturday.getTitle();
                } else {
                    return "Hoy y el " + plateDay.getTitle();
                }

            } else if (tomorrowAvailable) {
                if (saturdayAvilable) {
                    return "Mañana y el " + saturday.getTitle();
                } else {
                    return "Mañana y el " + plateDay.getTitle();
                }

            } else {
                //ninguno
                if (saturdayAvilable) {
                    // A weekday past the plate day means that day already went by this week, so
                    // only Saturday is named; e.g. on Wednesday (4) with a Monday (2) plate day
                    // this returns "El " plus Saturday's title.
                    if (week_day > dia_no_circula) {
                        return "El " + saturday.getTitle();
                    } else {
                        return "El " + plateDay.getTitle() + " y el " + saturday.getTitle();
                    }

                } else {
                    // Same rule without Saturday: on Wednesday (4) with a Monday (2) plate day the
                    // result is "El próximo " plus Monday's title.
                    if (week_day > dia_no_circula) {
                        return "El próximo " + plateDay.getTitle();
                    } else {
                        return "El " + plateDay.getTitle();
                    }
                }
            }
        }
    }

    //dia de la semana (Calendar.DAY_OF_WEEK) en que no circula el auto segun el ultimo digito de la placa, 0 si no aplica
    private static int diaNoCircula(Auto auto) {
        // Remains 0 when the last plate character matches no case below, and 0 is no Calendar
        // weekday.
        int dia_no_circula = 0;
        // The cases are character literals, so the switch works on the last plate character
        // itself.
        switch (Adaptador.obtenerUltimoDigitoPlaca(auto.getPlaca())) {
            //Lunes
            case '5':
            case '6':
                dia_no_circula = Calendar.MONDAY;
                break;
            //Martes
            case '7':
            case '8':
                dia_no_circula = Calendar.TUESDAY;
                break;
            //Miercoles
            case '3':
            case '4':
                dia_no_circula = Calendar.WEDNESDAY;
                break;
            //Jueves
            case '1':
            case '2':
                dia_no_circula = Calendar.THURSDAY;
                break;
            //Viernes
            case '9':
            case '0':
                dia_no_circula = Calendar.FRIDAY;
                break;
        }
        return dia_no_circula;
    }

//////////////////

// MODELOS

/////////////////

    private class ProgramaDia {
        /**
         * Name of the day shown to users; empty for contingency days.
         */
        private String title;
        /**
         * Compared against Calendar.DAY_OF_WEEK values.
         */
        private int weekday;
        /**
         * Rules for this day; a car is restricted on it when any single rule matches.
         */
        private List<ProgramaRegla> reglas;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        //dia de la semana (Calendar.DAY_OF_WEEK)
        public int getWeekday() {
            return weekday;
        }

        public void setWeekday(int weekday) {
            this.weekday = weekday;
        }

        public List<ProgramaRegla> getReglas() {
            return reglas;
        }

        public void setReglas(List<ProgramaRegla> reglas) {
            this.reglas = reglas;
        }
    }

    /**
     * A car matches a rule when its hologram value appears in hologramas and its last digit
     * appears in terminaciones; asset rules must also list the week. Contingency rules never set
     * semanas, so it stays null for them and only the asset path reads it.
     */
    private class ProgramaRegla {

        private List<ProgramaHolograma> hologramas;

        public List<ProgramaHolograma> getHologramas() {
            return hologramas;
        }

        public void setHologramas(List<ProgramaHolograma> hologramas) {
            this.hologramas = hologramas;
        }

        private List<ProgramaSemana> semanas;

        public List<ProgramaSemana> getSemanas() {
            return semanas;
        }

        public void setSemanas(List<ProgramaSemana> semanas) {
            this.semanas = semanas;
        }

        private List<ProgramaTerminacion> terminaciones;

        public List<ProgramaTerminacion> getTerminaciones() {
            return terminaciones;
        }

        public void setTerminaciones(List<ProgramaTerminacion> terminaciones) {
            this.terminaciones = terminaciones;
        }

    }

    /**
     * Holds a hologram as an int for matching and a label; the parsers set only the int, while
     * setHologramaForValue sets both.
     */
    private class ProgramaHolograma {

        // 'DOBLE CERO', 'CERO', 'UNO', 'DOS', 'EXENTO', 'ERROR'
        private String hologramaTitle;

        //valor numerico del holograma
        private int hologramaValue;

        public void setHologramaValue(int hologramaValue) {
            this.hologramaValue = hologramaValue;
        }

        public void setHologramaTitle(String hologramaTitle) {
            this.hologramaTitle = hologramaTitle;
        }

        public int getHologramaValue() {
            return hologramaValue;
        }

        public String getHologramaTitle() {
            return hologramaTitle;
        }

        /**
         * Any value not in the cases below gets the label "ERROR" but keeps its int, which is what
         * matching uses.
         */
        public void setHologramaForValue(int value) {
            this.setHologramaValue(value);
            switch (value) {
                case ConsHolograma.DOBLE_CERO:
                    this.setHologramaTitle("DOBLE CERO");
                    break;
                case ConsHolograma.CERO:
                    this.setHologramaTitle("CERO");
                    break;
                case ConsHolograma.DOS:
                    this.setHologramaTitle("DOS");
                    break;
                case ConsHolograma.EXENTO:
                    this.setHologramaTitle("EXENTO");
                    break;
                case ConsHolograma.UNO:
                    this.setHologramaTitle("UNO");
                    break;
                default:
                    this.setHologramaTitle("ERROR");
                    break;
            }
        }

    }

    /**
     * One plate ending listed by a rule.
     */
    private class ProgramaTerminacion {

        private int ultimoDigito;

        public int getUltimoDigito() {
            return ultimoDigito;
        }

        public void setUltimoDigito(int ultimoDigito) {
            this.ultimoDigito = ultimoDigito;
        }

    }

    /**
     * One week of the month listed by an asset rule, with its label.
     */
    private class ProgramaSemana {
        private int weekNumber;
        private String weekTitle;

        public int getWeekNumber() {
            return weekNumber;
        }

        public String getWeekTitle() {
            return weekTitle;
        }

        public void setWeekNumber(int dayWeekNumber) {
            this.weekNumber = dayWeekNumber;
        }

        public void setWeekTitle(String weekTitle) {
            this.weekTitle = weekTitle;
        }

    }

}
