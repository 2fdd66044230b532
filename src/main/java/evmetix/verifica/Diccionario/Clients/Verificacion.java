/*
 * Serializable record of one verification entry, three text fields, listed by Clients.
 */
package evmetix.verifica.Diccionario.Clients;

import java.io.Serializable;

public class Verificacion  implements Serializable {
    public String fecha;
    public String resultado;
    public String vigencia;
}
