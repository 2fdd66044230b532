/*
 * Serializable record of one inspection centre with address, coordinates, phones and status;
 * coordinates are doubles, telefonos is a raw List, and it embeds a DicServicio.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;
import java.util.List;

public class DicVerificentro implements Serializable {

    public String calle;
    public String estado;
    public String identificador;
    public double longitud;
    public double latitud;
    public String municipio;
    public List telefonos;
    public String colonia;
    public boolean enable;
    public String razon_social;
    public DicServicio servicio;
}
