/*
 * Serializable note with title, body, button and dismiss texts plus an action target string.
 */
package evmetix.verifica.Diccionario.VersionApp;

import java.io.Serializable;

public class DicNotas implements Serializable {
    public String actionTarget;
    public String body;
    public String title;
    public String button;
    public String dismiss;
}
