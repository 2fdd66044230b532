/*
 * Serializable reading of five string fields; numeric-looking values such as imecas and hora stay
 * text, so callers must parse them.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicImeca implements Serializable {

    public String  imecas;
    public String  hora;
    public String  particula;
    public String  indice_uv;
    public String  fecha;
}
