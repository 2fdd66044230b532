/*
 * Serializable wrapper around one vehicle id, kept as a string.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicVehiculos implements Serializable {

    public String id;
}
