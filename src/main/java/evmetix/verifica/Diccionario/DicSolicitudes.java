/*
 * Serializable record of one service request: contact data, vehicle, addresses, cost, coupon,
 * receipt and appointment fields, with a nested documents checklist. Every value is a public
 * field, and modelo is a string here while Clients stores it as an int.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;
import java.util.List;

public class DicSolicitudes implements Serializable {

    public String solicitudToken;
    public String status;
    public String email;
    public String telefono;
    public String nombre;
    public String marca;
    public String submarca;
    public String modelo;
    public String vehiculo;
    public String placa;
    public List<DicDireccion> direcciones;
    public int costo;
    public String cupon;
    public String recibo_status;
    public String cita;
    public String ultimo_holograma;
    public DicDocumentos documentos;
    public String evaluacion;
    public String folio;
    public String recibo_timestamp;

    /**
     * Non-static inner class, so creating one needs an enclosing DicSolicitudes, and serializing
     * it also writes that enclosing object; latitud and longitud are strings.
     */
    public class  DicDireccion  implements Serializable {
        public String calle;
        public String numero_exterior;
        public String numero_interior;
        public String longitud;
        public String estado;
        public String tipo;
        public String colonia;
        public String codigo_postal;
        public String latitud;
        public String municipio;
        public String referencias;
    }

    /**
     * Also a non-static inner class; its five booleans stay false until set.
     */
    public class DicDocumentos implements Serializable {
        public boolean certificado;
        public boolean tarjeta;
        public boolean seguro;
        public boolean enterado;
        public boolean adeudos;
    }

}
