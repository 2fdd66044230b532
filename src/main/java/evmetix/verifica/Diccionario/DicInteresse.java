package evmetix.verifica.Diccionario;

import java.io.Serializable;

/**
 * id_auto is a String, not a number. The field names use underscores as they stand.
 */
public class DicInteresse implements Serializable {


    public String id_auto;
    public String marca_larga;
    public String descripcion;
    public String version;
}
