/*
 * Serializable cost line with a description, a type and an integer total.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicDriveMeeCostos implements Serializable {

    public String  descripcion;
    public String  tipo;
    public int total;
}
