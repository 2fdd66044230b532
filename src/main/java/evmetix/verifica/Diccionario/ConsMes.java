/*
 * Month constants numbered from zero, ENERO as 0 through DICIEMBRE as 11, matching
 * java.util.Calendar month numbering.
 */
package evmetix.verifica.Diccionario;

public interface ConsMes {
    int ENERO = 0;
    int FEBRERO = 1;
    int MARZO = 2;
    int ABRIL = 3;
    int MAYO = 4;
    int JUNIO = 5;
    int JULIO = 6;
    int AGOSTO = 7;
    int SEPTIEMBRE = 8;
    int OCTUBRE = 9;
    int NOVIEMBRE = 10;
    int DICIEMBRE = 11;
}
