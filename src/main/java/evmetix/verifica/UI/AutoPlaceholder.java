/*
 * A mutable holder for one auto's data, with verification dates, tarjeta and seguro data and a
 * server id, that is passed between components as a Parcelable. writeToParcel and createFromParcel
 * must handle the same fields in the same order. Null dates travel as 0 and come back as null.
 * Booleans travel as boxed values. Apart from serialization, the class only stores and returns
 * values; no method checks or derives anything.
 */
package evmetix.verifica.UI;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Contendeor de datos de un auto y su informacion relecionada
 */
public class AutoPlaceholder implements Parcelable {

    /**
     * Starts at 0 from the constructor; the class itself gives the value no meaning.
     */
    private int mEditar;
    private int    idAuto;
    private String placa;
    private String alias;
    private int    modelo;
    /**
     * Defaults to -1 in the constructor until a value is assigned.
     */
    private int    holograma;
    private String pathCropperImagen;
    private Date fechaUltimaVerificacion;
    private Date fechaProximaVerificacion;
    private boolean exentoHoyNoCircula;
    private String marca;
    private String submarca;
    private String vin;
    private boolean modifico_prox_verif;
    private boolean calcAutProxVer;

    /**
     * Written after tarjetaPermanente, not in declaration order; the reader follows the same
     * order.
     */
    private Date fechaVigenciaTarjeta;
    private boolean tarjetaPermanente;

    private Date fechaVigenciaSeguro;
    private String poliza;
    private String polizaTitular;
    private String aseguradora;
    private String server_id;


    /**
     * createFromParcel also starts from these defaults, and then overwrites every field.
     */
    public AutoPlaceholder(){
        this.mEditar = 0;
        holograma = -1;
        pathCropperImagen = "";
        exentoHoyNoCircula = false;
        modifico_prox_verif = false;
        calcAutProxVer = false;
        tarjetaPermanente = false;

    }

    /**
     * Field order here is the wire format; adding a field means adding it at the same position in
     * createFromParcel, or every later read is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEditar);
        dest.writeInt(idAuto);
        dest.writeString(placa);
        dest.writeString(alias);
        dest.writeInt(modelo);
        dest.writeInt(holograma);
        dest.writeString(pathCropperImagen);
        // A null date is written as 0; a real date at epoch millisecond 0 also comes back as null.
        if(fechaUltimaVerificacion != null)
            dest.writeLong(fechaUltimaVerificacion.getTime());
        else
            dest.writeLong(0);
        if(fechaProximaVerificacion != null)
            dest.writeLong(fechaProximaVerificacion.getTime());
        else
            dest.writeLong(0);
        // writeValue boxes the boolean; the reader casts readValue back to Boolean, and a null
        // there would fail on unboxing.
        dest.writeValue(exentoHoyNoCircula);
        dest.writeString(marca);
        dest.writeString(submarca);
        dest.writeString(vin);
        dest.writeValue(modifico_prox_verif);
        dest.writeValue(calcAutProxVer);
        dest.writeValue(tarjetaPermanente);

        if(fechaVigenciaTarjeta != null)
            dest.writeLong(fechaVigenciaTarjeta.getTime());
        else
            dest.writeLong(0);

        if(fechaVigenciaSeguro != null)
            dest.writeLong(fechaVigenciaSeguro.getTime());
        else
            dest.writeLong(0);

        // writeString accepts null, so unset strings come back as null.
        dest.writeString(poliza);
        dest.writeString(polizaTitular);
        dest.writeString(aseguradora);
        dest.writeString(server_id);
    }

    public static final Parcelable.Creator<AutoPlaceholder> CREATOR = new Parcelable.Creator<AutoPlaceholder>() {

        // Reads in exactly the order writeToParcel wrote.
        public AutoPlaceholder createFromParcel(Parcel in) {
            AutoPlaceholder autoContainer = new AutoPlaceholder();
            autoContainer.mEditar = in.readInt();
            autoContainer.idAuto = in.readInt();
            autoContainer.placa = in.readString();
            autoContainer.alias = in.readString();
            autoContainer.modelo = in.readInt();
            autoContainer.holograma = in.readInt();
            autoContainer.pathCropperImagen = in.readString();
            // A date written as 0 (null) is read back as null.
            autoContainer.fechaUltimaVerificacion = leerFecha(in.readLong());
            autoContainer.fechaProximaVerificacion = leerFecha(in.readLong());
            autoContainer.exentoHoyNoCircula = (Boolean) in.readValue(Boolean.class.getClassLoader());
            autoContainer.marca = in.readString();
            autoContainer.submarca = in.readString();
            autoContainer.vin = in.readString();
            autoContainer.modifico_prox_verif = (Boolean)in.readValue(Boolean.class.getClassLoader());
            autoContainer.calcAutProxVer = (Boolean)in.readValue(Boolean.class.getClassLoader());
            autoContainer.tarjetaPermanente = (Boolean)in.readValue(Boolean.class.getClassLoader());
            autoContainer.fechaVigenciaTarjeta = leerFecha(in.readLong());
            autoContainer.fechaVigenciaSeguro = leerFecha(in.readLong());
            autoContainer.poliza = in.readString();
            autoContainer.polizaTitular = in.readString();
            autoContainer.aseguradora = in.readString();
            autoContainer.server_id = in.readString();
            return autoContainer;
        }

        // Used by Parcel to build arrays of this type; the elements start as null.
        public AutoPlaceholder[] newArray(int size) {
            return new AutoPlaceholder[size];

        }

    };

    /**
     * Turns 0 back into null; any other value, including a negative one, becomes a Date.
     */
    private static Date leerFecha(long fecha) {
        return fecha != 0 ? new Date(fecha) : null;
    }

