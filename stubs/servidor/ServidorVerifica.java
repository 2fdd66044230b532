/*
 * Runs an HTTPS server on localhost that keeps clients and their vehicles in memory and answers
 * the app's requests from that state, so tests can set up data and check what the app sent. Every
 * request goes through atender, which reads the query string and, when the body is not JSON, the
 * form fields; it logs the request in bitacora, then runs the first route whose method matches and
 * whose regex matches the whole path. A request that matches no route gets a 404, and a handler
 * that throws gets a 500 carrying the exception text. iniciar retries the bind every 250 ms for up
 * to 15 minutes. Routes are added in registrarRutas before start. Vehicle routes answer only when
 * the form's deviceToken owns the vehicle, and tests call reiniciar to clear all state between
 * runs.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the Verifica backend (the app's own server, which can't be had here).
 * A small HTTPS server on localhost (port of @string/webRaizReal) with in-memory state:
 * clients (device tokens, alert config, device info) and their vehicles with verifications,
 * insurance, tenencias and fines. Each group of paths registers itself with {@link #ruta};
 * the data files the app downloads are served from src/main/assets (the same files ship in the app).
 * Certificate: stubs/servidor.jks (self-signed for localhost; the test JVM trusts it).
 */
public class ServidorVerifica {

    public static final int PUERTO = 18443;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static ServidorVerifica instancia;

    private final HttpsServer servidor;
    private final List<Ruta> rutas = new CopyOnWriteArrayList<>();
    private final AtomicInteger siguienteId = new AtomicInteger(1);
    /** Every request seen, "METHOD /path", for tests that check what the app sent. */
    public final List<String> bitacora = new CopyOnWriteArrayList<>();
    public final Map<String, Cliente> clientes = new ConcurrentHashMap<>();
    public final Map<Integer, Vehiculo> vehiculos = new ConcurrentHashMap<>();
    /** How many of the next token requests fail with an HTTP 500 (to try the app's retry rule). */
    public final AtomicInteger fallosAltaCliente = new AtomicInteger();

    public interface Manejador {
        Respuesta atender(Peticion p) throws Exception;
    }

    public static class Peticion {
        public String metodo, ruta;
        public Map<String, String> consulta = new LinkedHashMap<>();
        public Map<String, String> forma = new LinkedHashMap<>();
        public String cuerpo, autorizacion;
        public Matcher grupos;

        public String grupo(int i) {
            return grupos.group(i);
        }
    }

    public static class Respuesta {
        public final int estado;
        public final byte[] cuerpo;
        public final String tipo;

        public Respuesta(int estado, byte[] cuerpo, String tipo) {
            this.estado = estado;
            this.cuerpo = cuerpo;
            this.tipo = tipo;
        }

