package servidor;

/** STAND-IN routes of the Verifica backend: Hoy No Circula contingencias. */
class RutasCirculacion {

    static void registrar(ServidorVerifica s) {
    }
}
