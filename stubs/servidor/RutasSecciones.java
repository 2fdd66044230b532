package servidor;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN routes of the Verifica backend: air quality (imecas) and news.
 * - GET verifica/v1/imecas/: the current reading; it starts as stubs/imecas.json and a test can change it in {@link #imecaActual}.
 * - GET news/api/news/?platform=X[&breaking=true]: the news of stubs/noticias.json for that platform ("all" = every one),
 *   only the breaking ones if asked; GET news/media/NAME: their images (stubs/noticias/NAME), only with Basic authentication;
 *   GET news/ID/: a news page.
 */
public class RutasSecciones {

    /** The current air-quality reading (imecas, hora, particula, indice_uv, fecha); read again from the file by each new server. */
    public static final Map<String, String> imecaActual = new ConcurrentHashMap<>();

    static void registrar(ServidorVerifica s) {
        try {
            imecaActual.putAll(ServidorVerifica.GSON.<Map<String, String>>fromJson(leer("stubs/imecas.json"), new TypeToken<Map<String, String>>() {}.getType()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.ruta("GET", "/verifica/v1/imecas/", p -> ServidorVerifica.Respuesta.json(200, imecaActual));
        s.ruta("GET", "/news/api/news/", p -> {
            List<Map<String, Object>> noticias = noticias();
            String plataforma = p.consulta.getOrDefault("platform", "");
            boolean soloUrgentes = "true".equals(p.consulta.get("breaking"));
            noticias.removeIf(n -> !(n.get("platform").equals("all") || n.get("platform").equals(plataforma))
                    || (soloUrgentes && !Boolean.TRUE.equals(n.get("breaking"))));
            return ServidorVerifica.Respuesta.json(200, noticias);
        });
        s.ruta("GET", "/news/media/([a-z_]+\\.png)", p -> {
            if (p.autorizacion == null || !p.autorizacion.startsWith("Basic ")) return ServidorVerifica.Respuesta.json(401, "{\"detail\":\"Las credenciales de autenticación no se proveyeron.\"}");
            File f = ServidorVerifica.archivo("stubs/noticias/" + p.grupo(1));
            if (!f.isFile()) return ServidorVerifica.Respuesta.noEncontrado();
            return new ServidorVerifica.Respuesta(200, Files.readAllBytes(f.toPath()), "image/png");
        });
        s.ruta("GET", "/news/(\\d+)/", p -> {
            for (Map<String, Object> n : noticias()) {
                if (((Number) n.get("id")).intValue() == Integer.parseInt(p.grupo(1))) {
                    String html = "<html><body><h1>" + n.get("title") + "</h1><p>" + n.get("short_description") + "</p></body></html>";
                    return new ServidorVerifica.Respuesta(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
            return ServidorVerifica.Respuesta.noEncontrado();
        });
    }

    private static List<Map<String, Object>> noticias() throws Exception {
        return ServidorVerifica.GSON.fromJson(leer("stubs/noticias.json"), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    private static String leer(String ruta) throws Exception {
        return new String(Files.readAllBytes(ServidorVerifica.archivo(ruta).toPath()), StandardCharsets.UTF_8);
    }
}
