/*
 * Serializable record of one insurance entry held in the seguro list of Clients; cobertura is an
 * int, the rest text or flags.
 */
package evmetix.verifica.Diccionario.Clients;

import java.io.Serializable;

public class SeguroDict implements Serializable {
    public String aseguradora;
    public String poliza;
    public String titular;
    public String vigencia;
    public boolean activo;
    public int cobertura;
    public boolean boughtInApp;
}
