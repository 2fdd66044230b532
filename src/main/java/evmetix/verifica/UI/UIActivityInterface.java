/*
 * Callbacks for a generated device token and the completed initial update.
 */
package evmetix.verifica.UI;

public interface UIActivityInterface {
    void generateTokenCallback(String deviceToken);

    void actualizadorInicialCallback();
}
