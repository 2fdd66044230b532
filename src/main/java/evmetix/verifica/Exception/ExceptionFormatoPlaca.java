/*
 * Checked exception with no message; its type alone marks the failure.
 */
package evmetix.verifica.Exception;

public class ExceptionFormatoPlaca extends Exception{
    private static final long serialVersionUID = 6323998727264822007L;

    public ExceptionFormatoPlaca() {
        super();
    }
}
