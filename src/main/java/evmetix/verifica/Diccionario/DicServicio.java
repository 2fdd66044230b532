/*
 * Serializable service entry: name, enabled flag and integer version; DicVerificentro embeds one.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicServicio implements Serializable {
    public String name;
    public boolean enabled;
    public int version;
}
