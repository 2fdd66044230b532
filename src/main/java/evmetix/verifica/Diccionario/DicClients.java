/*
 * Serializable wrapper holding only a device token string for a client.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicClients implements Serializable {

    public String deviceToken;
}
