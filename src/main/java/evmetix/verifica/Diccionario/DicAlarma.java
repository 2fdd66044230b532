/*
 * Set of five on/off flags for reminder notices, built either with every flag on or with all five
 * given, then read and changed through getter and setter pairs. The fields are also public, so
 * code can change them without the setters.
 */
package evmetix.verifica.Diccionario;

public class DicAlarma {
    public boolean avisoInicio;
    public boolean avisoMitad;
    public boolean avisoFin;
    public boolean avisoDosSemana;
    public boolean avisoUnaSemana;

    /**
     * Default state has all five flags true, so an alarm built without arguments starts with every
     * notice enabled.
     */
    public DicAlarma(){
        this.avisoInicio = true;
        this.avisoMitad = true;
        this.avisoFin = true;
        this.avisoDosSemana = true;
        this.avisoUnaSemana = true;
    }

    /**
     * Takes the flags in field order: inicio, mitad, fin, dos semana, una semana; five positional
     * booleans are easy to swap, so callers must keep this order.
     */
    public DicAlarma(boolean pAvisoInicio, boolean pAvisoMitad, boolean pAvisoFin, boolean pAvisoDosSemana, boolean pAvisoUnaSemana){
        this.avisoInicio = pAvisoInicio;
        this.avisoMitad = pAvisoMitad;
        this.avisoFin = pAvisoFin;
        this.avisoDosSemana = pAvisoDosSemana;
        this.avisoUnaSemana = pAvisoUnaSemana;
    }

    /**
     * Boolean getters use the get prefix rather than is, which matters to tools that find
     * properties by method name.
     */
    public boolean getAvisoInicio() {
        return avisoInicio;
    }

    public void setAvisoInicio(boolean aviso) {
        this.avisoInicio = aviso;
    }

    public boolean getAvisoMitad() {
        return avisoMitad;
    }

    public void setAvisoMitad(boolean aviso) {
        this.avisoMitad = aviso;
    }

    public boolean getAvisoFin() {
        return avisoFin;
    }

    public void setAvisoFin(boolean aviso) {
        this.avisoFin = aviso;
    }

    public boolean getAvisoDosSemana() {
        return avisoDosSemana;
    }

    public void setAvisoDosSemana(boolean aviso) {
        this.avisoDosSemana = aviso;
    }

    public boolean getAvisoUnaSemana() {
        return avisoUnaSemana;
    }

    public void setAvisoUnaSemana(boolean aviso) {
        this.avisoUnaSemana = aviso;
    }
}
