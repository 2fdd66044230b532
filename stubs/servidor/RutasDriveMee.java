/*
 * Registers the DriveMee valet routes on a ServidorVerifica and keeps requests in the static
 * solicitudes map under a random 32-hex token, with a static counter that registrar does not reset
 * giving folios DM-00001, DM-00002 and so on. Lookups by token go through solicitudDe, which
 * prunes via vigentes and returns null unless the caller's deviceToken owns the request; every
 * route turns that null into not found. Coupons, costs and rates are reread from the JSON file on
 * each call. A new request costs the sum of every costos total less the coupon's percentage in
 * integer arithmetic: totals 300 and 200 with discount 10 give 500 × 90 / 100 = 450.
 */
package servidor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN routes of the Verifica backend: DriveMee at-home verification: coupons, valet requests, addresses, documents,
 * payments, ratings, costs and rates. Coupons, costs and rates come from stubs/drivemee.json; requests live in memory.
 * The card charge (make_payment_cm) is a billing service: it answers declined unless {@link #marcarPagada} (a test's own
 * call) set the request paid. The operator's work (status changes, appointment) is stood in for by {@link #cambiarStatus}.
 */
public class RutasDriveMee {

    public static class Direccion {
        public String calle = "", numero_exterior = "", numero_interior = "", longitud = "", estado = "", tipo = "", colonia = "",
                codigo_postal = "", latitud = "", municipio = "", referencias = "";
    }

    public static class Documentos {
        public boolean certificado, tarjeta, seguro, enterado, adeudos;
    }

    public static class Solicitud {
        public String solicitudToken, status = "abierto", email, telefono, nombre, marca, submarca, modelo, vehiculo, placa;
        public List<Direccion> direcciones = new ArrayList<>();
        public int costo;
        public String cupon, recibo_status, cita, ultimo_holograma;
        public Documentos documentos;
        public String evaluacion, folio, recibo_timestamp;
        public transient String deviceToken, comentarios;
        public transient boolean pagada;
    }

    /** Valet requests by token. Those of devices the server no longer knows are dropped (the server was emptied). */
    public static final Map<String, Solicitud> solicitudes = new ConcurrentHashMap<>();
    private static final AtomicInteger folios = new AtomicInteger(1);
    private static ServidorVerifica servidor;

    /** The operator moves the request to a new status (a test's call stands in for the operator). */
    public static void cambiarStatus(String token, String status, String cita) {
        Solicitud s = solicitudes.get(token);
        s.status = status;
        if (cita != null) s.cita = cita;
    }

    /** Billing: the charge of this request went through (only a test's own call does this). */
    public static void marcarPagada(String token, String fecha) {
        Solicitud s = solicitudes.get(token);
        s.pagada = true;
        s.recibo_status = "pagado";
        s.recibo_timestamp = fecha;
        if (s.status.equals("porpagar")) s.status = "agendado";
    }

