/*
 * Holds a single year value, stored as a string rather than an int.
 */
package evmetix.verifica.Diccionario;

public class DicTenencia {
    public String anio;
}
