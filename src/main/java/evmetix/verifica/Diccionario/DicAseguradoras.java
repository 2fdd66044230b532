/*
 * Serializable pair of an insurer's name and its phone number, both kept as strings.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicAseguradoras implements Serializable {

    public String name;
    public String telnumber;
}
