/*
 * Serializable rate table for one state; its three lists are raw types, so elements are unchecked
 * and callers must cast.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;
import java.util.List;

public class DicTarifa implements Serializable {

    public String estado;
    public double salario_minimo;
    public List itemsNombre;
    public List itemsCosto;
    public List itemsOrder;
    public String footer;
}
