/*
 * Checked exception carrying no message or cause, so only its type tells callers what failed.
 */
package evmetix.verifica.Exception;

public class ExceptionFechaInvalidaProxVerif extends Exception{
    private static final long serialVersionUID = 1514738104688254117L;

    public ExceptionFechaInvalidaProxVerif() {
        super();
    }
}
