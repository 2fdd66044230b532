/*
 * Checked exception carrying no message or cause; callers tell it apart only by its type.
 */
package evmetix.verifica.Exception;

public class ExceptionFechaInvalidaUltVerif extends Exception{
    private static final long serialVersionUID = -5988666223174157549L;

    public ExceptionFechaInvalidaUltVerif() {
        super();
    }
}
