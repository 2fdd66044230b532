package servidor;

/** STAND-IN routes of the Verifica backend: DriveMee at-home verification: coupons, valet requests, addresses, documents, payments, ratings, costs and rates. */
class RutasDriveMee {

    static void registrar(ServidorVerifica s) {
    }
}
