/*
 * Loads traffic rules from a local XML catalogue with SAX, turning every three consecutive STRING
 * elements into one DicReglaTransito holding article, fraction and description. leerXML creates a
 * fresh list, and the handler kept in a field appends to it as the parser streams the file. If
 * anything throws, the rules gathered so far are returned with one extra rule whose article is
 * "000".
 */
package evmetix.verifica.Util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import evmetix.verifica.Diccionario.DicReglaTransito;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LectorReglaTransitoXML {

    /**
     * Filled by manejador during parsing and recreated at the start of every leerXML call.
     */
    ArrayList<DicReglaTransito> listaReglaTransito;
    /**
     * Keeps contador and the current rule between callbacks and across leerXML calls. A rule is
     * added only after its third string.
     */
    DefaultHandler manejador = new DefaultHandler()
    {
        DicReglaTransito reglaTransito = new DicReglaTransito();
        boolean bLlave = false;
        boolean bString = false;
        boolean bReal = false;
        int contador = 0;
        final int LIMITE = 3;

        @Override
        public void startElement(String uri,String nombreLocal,String nombreEtiqueta,Attributes atributos) throws SAXException
        {
            if (nombreEtiqueta.equalsIgnoreCase("KEY"))
            {
                bLlave = true;
            }

            // Arms characters to take the next text chunk as a field value.
            if ((nombreEtiqueta.equalsIgnoreCase("STRING")))
            {
                bString = true;
            }

            if ((nombreEtiqueta.equalsIgnoreCase("REAL")))
            {
                bReal = true;
            }
        }

        @Override
        public void characters(char[] cadena,int inicio,int longitud)
        {
            if (bString)
            {
                // contador picks the field: 0 starts a new rule with its article, 1 sets the
                // fraction and 2 the description.
                switch(contador){
                    case 0:
                    {
                        reglaTransito = new DicReglaTransito();
                        reglaTransito.articulo = new String(cadena, inicio, longitud);
                        break;
                    }
                    case 1:
                    {
                        String fraccionAux = new String(cadena, inicio, longitud);
                        // A STRING element with no text leaves bString set, so the next text, such
                        // as tab indentation, is taken instead. A value of exactly two tabs is
                        // stored as an empty fraction.
                        if(fraccionAux.equals("\t\t")){
                            reglaTransito.fraccion = "";
                        }else {
                            reglaTransito.fraccion = fraccionAux;
                        }
                        break;
                    }
                    case 2:
                    {
                        reglaTransito.descripcion = new String(cadena, inicio, longitud);
                        break;
                    }
                }
                // Clearing the flag means only the first text chunk after a STRING start tag is
                // used, and text between elements is ignored.
                bString = false;
                contador++;
                // Example: the strings "12", "III" and "text" raise contador to 1, 2 and 3. At 3
                // it resets to 0 and the finished rule is added.
                if(contador == LIMITE){
                    contador = 0;
                    listaReglaTransito.add(reglaTransito);
                }
            }
        }

        @Override
        public void endElement(String uri, String nombreLocal, String nombreEtiqueta)throws SAXException
        {

        }
    };

    public ArrayList<DicReglaTransito> leerXML(Context context)
    {
        try
        {
            listaReglaTransito = new ArrayList<DicReglaTransito>();

            SAXParserFactory fabrica = SAXParserFactory.newInstance();
            SAXParser parser = fabrica.newSAXParser();

            File archivoXML = UIUtileria.getFile(context, "catalogoInfracciones", "xml");
            // The parser opens the file itself and closes it when it is done.
            parser.parse(archivoXML, manejador);
        }
        catch (Exception e)
        {
            // Rules added before the failure stay in the list, and one rule with article "000" is
            // appended after them.
            DicReglaTransito d = new DicReglaTransito();
            d.articulo = "000";
            listaReglaTransito.add(d);
        }

        return listaReglaTransito;
    }
}
