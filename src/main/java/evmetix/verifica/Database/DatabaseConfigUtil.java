/*
 * Run as a standalone program, main writes an ORMLite table config file for the listed entity
 * classes.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	 
    /**
     * An entity class left out of this list is missing from the generated config.
     */
    private static final Class<?>[] classes = new Class[]
    {
        Auto.class, Infraccion.class, Tenencia.class, ReglaTransito.class, Seguro.class, NewsItem.class
    };
 
    public static void main(String[] args) throws Exception
    {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
