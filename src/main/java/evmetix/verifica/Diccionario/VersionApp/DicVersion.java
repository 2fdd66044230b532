/*
 * Serializable version info: status, build string and a list of DicNotas entries.
 */
package evmetix.verifica.Diccionario.VersionApp;

import java.io.Serializable;
import java.util.List;

public class DicVersion implements Serializable {
    public String status;
    public String build;
    public List<DicNotas> notas;
}
