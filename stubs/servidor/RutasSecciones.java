package servidor;

/** STAND-IN routes of the Verifica backend: air quality (imecas) and news. */
class RutasSecciones {

    static void registrar(ServidorVerifica s) {
    }
}
