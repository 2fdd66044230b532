/*
 * Plain serializable record of one vehicle and its owner's data, with public fields and no
 * behaviour; its lists nest the Verificacion, SeguroDict and Infracciones records from this
 * package.
 */
package evmetix.verifica.Diccionario.Clients;

import java.io.Serializable;
import java.util.List;

public class Clients implements Serializable {
    public String vin;
    public String marca;
    public String submarca;
    public int modelo;
    public boolean exento;
    public String query_string;
    public boolean tarjeta_circulacion_permanente;
    public String tarjeta_circulacion_vigencia;
    public String placa;
    public String codigo_postal;
    public int id;
    public String alias;
    public List<Verificacion> verificacion;
    public List<SeguroDict> seguro;
    public List<Integer> tenencias;
    public List<Infracciones> infracciones;

}
