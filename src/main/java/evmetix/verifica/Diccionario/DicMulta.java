/*
 * Fine record with folio, date, reason, basis and sanction text plus a paid flag; not
 * Serializable.
 */
package evmetix.verifica.Diccionario;

public class DicMulta {
    public String folio;
    public String fecha;
    public String motivo;
    public String fundamento;
    public String sancion;
    public boolean pagado;
}
