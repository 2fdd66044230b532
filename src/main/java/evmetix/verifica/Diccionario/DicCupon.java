/*
 * Serializable coupon record: active flag, code, integer discount, and text fields for detail,
 * company and status.
 */
package evmetix.verifica.Diccionario;

import java.io.Serializable;

public class DicCupon implements Serializable {
    public boolean activo;
    public String codigo;
    public int descuento;
    public String detail;
    public String empresa;
    public String status;
}
