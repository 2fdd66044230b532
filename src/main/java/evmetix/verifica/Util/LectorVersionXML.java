/*
 * Fetches a version XML document over HTTPS and returns the number in its first STRING element as
 * a float. The handler writes straight into the version field, which leerXML returns after
 * parsing. Every exception is swallowed, including a network failure or text that Float.parseFloat
 * rejects. In that case the result is whatever version held before, which is 0 on a new object.
 */
package evmetix.verifica.Util;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LectorVersionXML {

    private float version;
    DefaultHandler manejador = new DefaultHandler()
    {
        boolean bString = false;
        int contador = 0;

        // Each document read by leerXML starts counting again, so its first STRING is parsed.
        @Override
        public void startDocument() throws SAXException
        {
            contador = 0;
        }

        @Override
        public void startElement(String uri,String nombreLocal,String nombreEtiqueta,Attributes atributos) throws SAXException
        {
            if ((nombreEtiqueta.equalsIgnoreCase("STRING")))
            {
                bString = true;
            }
        }

        @Override
        public void characters(char[] cadena,int inicio,int longitud)
        {
            if (bString)
            {
                // Later STRING elements only advance contador. For example, the text "2.1" becomes
                // 2.1f.
                if(contador == 0){
                    String cadenaVersion = new String(cadena, inicio, longitud);
                    version = Float.parseFloat(cadenaVersion);
                }
                bString = false;
                contador++;
            }
        }

        @Override
        public void endElement(String uri, String nombreLocal, String nombreEtiqueta)throws SAXException
        {

        }
    };

    public float leerXML()
    {
        try
        {

            SAXParserFactory fabrica = SAXParserFactory.newInstance();
            SAXParser parser = fabrica.newSAXParser();

            URL url = new URL("https://updates.example/static/legacy/version.xml");
            parser.parse(new InputSource(url.openStream()), manejador);
        }
        catch (Exception e)
        {
        }

        return version;
    }
}
