/*
 * Request token and status pair; unlike DicLead, which has the same fields, it is not
 * Serializable.
 */
package evmetix.verifica.Diccionario;

public class DicEvaluaciones {
    public String solicitudToken;
    public String status;
}
