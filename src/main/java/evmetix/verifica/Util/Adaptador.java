/*
 * Static string helpers for vehicle plates, fine dates and legal references, with no shared state
 * between calls. A plate can be reduced to its last digit or to its letters and digits. A
 * hyphenated year-month-day date is rewritten with a Spanish month name. A colon and comma
 * separated reference is split into article and fraction.
 */
package evmetix.verifica.Util;

import evmetix.verifica.Diccionario.DicReglaTransito;

public class Adaptador {

    /**
     * Scans the whole plate and keeps the last character Character.isDigit accepts, so "ABC-123-D"
     * gives '3'; a plate with no digit returns '1'.
     */
    public static char obtenerUltimoDigitoPlaca(String placa) {
        char[] caracteres = placa.toCharArray();
        char ultimoDigito = '1';
        for(char car : caracteres) {
            if(Character.isDigit(car))
                ultimoDigito = car;
        }
        return ultimoDigito;
    }
    
    /**
     * Keeps letters and digits in their order and drops the rest, so "ABC-123 D" becomes
     * "ABC123D".
     */
    public static String filtrarPlaca(String placa) {
        char[] caracteres = placa.toCharArray();
        StringBuilder placaFinal = new StringBuilder();
        for(char car : caracteres) {
            if(Character.isLetterOrDigit(car)) {
                placaFinal.append(car);
            }
        }
        return placaFinal.toString();
    }
    
    /**
     * Turns "2015-01-02" into "02/Enero/2015". A month part other than "01" to "12" adds no name,
     * giving "02//2015". Input with fewer than three hyphen-separated parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String cambiarFormatoFechaMulta(String fecha){

        //"2015-01-02"

        String[] listaFecha = fecha.split("-");
        StringBuilder fechaFinal = new StringBuilder();
        fechaFinal.append(listaFecha[2]);
        fechaFinal.append("/");
        if(listaFecha[1].equals("01"))
            fechaFinal.append("Enero");
        else if(listaFecha[1].equals("02"))
            fechaFinal.append("Febrero");
        else if(listaFecha[1].equals("03"))
            fechaFinal.append("Marzo");
        else if(listaFecha[1].equals("04"))
            fechaFinal.append("Abril");
        else if(listaFecha[1].equals("05"))
            fechaFinal.append("Mayo");
        else if(listaFecha[1].equals("06"))
            fechaFinal.append("Junio");
        else if(listaFecha[1].equals("07"))
            fechaFinal.append("Julio");
        else if(listaFecha[1].equals("08"))
            fechaFinal.append("Agosto");
        else if(listaFecha[1].equals("09"))
            fechaFinal.append("Septiembre");
        else if(listaFecha[1].equals("10"))
            fechaFinal.append("Octubre");
        else if(listaFecha[1].equals("11"))
            fechaFinal.append("Noviembre");
        else if(listaFecha[1].equals("12"))
            fechaFinal.append("Diciembre");
        fechaFinal.append("/");
        fechaFinal.append(listaFecha[0]);
        return fechaFinal.toString();
    }

    /**
     * Text after the first colon, up to a comma, becomes the article, and text after the second
     * colon, up to a comma, becomes the fraction, with whitespace removed: "Art: 12, Fr: IV" gives
     * "12" and "IV". A third colon changes nothing.
     */
    public static DicReglaTransito obtenerArticuloFraccion(String fundamento){
        char[] caracteres = fundamento.toCharArray();
        int contSeparador = 0;
        StringBuilder articulo = new StringBuilder();
        DicReglaTransito dicTransito = new DicReglaTransito();
        boolean isArticulo = false;
        boolean isFraccion = false;
        StringBuilder fraccion = new StringBuilder();
        for (char c : caracteres) {
            if(c == ':'){
                if(contSeparador == 0){
                    contSeparador++;
                    isArticulo = true;
                }else if(contSeparador == 1){
                    contSeparador++;
                    isFraccion = true;
                }
            }else if(c == ','){
                // The comma is what ends the article; without one, text after the second colon
                // keeps going to the article, because isArticulo is tested first.
                isArticulo = false;
                isFraccion = false;
            }else{
                if(isArticulo){
                    if(!Character.isSpace(c))
                        articulo.append(c);
                }else if(isFraccion){
                    if(!Character.isSpace(c))
                        fraccion.append(c);
                }
            }
        }
        dicTransito.articulo = articulo.toString();
        dicTransito.fraccion = fraccion.toString();
        return dicTransito;
    }

}
