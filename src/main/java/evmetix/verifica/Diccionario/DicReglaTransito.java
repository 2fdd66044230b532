/*
 * Rule entry of article, fraction and description, all as plain strings.
 */
package evmetix.verifica.Diccionario;

public class DicReglaTransito {
    public String articulo;
    public String fraccion;
    public String descripcion;

}
