/*
 * Integer codes for hologram kinds, values 0 to 4; UNO is 4, so the numbers do not follow the
 * names.
 */
package evmetix.verifica.Diccionario;

public interface ConsHolograma {
    int DOBLE_CERO = 0;
    int CERO = 1;
    int DOS = 2;
    int EXENTO = 3;
    int UNO = 4;
}
