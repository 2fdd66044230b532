package evmetix.verifica.V4.models;

/**
 * Colonia de un código postal, como la da el servidor: {"id", "nombre"}.
 */
public class InteresseColonia {

    /**
     * These names must stay equal to the server's JSON keys id and nombre.
     */
    public String id;
    public String nombre;

    public String getId() {
        return id;
    }
}
