/*
 * Serializable rate entry with type and state; its cost is held as a string, not a number.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicDriveMeeTarifas implements Serializable {
    public String tipo;
    public String estado;
    public String costo;
}