    /**
     * 0 because the object carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void setmEditar(int mEditar) {
        this.mEditar = mEditar;
    }

    public int getmEditar() {
        return mEditar;
    }

    public void setIdAuto(int idAuto) {
        this.idAuto = idAuto;
    }

    public int getIdAuto() {
        return idAuto;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getPlaca() {
        return placa;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setModelo(int modelo) {
        this.modelo = modelo;
    }

    public int getModelo() {
        return modelo;
    }

    public void setHolograma(int holograma) {
        this.holograma = holograma;
    }

    public int getHolograma() {
        return holograma;
    }

    public void setPathCropperImagen(String pathCropperImagen) {
        this.pathCropperImagen = pathCropperImagen;
    }

    public String getPathCropperImagen() {
        return pathCropperImagen;
    }

    /**
     * The Date is stored as given, not copied, so later changes to the passed object show here.
     */
    public void setFechaUltimaVerificacion(Date fechaUltimaVerificacion) {
        this.fechaUltimaVerificacion = fechaUltimaVerificacion;
    }

    public Date getFechaUltimaVerificacion() {
        return fechaUltimaVerificacion;
    }

    public void setFechaProximaVerificacion(Date fechaProximaVerificacion) {
        this.fechaProximaVerificacion = fechaProximaVerificacion;
    }

    public Date getFechaProximaVerificacion() {
        return fechaProximaVerificacion;
    }

    public void setExentoHoyNoCircula(boolean exentoHoyNoCircula) {
        this.exentoHoyNoCircula = exentoHoyNoCircula;
    }

    public boolean getExentoHoyNoCircula() {
        return exentoHoyNoCircula;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getMarca() {
        return marca;
    }

    public void setSubmarca(String submarca) {
        this.submarca = submarca;
    }

    public String getSubmarca() {
        return submarca;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }

    public void setModifico_prox_verif(boolean modifico_prox_verif) {
        this.modifico_prox_verif = modifico_prox_verif;
    }

    public boolean getModifico_prox_verif() {
        return modifico_prox_verif;
    }

    public void setCalcAutProxVer(boolean calcAutProxVer){
        this.calcAutProxVer = calcAutProxVer;
    }

    public boolean getCalcAutProxVer(){ return this.calcAutProxVer;}

    public void setFechaVigenciaTarjeta(Date fechaVigenciaTarjeta) {
        this.fechaVigenciaTarjeta = fechaVigenciaTarjeta;
    }

    public Date getFechaVigenciaTarjeta() {
        return fechaVigenciaTarjeta;
    }

    public void setTarjetaPermanente(boolean tarjetaPermanente) {
        this.tarjetaPermanente = tarjetaPermanente;
    }

    public boolean getTarjetaPermanente() {
        return tarjetaPermanente;
    }

    public void setFechaVigenciaSeguro(Date fechaVigenciaSeguro) {
        this.fechaVigenciaSeguro = fechaVigenciaSeguro;
    }

    public Date getFechaVigenciaSeguro() {
        return fechaVigenciaSeguro;
    }

    public void setPoliza(String poliza) {
        this.poliza = poliza;
    }

    public String getPoliza() {
        return poliza;
    }

    public void setPolizaTitular(String polizaTitular) {
        this.polizaTitular = polizaTitular;
    }

    public String getPolizaTitular() {
        return polizaTitular;
    }

    public void setAseguradora(String aseguradora) {
        this.aseguradora = aseguradora;
    }

    public String getAseguradora() {
        return aseguradora;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_id() {
        return server_id;
    }
}
