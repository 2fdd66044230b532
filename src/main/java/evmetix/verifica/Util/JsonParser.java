/*
 * Turns JSON read from input streams into the app's dictionary objects. Most methods decode UTF-8
 * text with a new Gson instance in one of three ways: as one object, as a top-level array read
 * element by element, or, for the InteresseAuto list, from the "options" array of an enclosing
 * object. Tariff and verification-centre documents are instead walked by hand with JsonReader.
 * Each key is stored in an instance field, and those fields are then copied into a new result
 * object. So one JsonParser carries values from one parsed object into the next, and every such
 * parse overwrites its fields.
 */
package evmetix.verifica.Util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Database.NewsItem;
import evmetix.verifica.Diccionario.Clients.Clients;
import evmetix.verifica.Diccionario.DMPaymentResponse;
import evmetix.verifica.Diccionario.DicAseguradoras;
import evmetix.verifica.Diccionario.DicClients;
import evmetix.verifica.Diccionario.DicCupon;
import evmetix.verifica.Diccionario.DicDriveMeeCostos;
import evmetix.verifica.Diccionario.DicDriveMeeTarifas;
import evmetix.verifica.Diccionario.DicEvaluaciones;
import evmetix.verifica.Diccionario.DicImeca;
import evmetix.verifica.V4.models.InteresseAuto;
import evmetix.verifica.Diccionario.DicLead;
import evmetix.verifica.Diccionario.DicServicio;
import evmetix.verifica.Diccionario.DicSolicitudes;
import evmetix.verifica.Diccionario.DicTarifa;
import evmetix.verifica.Diccionario.DicVehiculos;
import evmetix.verifica.Diccionario.DicVerificentro;
import evmetix.verifica.Diccionario.VersionApp.DicVersion;

public class JsonParser {



    /**
     * Maps the whole stream to one DMPaymentResponse. The reader is not closed here, so the stream
     * stays with the caller.
     */
    public DMPaymentResponse leerFlujoJsonPago(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        return gson.fromJson(reader,DMPaymentResponse.class);

    }

