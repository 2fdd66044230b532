/*
 * Serializable pair of a request token and its status string.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicLead implements Serializable {
    public String solicitudToken;
    public String status;
}
