/*
 * Serializable car entry with four public string fields; only id_auto and descripcion have
 * getters, while marca_larga and version are read directly.
 */
package evmetix.verifica.V4.models;

import java.io.Serializable;

public class InteresseAuto implements Serializable {


    public String id_auto;
    public String marca_larga;
    public String descripcion;
    public String version;

    public String getId_auto() {
        return id_auto;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