    /**
     * Expects a top-level JSON array. Each element is bound with Gson straight from the shared
     * reader, so the loop ends when hasNext reaches the closing bracket. An empty array gives an
     * empty list, and a top-level object makes beginArray throw IllegalStateException.
     */
    public List<DicAseguradoras> leerFlujoJsonAseguradoras(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicAseguradoras> listSeguro = new ArrayList<DicAseguradoras>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicAseguradoras message = gson.fromJson(reader,DicAseguradoras.class);
            listSeguro.add(message);
        }
        reader.endArray();
        reader.close();
       return listSeguro;
    }

    /**
     * Reads one DicImeca object. Closing the JsonReader also closes the InputStreamReader and the
     * given stream.
     */
    public DicImeca leerFlujoImecas(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        DicImeca message = gson.fromJson(reader,DicImeca.class);
        reader.close();
        return message;
    }

    /**
     * Only the "options" key of the top-level object is read, and every other key's value, of any
     * type, is skipped with skipValue. If "options" is absent the list comes back empty; if it
     * appears twice, both arrays are appended to the same list.
     */
    public List<InteresseAuto> leerFlujoJsonInteresse(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<InteresseAuto> items = new ArrayList<InteresseAuto>();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("options")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    InteresseAuto message = gson.fromJson(reader,InteresseAuto.class);
                    items.add(message);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();
        return items;
    }

    /**
     * Same array pattern as leerFlujoJsonAseguradoras, with one DicServicio per element.
     */
    public List<DicServicio> leerFlujoJsonServicio(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicServicio> items = new ArrayList<DicServicio>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicServicio message = gson.fromJson(reader,DicServicio.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }

    /**
     * Wraps a single DicClients object in a one-element list, so the JSON must be one object, not
     * an array.
     */
    public List<DicClients> leerTokenClient(InputStream in)throws IOException{
        Gson gson = new Gson();
        JsonReader reader =new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicClients> items = new ArrayList<DicClients>();
        DicClients message =gson.fromJson(reader,DicClients.class);
        items.add(message);
        reader.close();
        return items;
    }

    /**
     * Same single-object pattern as leerTokenClient, for DicVehiculos.
     */
    public List<DicVehiculos> leerTokenVehiculos(InputStream in)throws IOException{
        Gson gson = new Gson();
        JsonReader reader =new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicVehiculos> items = new ArrayList<DicVehiculos>();
        DicVehiculos message =gson.fromJson(reader,DicVehiculos.class);
        items.add(message);
        reader.close();
        return items;
    }

    //esto es para cliente
    public List<Clients> leerFlujoClients(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<Clients> items = new ArrayList<Clients>();
        reader.beginArray();
        while (reader.hasNext()) {
            Clients message = gson.fromJson(reader,Clients.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }

    /**
     * Single object wrapped in a one-element list, as in leerTokenClient.
     */
    public List<DicVersion> leerFlujoVersion(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicVersion> items = new ArrayList<DicVersion>();
        DicVersion message = gson.fromJson(reader,DicVersion.class);
        items.add(message);
        reader.close();
        return items;
    }

    public List<DicCupon> leerFlujoCupon(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicCupon> items = new ArrayList<DicCupon>();
        DicCupon message = gson.fromJson(reader,DicCupon.class);
        items.add(message);
        reader.close();
        return items;
    }

    public List<DicLead> leerFlujoLead(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicLead> items = new ArrayList<DicLead>();
        DicLead message = gson.fromJson(reader,DicLead.class);
        items.add(message);
        reader.close();
        return items;
    }

    /**
     * Array pattern, with one DicSolicitudes per element. leerFlujoSolicitudEspecifica reads the
     * same type from a single object instead.
     */
    public List<DicSolicitudes> leerFlujoSolicitudes(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicSolicitudes> items = new ArrayList<DicSolicitudes>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicSolicitudes message = gson.fromJson(reader,DicSolicitudes.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }

    /**
     * Expects one object, not an array, and returns it as a one-element list.
     */
    public List<DicSolicitudes> leerFlujoSolicitudEspecifica(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicSolicitudes> items = new ArrayList<DicSolicitudes>();
        DicSolicitudes message = gson.fromJson(reader,DicSolicitudes.class);
        items.add(message);
        reader.close();
        return items;
    }

    public List<DicEvaluaciones> leerFlujoEvaluaciones(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicEvaluaciones> items = new ArrayList<DicEvaluaciones>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicEvaluaciones message = gson.fromJson(reader,DicEvaluaciones.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }

    public List<DicDriveMeeTarifas> leerFlujoTarifas(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicDriveMeeTarifas> items = new ArrayList<DicDriveMeeTarifas>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicDriveMeeTarifas message = gson.fromJson(reader,DicDriveMeeTarifas.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }

    public List<DicDriveMeeCostos> leerFlujoCostos(InputStream in)
            throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<DicDriveMeeCostos> items = new ArrayList<DicDriveMeeCostos>();
        reader.beginArray();
        while (reader.hasNext()) {
            DicDriveMeeCostos message = gson.fromJson(reader,DicDriveMeeCostos.class);
            items.add(message);
        }
        reader.endArray();
        reader.close();
        return items;
    }


    /**
     * Scratch state for leerTarifa. Each tariff object writes its keys here before they are copied
     * out, so a key missing from one object keeps the value left by the previous one.
     */
    String estadoTarifas = null;
    String footer = null;
    double salario = 0;

    /**
     * Raw lists that readTarifasArray replaces with the lists it builds. leerTarifa copies them,
     * so each DicTarifa gets its own lists.
     */
    List itemsOrder = new ArrayList();
    List itemsNombre = new ArrayList();
    List itemsCosto = new ArrayList();

    /**
     * The finally block closes the reader, and with it the stream, whether parsing succeeds or
     * throws.
     */
    public List<DicTarifa> leerFlujoJsonTarifas(InputStream in) throws IOException{
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return leerArrayTarifas(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Each element of the top-level array becomes one DicTarifa through leerTarifa.
     */
    public List<DicTarifa> leerArrayTarifas(JsonReader reader) throws IOException {
        ArrayList tarifas = new ArrayList();

        reader.beginArray();
        while (reader.hasNext()) {
            tarifas.add(leerTarifa(reader));
        }
        reader.endArray();
        return tarifas;
    }

    /**
     * Keys may come in any order, and unknown ones are skipped. "items" is handed to
     * readTarifasArray, which fills itemsOrder, itemsNombre and itemsCosto.
     */
    public DicTarifa leerTarifa(JsonReader reader) throws IOException{
        DicTarifa dicTarifa = new DicTarifa();

        reader.beginObject();
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("estado"))
                estadoTarifas = reader.nextString();
            else if(name.equals("footer"))
                footer = reader.nextString();
            else if(name.equals("salario_minimo"))
                salario = reader.nextDouble();
            else if(name.equals("items"))
                readTarifasArray(reader);
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // new String(null) throws NullPointerException, so the first tariff object must carry
        // "estado" and "footer". Later objects fall back to the previous object's values.
        dicTarifa.estado = new String(estadoTarifas);
        dicTarifa.footer = new String(footer);
        dicTarifa.salario_minimo = salario;
        // Copies are needed because the next readTarifasArray call swaps in new lists. If "items"
        // is empty or absent, the fields are not reassigned, so the previous tariff's items are
        // copied again.
        dicTarifa.itemsOrder = new ArrayList(itemsOrder);
        dicTarifa.itemsNombre = new ArrayList(itemsNombre);
        dicTarifa.itemsCosto = new ArrayList(itemsCosto);

        return dicTarifa;
    }

    /**
     * Builds three parallel lists with one entry per item object, so index i in each list belongs
     * to the same item. For items
     * [{order:"1",name:"A",costo:"10"},{order:"2",name:"B",costo:"20"}] it sets itemsOrder to
     * ["1","2"], itemsNombre to ["A","B"] and itemsCosto to ["10","20"].
     */
    public void readTarifasArray(JsonReader reader) throws IOException{


        List orderList = new ArrayList();
        List nameList = new ArrayList();
        List costoList = new ArrayList();

        reader.beginArray();

                // These are declared outside the loop. An item without one of these keys repeats
                // the previous item's value, and a first item without it stores null.
                String order = null, nombre = null;
                String costo = null;
                while (reader.hasNext()){
                    reader.beginObject();

                    while(reader.hasNext()){
                        String name = reader.nextName();
                        if(name.equals("order"))
                            order = reader.nextString();
                        else if(name.equals("name"))
                            nombre = reader.nextString();
                        else if(name.equals("costo"))
                            costo = reader.nextString();
                        else
                            reader.skipValue();
                    }
                    reader.endObject();

                    // The fields are pointed at the lists being built after every item, so they
                    // hold the new lists only once at least one item has been read.
                    orderList.add(order);
                    itemsOrder = orderList;

                    nameList.add(nombre);
                    itemsNombre = nameList;

                    costoList.add(costo);
                    itemsCosto = costoList;

                }

        reader.endArray();

    }

    /**
     * Scratch state for leerVerificentro and its helpers. Like the tariff fields, these persist
     * between objects, so a centre missing a key inherits the previous centre's value.
     */
    String identificador = null;
    String raz_soc = null;
    boolean enable = false;
    List tel = null;
    String tel1 = null;
    String tel2 = null;
    String establecimiento = null;
    String calle = null;
    String colonia = null;
    String municipio = null;
    String estado = null;
    double latitud = 0.0;
    double longitud = 0.0;
    /**
     * Created only when a centre has a "servicio" key. Otherwise the previous centre's object, or
     * null, is passed on.
     */
    DicServicio servicio = null;

    /**
     * The finally block closes the reader and the stream, as in leerFlujoJsonTarifas.
     */
    public List<DicVerificentro> leerFlujoJsonVerificentros(InputStream in)
            throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return leerArrayVerificentros(reader);
        } finally {
            reader.close();
        }
    }

    public List<DicVerificentro> leerArrayVerificentros(JsonReader reader) throws IOException {
        ArrayList verificentros = new ArrayList();

        reader.beginArray();
        while (reader.hasNext()) {
            verificentros.add(leerVerificentro(reader));
        }
        reader.endArray();
        return verificentros;
    }

    /**
     * The "direccion" object is split by readEstable into the calle, colonia, municipio, estado,
     * latitud and longitud fields. Its return value, always empty, goes to establecimiento.
     */
    public DicVerificentro leerVerificentro(JsonReader reader) throws IOException{

        reader.beginObject();
        while (reader.hasNext()){
            String   name = reader.nextName();
            if(name.equals("identificador"))
                identificador = reader.nextString();
            else if(name.equals("razon_social"))
                raz_soc = reader.nextString();
            else if(name.equals("enabled"))
                enable = reader.nextBoolean();
            else if(name.equals("telefonos"))
                tel = readTelefonosArray(reader);
            else if(name.equals("direccion"))
                establecimiento = readEstable(reader);
            else if(name.equals("servicio")) {
                // The content of "servicio" is skipped, since only the key's presence matters. It
                // yields a DicServicio whose name is fixed to "verificentro".
                servicio = new DicServicio();
                servicio.name = "verificentro";
                reader.skipValue();
            }
            else{
                reader.skipValue();
            }
        }
        reader.endObject();

        DicVerificentro dicVerif = new DicVerificentro();

        // new String and new ArrayList throw NullPointerException if the first centre lacks
        // identificador, razon_social, telefonos or any of the four address strings. The telephone
        // list is copied into a new ArrayList.
        dicVerif.identificador = new String(identificador);
        dicVerif.razon_social = new String(raz_soc);
        dicVerif.enable = enable;
        dicVerif.telefonos = new ArrayList(tel);

        //Extract address information
        dicVerif.calle = new String(calle);
        dicVerif.colonia = new String(colonia);
        dicVerif.municipio = new String(municipio);
        dicVerif.estado = new String(estado);
        dicVerif.latitud = latitud;
        dicVerif.longitud = longitud;
        dicVerif.servicio = servicio;


        return dicVerif;
    }

    /**
     * Returns the telnumber strings in array order and updates tel1 and tel2 after each element.
     * One number sets tel1 to it and tel2 to " ", and two numbers set both. A third number makes
     * the size 3, so tel2 goes back to " " while tel1 stays the first number. An empty array
     * leaves both unchanged.
     */
    public List readTelefonosArray(JsonReader reader) throws IOException{

        List  phoneList = new ArrayList();
        reader.beginArray();

        while (reader.hasNext()){
            phoneList.add(readTelefonos(reader));
            if(phoneList.size() == 2) {
                tel1 = phoneList.get(0).toString();
                tel2 = phoneList.get(1).toString();
            }else {
                tel1 = phoneList.get(0).toString();
                tel2 = new String(" ");
            }
        }
        reader.endArray();
        return phoneList;
    }

    /**
     * Returns null when the object has no telnumber key. If the key repeats, the last value wins.
     */
    public String readTelefonos(JsonReader reader) throws IOException{
        String phone = null;

        reader.beginObject();
        while(reader.hasNext()){
            String name = reader.nextName();
            if(name.equals("telnumber"))
                phone = reader.nextString();
            else
                reader.skipValue();
        }
        reader.endObject();
        return phone;
    }

    /**
     * Writes the address parts into the fields instead of returning them, and the returned string
     * is always empty. latitud and longitud keep their previous values when absent.
     */
    public String readEstable(JsonReader reader) throws IOException{
        reader.beginObject();
        while (reader.hasNext() ){
            String name = reader.nextName();
            if(name.equals("calle"))
                calle =  reader.nextString();
            else if(name.equals("colonia"))
                colonia = reader.nextString();
            else if(name.equals("municipio"))
                municipio = reader.nextString();
            else if(name.equals("estado"))
                estado = reader.nextString();
            else if(name.equals("latitud"))
                latitud = reader.nextDouble();
            else if(name.equals("longitud"))
                longitud = reader.nextDouble();
            else
                reader.skipValue();
        }
        reader.endObject();
        return "";
    }

    public List<NewsItem> leerFlujoJsonNoticas(InputStream in)throws IOException{
        ArrayList newsH = new ArrayList();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        reader.close();
        return newsH;
    }
    public List<DicVerificentro> leerArrayNoticias(JsonReader reader) throws IOException{
        ArrayList newshistory = new ArrayList();
        reader.beginArray();
        while(reader.hasNext()){
           newshistory.add(leerVerificentro(reader));
        }
        reader.endArray();
        return newshistory;
    }




}
