/*
 * Serializable holder for a payment reply: numeric response code plus error, code and status
 * strings.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DMPaymentResponse implements Serializable {
    public int responseCode;
    public String error;
    public String code;
    public String status;
}
