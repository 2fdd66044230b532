/*
 * Serializable record of one infraction entry, all text fields; Clients keeps a list of these.
 */
package evmetix.verifica.Diccionario.Clients;

import java.io.Serializable;

public class Infracciones implements Serializable {
    public String folio;
    public String fecha;
    public String motivo;
    public String fundamento;
    public String short_fundamento;
    public String sancion;
    public String situacion;
}