    static void registrar(ServidorVerifica s) {
        servidor = s;
        s.ruta("GET", "/drivemee/api/cupones/([^/]+)/", p -> {
            JsonObject cupon = cupon(p.grupo(1));
            if (cupon == null) return ServidorVerifica.Respuesta.json(404, "{\"detail\":\"El cupón no existe\"}");
            if (!cupon.get("activo").getAsBoolean()) return ServidorVerifica.Respuesta.json(400, "{\"status\":\"El cupón ya no está vigente\"}");
            cupon.addProperty("detail", "");
            cupon.addProperty("status", "OK");
            return ServidorVerifica.Respuesta.json(200, cupon.toString());
        });
        s.ruta("POST", "/drivemee/api/valet/", p -> {
            JsonObject b = JsonParser.parseString(p.cuerpo).getAsJsonObject();
            String device = texto(b, "deviceToken");
            if (!s.clientes.containsKey(device)) return lead(400, null, "Dispositivo no registrado");
            Solicitud sol = new Solicitud();
            sol.deviceToken = device;
            sol.nombre = texto(b, "nombre");
            sol.email = texto(b, "email");
            sol.telefono = texto(b, "telefono");
            sol.placa = texto(b, "placa");
            sol.marca = texto(b, "marca");
            sol.submarca = texto(b, "submarca");
            sol.modelo = texto(b, "modelo");
            sol.ultimo_holograma = texto(b, "ultimo_holograma");
            if ("true".equals(texto(b, "coche_registrado"))) sol.vehiculo = texto(b, "vehiculo_id");
            if (sol.nombre.isEmpty() || sol.email.isEmpty() || sol.placa.isEmpty()) return lead(400, null, "Faltan datos de la solicitud");
            int descuento = 0;
            if (b.has("cupon") && !texto(b, "cupon").isEmpty()) {
                JsonObject cupon = cupon(texto(b, "cupon"));
                if (cupon == null || !cupon.get("activo").getAsBoolean()) return lead(400, null, "Cupón no válido");
                sol.cupon = cupon.get("codigo").getAsString();
                descuento = cupon.get("descuento").getAsInt();
            }
            int total = 0;
            for (com.google.gson.JsonElement c : datos().getAsJsonArray("costos")) total += c.getAsJsonObject().get("total").getAsInt();
            sol.costo = total * (100 - descuento) / 100;
            sol.solicitudToken = UUID.randomUUID().toString().replace("-", "");
            sol.folio = String.format("DM-%05d", folios.getAndIncrement());
            solicitudes.put(sol.solicitudToken, sol);
            return lead(200, sol.solicitudToken, "OK");
        });
        s.ruta("GET", "/drivemee/api/valet", p -> {
            if (!s.clientes.containsKey(p.consulta.getOrDefault("deviceToken", ""))) return ServidorVerifica.Respuesta.noEncontrado();
            List<Solicitud> lista = new ArrayList<>();
            for (Solicitud sol : vigentes()) {
                if (sol.deviceToken.equals(p.consulta.get("deviceToken"))
                        && (!p.consulta.containsKey("vehiculo") || p.consulta.get("vehiculo").equals(sol.vehiculo))) lista.add(sol);
            }
            return ServidorVerifica.Respuesta.json(200, lista);
        });
        s.ruta("GET", "/drivemee/api/valet/([^/]+)", p -> {
            Solicitud sol = solicitudDe(p.grupo(1), p.consulta.get("deviceToken"));
            return sol == null ? ServidorVerifica.Respuesta.noEncontrado() : ServidorVerifica.Respuesta.json(200, sol);
        });
        s.ruta("POST", "/drivemee/api/valet/([^/]+)/save_direccion/", p -> {
            JsonObject b = JsonParser.parseString(p.cuerpo).getAsJsonObject();
            Solicitud sol = solicitudDe(p.grupo(1), texto(b, "deviceToken"));
            if (sol == null) return ServidorVerifica.Respuesta.noEncontrado();
            Direccion d = new Direccion();
            d.calle = texto(b, "calle");
            d.numero_exterior = texto(b, "numero_exterior");
            d.numero_interior = texto(b, "numero_interior");
            d.colonia = texto(b, "colonia");
            d.municipio = texto(b, "municipio");
            d.estado = texto(b, "estado");
            d.codigo_postal = texto(b, "codigo_postal");
            d.tipo = texto(b, "tipo");
            d.referencias = texto(b, "referencias");
            d.latitud = texto(b, "latitud");
            d.longitud = texto(b, "longitud");
            if (d.calle.isEmpty() || !(d.estado.equals("DIF") || d.estado.equals("MEX"))) return ServidorVerifica.Respuesta.json(400, "{\"status\":\"Dirección incompleta\"}");
            // a pickup (or both) starts the addresses again; a delivery replaces the previous delivery
            if (d.tipo.equals("entrega")) sol.direcciones.removeIf(x -> x.tipo.equals("entrega"));
            else sol.direcciones.clear();
            sol.direcciones.add(d);
            return ServidorVerifica.Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        s.ruta("POST", "/drivemee/api/valet/([^/]+)/save_documentos/", p -> {
            JsonObject b = JsonParser.parseString(p.cuerpo).getAsJsonObject();
            Solicitud sol = solicitudDe(p.grupo(1), texto(b, "deviceToken"));
            if (sol == null) return ServidorVerifica.Respuesta.noEncontrado();
            Documentos d = new Documentos();
            d.enterado = "true".equals(texto(b, "enterado"));
            d.adeudos = "true".equals(texto(b, "adeudos"));
            d.certificado = "true".equals(texto(b, "certificado"));
            d.tarjeta = "true".equals(texto(b, "tarjeta"));
            d.seguro = "true".equals(texto(b, "seguro"));
            sol.documentos = d;
            return ServidorVerifica.Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        s.ruta("POST", "/drivemee/api/valet/([^/]+)/make_payment_cm/", p -> {
            JsonObject b = JsonParser.parseString(p.cuerpo).getAsJsonObject();
            Solicitud sol = solicitudDe(p.grupo(1), texto(b, "deviceToken"));
            if (sol == null) return ServidorVerifica.Respuesta.noEncontrado();
            if (sol.pagada) return ServidorVerifica.Respuesta.json(200, "{\"error\":null,\"code\":null,\"status\":\"paid\"}");
            return ServidorVerifica.Respuesta.json(200, "{\"error\":\"Card declined\",\"code\":\"card_declined\",\"status\":\"declined\"}");
        });
        s.ruta("GET", "/drivemee/api/evaluaciones/", p -> {
            List<Map<String, String>> lista = new ArrayList<>();
            for (Solicitud sol : vigentes()) {
                if (sol.deviceToken.equals(p.consulta.get("deviceToken")) && sol.status.equals("cerrado") && sol.evaluacion == null) {
                    Map<String, String> e = new LinkedHashMap<>();
                    e.put("solicitudToken", sol.solicitudToken);
                    e.put("status", sol.status);
                    lista.add(e);
                }
            }
            return ServidorVerifica.Respuesta.json(200, lista);
        });
        s.ruta("POST", "/drivemee/api/valet/([^/]+)/log_calificacion/", p -> {
            JsonObject b = JsonParser.parseString(p.cuerpo).getAsJsonObject();
            Solicitud sol = solicitudDe(p.grupo(1), texto(b, "deviceToken"));
            if (sol == null) return ServidorVerifica.Respuesta.noEncontrado();
            sol.evaluacion = texto(b, "calificacion");
            sol.comentarios = texto(b, "comentarios");
            return ServidorVerifica.Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        s.ruta("GET", "/drivemee/api/costos/", p -> ServidorVerifica.Respuesta.json(200, datos().get("costos").toString()));
        s.ruta("GET", "/drivemee/api/tarifas/", p -> ServidorVerifica.Respuesta.json(200, datos().get("tarifas").toString()));
    }

    private static List<Solicitud> vigentes() {
        solicitudes.values().removeIf(x -> !servidor.clientes.containsKey(x.deviceToken));
        return new ArrayList<>(solicitudes.values());
    }

    private static Solicitud solicitudDe(String token, String deviceToken) {
        vigentes();
        Solicitud sol = solicitudes.get(token);
        return sol == null || !sol.deviceToken.equals(deviceToken) ? null : sol;
    }

    private static ServidorVerifica.Respuesta lead(int estado, String token, String status) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("solicitudToken", token);
        r.put("status", status);
        return ServidorVerifica.Respuesta.json(estado, r);
    }

    private static JsonObject datos() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(ServidorVerifica.archivo("stubs/drivemee.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject cupon(String codigo) throws Exception {
        for (com.google.gson.JsonElement c : datos().getAsJsonArray("cupones")) {
            if (c.getAsJsonObject().get("codigo").getAsString().equalsIgnoreCase(codigo)) return c.getAsJsonObject().deepCopy();
        }
        return null;
    }

    private static String texto(JsonObject b, String clave) {
        return b.has(clave) && !b.get(clave).isJsonNull() ? b.get(clave).getAsString() : "";
    }
}
