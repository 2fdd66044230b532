/*
 * Registers the quoting routes on a ServidorVerifica and empties the recorded requests and
 * issuance pages each time. The quote route records the request before checking it, and it answers
 * not found unless the id_auto, postal code, paquete and plazo all appear in the JSON tables and
 * codColonia is among that code's colonias. Car value loses depreciacion_anual per year of age,
 * counted from the current calendar year, with a floor of 15%: 100000 at 0.1 and 2 years gives
 * 81000. Each insurer's premium is value × tasa × paquete factor × zone factor + derecho_poliza.
 * Its cost is that premium × plazo × (1 + iva), rounded to cents. The offers are then sorted by
 * that cost.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN routes of the Verifica backend: insurance quotes (the insurers' quoting service behind it).
 * Version catalogue (stubs/interesse_versiones.json), postal codes with their colonias (stubs/interesse_cp.json),
 * offers computed per insurer from the rate table (stubs/interesse_tarifas.json) and the request: car value by
 * version and year, postal-code zone, paquete and plazo. Each offer gets an issuance page of its own.
 */
public class RutasInteresse {

    /** Quote requests this server received (the JSON the app sent), oldest first. */
    public static final List<JsonObject> solicitudes = new CopyOnWriteArrayList<>();
    /** Offers quoted, by the folio of their issuance page. */
    private static final Map<String, Map<String, Object>> emisiones = new ConcurrentHashMap<>();