        public static Respuesta json(int estado, Object objeto) {
            String texto = objeto instanceof String ? (String) objeto : GSON.toJson(objeto);
            return new Respuesta(estado, texto.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Respuesta noEncontrado() {
            return json(404, "{\"detail\":\"No encontrado.\"}");
        }
    }

    private static class Ruta {
        final String metodo;
        final Pattern patron;
        final Manejador manejador;

        Ruta(String metodo, Pattern patron, Manejador manejador) {
            this.metodo = metodo;
            this.patron = patron;
            this.manejador = manejador;
        }
    }

    // ---- model ----

    public static class Cliente {
        public String deviceToken;
        public Map<String, String> config = new LinkedHashMap<>();
        public Map<String, String> dispositivo = new LinkedHashMap<>();
    }

    public static class Verificacion {
        public String fecha, resultado, vigencia;
    }

    public static class Seguro {
        public String aseguradora, poliza, titular, vigencia;
        public boolean activo = true;
        public int cobertura = 1;
        public boolean boughtInApp;
    }

    public static class Infraccion {
        public String folio, fecha, motivo, fundamento, short_fundamento, sancion, situacion = "No pagada";
    }

    public static class Vehiculo {
        public int id;
        public transient String deviceToken;
        public String alias, placa, marca, submarca, vin = "", query_string = "", codigo_postal = "";
        public int modelo;
        public boolean exento, tarjeta_circulacion_permanente;
        public String tarjeta_circulacion_vigencia;
        public List<Verificacion> verificacion = new ArrayList<>();
        public List<Seguro> seguro = new ArrayList<>();
        public List<Integer> tenencias = new ArrayList<>();
        public List<Infraccion> infracciones = new ArrayList<>();
    }

    // ---- life cycle ----

    /**
     * Starts the server (once until {@link #detener}). The port is this machine's one for the app, so a second JVM
     * (another test run) waits until the first lets it go.
     */
    public static synchronized ServidorVerifica iniciar() throws Exception {
        long fin = System.currentTimeMillis() + 15 * 60 * 1000;
        while (instancia == null) {
            try {
                instancia = new ServidorVerifica();
            } catch (java.net.BindException ocupado) {
                if (System.currentTimeMillis() > fin) throw ocupado;
                Thread.sleep(250);
            }
        }
        return instancia;
    }

    /** Stops the server and frees its port. */
    public static synchronized void detener() {
        if (instancia != null) {
            instancia.servidor.stop(0);
            ((java.util.concurrent.ExecutorService) instancia.servidor.getExecutor()).shutdownNow();
            instancia = null;
        }
    }

    private ServidorVerifica() throws Exception {
        KeyStore almacen = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(archivo("stubs/servidor.jks"))) {
            almacen.load(in, "verifica".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacen, "verifica".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create();
        servidor.bind(new InetSocketAddress("localhost", PUERTO), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::atender);
        servidor.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        registrarRutas();
        servidor.start();
    }

    /** Clears all state (each test starts from an empty server). */
    public synchronized void reiniciar() {
        clientes.clear();
        vehiculos.clear();
        bitacora.clear();
        fallosAltaCliente.set(0);
    }

    public void ruta(String metodo, String patron, Manejador manejador) {
        rutas.add(new Ruta(metodo, Pattern.compile(patron), manejador));
    }

    /** Files are looked up from the project folder (tests and the start command run there). */
    public static File archivo(String ruta) {
        return new File(ruta);
    }

    public Cliente nuevoCliente() {
        Cliente cliente = new Cliente();
        cliente.deviceToken = UUID.randomUUID().toString().replace("-", "");
        clientes.put(cliente.deviceToken, cliente);
        return cliente;
    }

    public Vehiculo nuevoVehiculo(String deviceToken) {
        Vehiculo vehiculo = new Vehiculo();
        vehiculo.id = siguienteId.getAndIncrement();
        vehiculo.deviceToken = deviceToken;
        vehiculos.put(vehiculo.id, vehiculo);
        return vehiculo;
    }

    public List<Vehiculo> vehiculosDe(String deviceToken) {
        List<Vehiculo> lista = new ArrayList<>();
        for (Vehiculo v : vehiculos.values()) {
            if (deviceToken.equals(v.deviceToken)) lista.add(v);
        }
        lista.sort((a, b) -> Integer.compare(a.id, b.id));
        return lista;
    }

    private void registrarRutas() {
        // a new device token for each install
        ruta("POST", "/verifica/v1/clients/", p -> {
            if (fallosAltaCliente.getAndDecrement() > 0) return Respuesta.json(500, "{\"detail\":\"Error\"}");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("deviceToken", nuevoCliente().deviceToken);
            return Respuesta.json(200, r);
        });
        ruta("GET", "/verifica/v1/clients/([^/]+)/vehiculos/", p -> {
            if (!clientes.containsKey(p.grupo(1))) return Respuesta.noEncontrado();
            return Respuesta.json(200, vehiculosDe(p.grupo(1)));
        });
        ruta("POST", "/clients/([^/]+)/update_config/", p -> {
            Cliente c = clientes.get(p.grupo(1));
            if (c == null) return Respuesta.noEncontrado();
            c.config.putAll(p.forma);
            return Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        ruta("POST", "/clients/([^/]+)/update_device/", p -> {
            Cliente c = clientes.get(p.grupo(1));
            if (c == null) return Respuesta.noEncontrado();
            c.dispositivo.putAll(p.forma);
            return Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        // vehicles
        ruta("POST", "/vehiculos/", p -> {
            if (!clientes.containsKey(p.forma.getOrDefault("deviceToken", ""))) return Respuesta.json(400, "{\"detail\":\"deviceToken\"}");
            Vehiculo v = nuevoVehiculo(p.forma.get("deviceToken"));
            datosVehiculo(v, p.forma);
            return Respuesta.json(201, "{\"id\":\"" + v.id + "\"}");
        });
        ruta("POST", "/vehiculos/(\\d+)/update/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            datosVehiculo(v, p.forma);
            return Respuesta.json(200, "{\"id\":\"" + v.id + "\"}");
        });
        ruta("POST", "/vehiculos/(\\d+)/delete/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            vehiculos.remove(v.id);
            return Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        ruta("POST", "/vehiculos/(\\d+)/verificar/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            Verificacion nueva = new Verificacion();
            nueva.fecha = p.forma.get("fecha");
            nueva.vigencia = p.forma.get("vigencia");
            nueva.resultado = p.forma.get("resultado");
            v.verificacion.removeIf(x -> x.fecha != null && x.fecha.equals(nueva.fecha));
            v.verificacion.add(0, nueva);
            return Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        ruta("POST", "/verifica/v1/vehiculos/(\\d+)/update_seguro/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            Seguro seguro = new Seguro();
            seguro.vigencia = p.forma.get("vigencia");
            seguro.titular = p.forma.get("titular");
            seguro.poliza = p.forma.get("poliza");
            seguro.aseguradora = p.forma.get("aseguradora");
            seguro.activo = !"false".equals(p.forma.get("activo"));
            seguro.boughtInApp = "true".equals(p.forma.get("boughtInApp"));
            v.seguro.clear();
            v.seguro.add(seguro);
            return Respuesta.json(200, "{\"status\":\"OK\"}");
        });
        ruta("POST", "/verifica/v1/vehiculos/(\\d+)/pago_infraccion/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            for (Infraccion i : v.infracciones) {
                if (i.folio.equals(p.forma.get("folio_infraccion"))) {
                    i.situacion = "Pagada";
                    return Respuesta.json(200, "{\"status\":\"OK\"}");
                }
            }
            return Respuesta.noEncontrado();
        });
        ruta("POST", "/verifica/v1/vehiculos/(\\d+)/pago_tenencia/", p -> {
            Vehiculo v = vehiculoDe(p);
            if (v == null) return Respuesta.noEncontrado();
            Integer anio = Integer.valueOf(p.forma.getOrDefault("tenencia", "0"));
            return v.tenencias.remove(anio) ? Respuesta.json(200, "{\"status\":\"OK\"}") : Respuesta.noEncontrado();
        });
        // plate lookup in the public verification records (stubs/placas.json)
        ruta("GET", "/verifica/v1/verificacion/", p -> {
            Map<?, ?> registros = GSON.fromJson(new String(Files.readAllBytes(archivo("stubs/placas.json").toPath()), StandardCharsets.UTF_8), Map.class);
            Object registro = registros.get(p.consulta.getOrDefault("placa", "").toUpperCase());
            // a plate with no records: none found
            if (registro == null) registro = GSON.fromJson("{\"verificaciones\":[],\"tenencias\":{\"tieneadeudos\":0,\"adeudos\":\"\"}}", Map.class);
            return Respuesta.json(200, java.util.Collections.singletonMap("consulta", registro));
        });
        RutasSecciones.registrar(this);
        RutasDriveMee.registrar(this);
        RutasInteresse.registrar(this);
        RutasCirculacion.registrar(this);
        // the data files (servicios, tarifas, aseguradoras, verificentros)
        ruta("GET", "/static/([a-z_]+\\.txt)", p -> {
            File f = archivo("src/main/assets/" + p.grupo(1));
            if (!f.isFile()) return Respuesta.noEncontrado();
            return new Respuesta(200, Files.readAllBytes(f.toPath()), "text/plain; charset=utf-8");
        });
    }

    /** The vehicle of the path's first group, if the deviceToken sent owns it. */
    private Vehiculo vehiculoDe(Peticion p) {
        Vehiculo v = vehiculos.get(Integer.valueOf(p.grupo(1)));
        if (v == null || !v.deviceToken.equals(p.forma.get("deviceToken"))) return null;
        return v;
    }

    private static void datosVehiculo(Vehiculo v, Map<String, String> forma) {
        v.alias = forma.getOrDefault("alias", v.alias);
        v.placa = forma.getOrDefault("placa", v.placa);
        v.modelo = Integer.parseInt(forma.getOrDefault("modelo", String.valueOf(v.modelo)));
        v.exento = Boolean.parseBoolean(forma.getOrDefault("exento", String.valueOf(v.exento)));
        v.tarjeta_circulacion_permanente = Boolean.parseBoolean(forma.getOrDefault("tarjeta_circulacion_permanente", String.valueOf(v.tarjeta_circulacion_permanente)));
        v.tarjeta_circulacion_vigencia = forma.getOrDefault("tarjeta_circulacion_vigencia", v.tarjeta_circulacion_vigencia);
    }

    // ---- HTTP plumbing ----

    private void atender(HttpExchange intercambio) {
        try {
            Peticion p = new Peticion();
            p.metodo = intercambio.getRequestMethod();
            p.ruta = intercambio.getRequestURI().getPath();
            leerParametros(intercambio.getRequestURI().getRawQuery(), p.consulta);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = intercambio.getRequestBody()) {
                in.transferTo(bytes);
            }
            p.cuerpo = bytes.toString(StandardCharsets.UTF_8.name());
            p.autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
            String tipo = intercambio.getRequestHeaders().getFirst("Content-Type");
            if (!p.cuerpo.isEmpty() && (tipo == null || !tipo.contains("json"))) {
                leerParametros(p.cuerpo, p.forma);
            }
            bitacora.add(p.metodo + " " + p.ruta);

            Respuesta respuesta = null;
            for (Ruta ruta : rutas) {
                Matcher m = ruta.patron.matcher(p.ruta);
                if (ruta.metodo.equals(p.metodo) && m.matches()) {
                    p.grupos = m;
                    respuesta = ruta.manejador.atender(p);
                    break;
                }
            }
            if (respuesta == null) respuesta = Respuesta.noEncontrado();
            enviar(intercambio, respuesta);
        } catch (Exception e) {
            e.printStackTrace();
            enviar(intercambio, Respuesta.json(500, "{\"detail\":\"" + e + "\"}"));
        }
    }

    private static void enviar(HttpExchange intercambio, Respuesta r) {
        try {
            intercambio.getResponseHeaders().set("Content-Type", r.tipo);
            intercambio.sendResponseHeaders(r.estado, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(r.cuerpo);
            }
        } catch (Exception ignored) {
        } finally {
            intercambio.close();
        }
    }

    private static void leerParametros(String texto, Map<String, String> destino) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            destino.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
    }
}
