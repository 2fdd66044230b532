package servidor;

/** STAND-IN routes of the Verifica backend: insurance quotes: version catalogue, postal codes, offers. */
class RutasInteresse {

    static void registrar(ServidorVerifica s) {
    }
}