    static void registrar(ServidorVerifica s) {
        solicitudes.clear();
        emisiones.clear();
        s.ruta("GET", "/cotizador/v1/versiones/", p -> {
            JsonArray opciones = new JsonArray();
            Matcher m = Pattern.compile("^(.*)\\s(\\d{4})\\s(.*)$").matcher(p.consulta.getOrDefault("q", "").trim().toUpperCase());
            if (m.matches() && !m.group(1).trim().isEmpty() && !m.group(3).trim().isEmpty()) {
                int anio = Integer.parseInt(m.group(2));
                for (JsonElement e : leer("stubs/interesse_versiones.json").getAsJsonArray()) {
                    JsonObject v = e.getAsJsonObject();
                    if (v.get("marca").getAsString().equals(m.group(1).trim())
                            && v.get("submarca").getAsString().startsWith(m.group(3).trim())
                            && anio >= v.get("desde").getAsInt() && anio <= v.get("hasta").getAsInt()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id_auto", v.get("clave").getAsString() + "-" + anio);
                        o.addProperty("marca_larga", v.get("marca").getAsString() + " " + v.get("submarca").getAsString());
                        o.addProperty("descripcion", v.get("descripcion").getAsString() + " " + anio);
                        o.addProperty("version", v.get("version").getAsString());
                        opciones.add(o);
                    }
                }
            }
            JsonObject r = new JsonObject();
            r.add("options", opciones);
            return ServidorVerifica.Respuesta.json(200, r.toString());
        });
        s.ruta("GET", "/cotizador/v1/colonias/", p -> {
            JsonElement cp = leer("stubs/interesse_cp.json").getAsJsonObject().get(p.consulta.getOrDefault("cp", ""));
            if (cp == null) return ServidorVerifica.Respuesta.noEncontrado();
            return ServidorVerifica.Respuesta.json(200, cp.getAsJsonObject().get("colonias").toString());
        });
        s.ruta("POST", "/cotizador/v1/cotizaciones/", p -> {
            JsonObject sol = ServidorVerifica.GSON.fromJson(p.cuerpo, JsonObject.class);
            solicitudes.add(sol);
            JsonObject tarifas = leer("stubs/interesse_tarifas.json").getAsJsonObject();
            JsonObject version = version(texto(sol, "idAuto"));
            JsonElement cp = leer("stubs/interesse_cp.json").getAsJsonObject().get(texto(sol, "cp"));
            JsonElement paquete = tarifas.getAsJsonObject("paquetes").get(texto(sol, "paquete"));
            JsonElement plazo = tarifas.getAsJsonObject("plazos").get(texto(sol, "plazo"));
            if (version == null || cp == null || paquete == null || plazo == null
                    || !cp.getAsJsonObject().get("colonias").toString().contains("\"" + texto(sol, "codColonia") + "\"")) {
                return ServidorVerifica.Respuesta.noEncontrado();
            }
            JsonObject paq = paquete.getAsJsonObject();
            int edad = Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - version.get("anio").getAsInt());
            double valor = version.get("valor").getAsDouble()
                    * Math.max(0.15, Math.pow(1 - tarifas.get("depreciacion_anual").getAsDouble(), edad));
            List<Map<String, Object>> ofertas = new ArrayList<>();
            for (JsonElement e : tarifas.getAsJsonArray("aseguradoras")) {
                JsonObject a = e.getAsJsonObject();
                double prima = valor * a.get("tasa").getAsDouble() * paq.get("factor").getAsDouble()
                        * cp.getAsJsonObject().get("factor").getAsDouble() + a.get("derecho_poliza").getAsDouble();
                double costo = Math.round(prima * plazo.getAsDouble() * (1 + tarifas.get("iva").getAsDouble()) * 100) / 100.0;
                String folio = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("aseguradora", a.get("aseguradora").getAsString());
                o.put("costo_total", costo);
                o.put("danos_materiales_monto", paq.get("danos_materiales").getAsBoolean() ? "Valor comercial" : "No amparada");
                o.put("danos_materiales_deducible", paq.get("danos_materiales").getAsBoolean() ? a.get("dm_deducible").getAsString() : "-");
                o.put("robo_total_monto", paq.get("robo_total").getAsBoolean() ? "Valor comercial" : "No amparada");
                o.put("robo_total_deducible", paq.get("robo_total").getAsBoolean() ? a.get("rt_deducible").getAsString() : "-");
                o.put("danos_terceros_monto", a.get("rc").getAsString());
                o.put("danos_terceros_deducible", a.get("rc_deducible").getAsString());
                o.put("gastos_medicos_monto", a.get("gm").getAsString());
                o.put("gastos_medicos_deducible", a.get("gm_deducible").getAsString());
                o.put("emision_URL", "https://localhost:" + ServidorVerifica.PUERTO + "/cotizador/v1/emision/" + folio + "/");
                Map<String, Object> emision = new LinkedHashMap<>(o);
                emision.put("solicitud", sol);
                emision.put("version", version.get("descripcion").getAsString() + " " + version.get("anio").getAsString());
                emisiones.put(folio, emision);
                ofertas.add(o);
            }
            ofertas.sort((x, y) -> Double.compare((Double) x.get("costo_total"), (Double) y.get("costo_total")));
            return ServidorVerifica.Respuesta.json(200, ofertas);
        });
        // the insurer's issuance page for one offer
        s.ruta("GET", "/cotizador/v1/emision/([0-9a-f]+)/", p -> {
            Map<String, Object> e = emisiones.get(p.grupo(1));
            if (e == null) return ServidorVerifica.Respuesta.noEncontrado();
            JsonObject sol = (JsonObject) e.get("solicitud");
            String html = "<html><body><h1>Emisión de póliza " + e.get("aseguradora") + "</h1>"
                    + "<p>" + e.get("version") + "</p><p>Contratante: " + texto(sol, "nombre") + ", " + texto(sol, "email")
                    + ", " + texto(sol, "telefono") + ", C.P. " + texto(sol, "cp") + "</p>"
                    + "<p>Inicio de vigencia: " + texto(sol, "inicioVigencia") + "</p><p>Costo total: $" + e.get("costo_total") + "</p></body></html>";
            return new ServidorVerifica.Respuesta(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    /** The catalogue entry of an id_auto ("<clave>-<year>") with its year, or null. */
    private static JsonObject version(String idAuto) throws Exception {
        int i = idAuto.lastIndexOf('-');
        if (i < 0) return null;
        for (JsonElement e : leer("stubs/interesse_versiones.json").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("clave").getAsString().equals(idAuto.substring(0, i)) && idAuto.substring(i + 1).matches("\\d{4}")) {
                int anio = Integer.parseInt(idAuto.substring(i + 1));
                if (anio < v.get("desde").getAsInt() || anio > v.get("hasta").getAsInt()) return null;
                JsonObject copia = v.deepCopy();
                copia.addProperty("anio", anio);
                return copia;
            }
        }
        return null;
    }

    private static String texto(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement leer(String ruta) throws Exception {
        return ServidorVerifica.GSON.fromJson(new String(Files.readAllBytes(ServidorVerifica.archivo(ruta).toPath()), StandardCharsets.UTF_8), JsonElement.class);
    }
}
