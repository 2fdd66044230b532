/*
 * Maps one vehicle row of the Auto table for ORMLite: the annotated fields are the columns, the
 * string constants repeat their names for building queries, and the getters and setters read and
 * write the fields. Linked records hang off it in two ways: one optional Seguro stored as a
 * foreign key, and collections of Infraccion and Tenencia rows that point back to this Auto.
 * Verification dates are kept twice, as separate day, month and year ints and as Date columns, and
 * nothing in the class keeps the two in step.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

/**
 * The table name is fixed here, so renaming the class does not change the stored table.
 */
@DatabaseTable(tableName="Auto")
public class Auto {

	/**
	 * Nullable, so a vehicle can be saved before it has a value here; the full constructor leaves
	 * it null.
	 */
	@DatabaseField(columnName = "server_id", canBeNull = true)
	private String server_id;
	
	/**
	 * Assigned by the database on create; the field stays 0 until then, and there is no setter, so
	 * the only value it takes is the one ORMLite writes back.
	 */
	@DatabaseField(generatedId = true, columnName = "ID")
	private int id;

	/**
	 * Declared NOT NULL, so creating a row with a null alias fails in the database; the same holds
	 * for placa and ruta_foto.
	 */
	@DatabaseField(canBeNull = false, columnName = "alias")
	private String alias;
	
	@DatabaseField(canBeNull = false, columnName = "placa")
	private String placa;
	
	/**
	 * Primitive int and boolean columns can never hold null, so for them canBeNull only adds NOT
	 * NULL to the schema; an unset value is stored as 0 or false.
	 */
	@DatabaseField(canBeNull = false, columnName = "modelo")
	private int modelo;

	@DatabaseField(canBeNull = false, columnName = "holograma")
	private int holograma;
	
	@DatabaseField(canBeNull = false, columnName = "ruta_foto")
	private String ruta_foto;
	
	@DatabaseField(canBeNull = false, columnName = "exento_hoy_no_circula")
	private boolean exento_hoy_no_circula;

	/**
	 * Last verification as separate day, month and year numbers; the Date columns below are set
	 * through their own setters and are not derived from these ints.
	 */
	@DatabaseField(canBeNull = false, columnName = "ult_verif_dia")
	private int ult_verif_dia;
	
	@DatabaseField(canBeNull = false, columnName = "ult_verif_mes")
	private int ult_verif_mes;
	
	@DatabaseField(canBeNull = false, columnName = "ult_verif_anio")
	private int ult_verif_anio;
	
	/**
	 * The next verification has a month and year only, with no day.
	 */
	@DatabaseField(canBeNull = false, columnName = "prox_verif_mes")
	private int prox_verif_mes;
	
	@DatabaseField(canBeNull = false, columnName = "prox_verif_anio")
	private int prox_verif_anio;
	
	@DatabaseField(canBeNull = false, columnName = "permanente")
	private boolean permanente;
	
	@DatabaseField(canBeNull = false, columnName = "vigencia_dia")
	private int vigencia_dia;
	
	@DatabaseField(canBeNull = false, columnName = "vigencia_mes")
	private int vigencia_mes;
	
	@DatabaseField(canBeNull = false, columnName = "vigencia_anio")
	private int vigencia_anio;
	
	/**
	 * Five alert flags, each read and written on its own; the class sets no rule on how many may
	 * be on at once.
	 */
	@DatabaseField(canBeNull = false, columnName = "alerta_ini_periodo")
	private boolean alerta_ini_periodo;
	
	@DatabaseField(canBeNull = false, columnName = "alerta_mit_periodo")
	private boolean alerta_mit_periodo;
	
	@DatabaseField(canBeNull = false, columnName = "alerta_dos_semana")
	private boolean alerta_dos_semana;
	
	@DatabaseField(canBeNull = false, columnName = "alerta_una_semana")
	private boolean alerta_una_semana;
	
	@DatabaseField(canBeNull = false, columnName = "alerta_fin_periodo")
	private boolean alerta_fin_periodo;
	
	//Indica si el usuario modifico su proxima verificacion
	@DatabaseField(canBeNull = false, columnName = "modifico_prox_verif")
	private boolean modifico_prox_verif;
	
	/**
	 * Stored as the Seguro's id in the seguro column; with foreignAutoRefresh ORMLite runs an
	 * extra query on each read so the returned Seguro has all its fields, not only the id.
	 */
	@DatabaseField(canBeNull = true, columnName = "seguro", foreign = true, foreignAutoRefresh = true )
	private Seguro seguro;

    @DatabaseField(canBeNull = true, columnName = "marca")
    private String marca;

    @DatabaseField(canBeNull = true, columnName = "submarca")
    private String submarca;

    /**
     * Primitive double, so it never reads back as null even though the column allows it; an unset
     * value is 0.0.
     */
    @DatabaseField(columnName = "dias_para",canBeNull = true)
    private double dias_para;
	
	//Las verificaciones se guardan aqui
	@DatabaseField(canBeNull = true, columnName = "inicio_verificacion")
	private Date inicio_verificacion;
	@DatabaseField(canBeNull = true, columnName = "ultima_verificacion")
	private Date ultima_verificacion;
	@DatabaseField(canBeNull = true, columnName = "vigencia_tarjeta")
	private Date vigencia_tarjeta;
	@DatabaseField(canBeNull = true, columnName = "vencimiento_proximo")
	private Date vencimiento_proximo;
	
	/**
	 * All Date columns allow null and the full constructor sets none of them, so code reading them
	 * must handle null.
	 */
	@DatabaseField(canBeNull = true, columnName = "vigencia_verificacion")
	private Date vigencia_verificacion;
	
	/**
	 * ORMLite fills this from Infraccion rows whose foreign field refers to this Auto, so
	 * Infraccion needs such a field; the collection is set when the Auto is read through a DAO.
	 */
	@ForeignCollectionField
	private Collection<Infraccion> infracciones;
	
	/**
	 * Filled the same way from Tenencia rows.
	 */
	@ForeignCollectionField
	private Collection<Tenencia> tenencias;
	
	/**
	 * ORMLite needs a no-argument constructor to build an Auto for each row it reads.
	 */
	public Auto() {
		super();
	}
	
	//Nombres de las columnas de la tabla
	public static final String MARCA = "marca";
    public static final String SUBMARCA = "submarca";
    public static final String DIAS_PARA = "dias_para";
	
	/**
	 * Each constant must match the columnName in its annotation, since queries built with it name
	 * the column directly; a mismatch only fails when the query runs. The generated ID column has
	 * no constant here.
	 */
	public static final String SERVER_ID = "server_id";
	public static final String ALIAS = "alias";
	public static final String PLACA= "placa";
	public static final String MODELO= "modelo";
	public static final String HOLOGRAMA= "holograma";
	public static final String RUTA_FOTO= "ruta_foto";
	public static final String EXENTO_HOY_NO_CIRCULA= "exento_hoy_no_circula";
	public static final String ULT_VERIF_DIA= "ult_verif_dia";
	public static final String ULT_VERIF_MES= "ult_verif_mes";
	public static final String ULT_VERIF_ANIO= "ult_verif_anio";
	public static final String PROX_VERIF_MES= "prox_verif_mes";
	public static final String PROX_VERIF_ANIO= "prox_verif_anio";
	public static final String PERMANENTE= "permanente";
	public static final String VIGENCIA_DIA= "vigencia_dia";
	public static final String VIGENCIA_MES= "vigencia_mes";
	public static final String VIGENCIA_ANIO= "vigencia_anio";
	public static final String ALERTA_INICIO= "alerta_ini_periodo";
	public static final String ALERTA_MITAD= "alerta_mit_periodo";
	public static final String ALERTA_DOS_SEM= "alerta_dos_semana";
	public static final String ALERTA_UNA_SEM= "alerta_una_semana";
	public static final String ALERTA_FIN= "alerta_fin_periodo";
	public static final String MODIFICO_PROX_VERIF= "modifico_prox_verif";
	public static final String INICIO_VERIFICACION= "inicio_verificacion";
	public static final String ULTIMA_VERIFICACION= "ultima_verificacion";
	public static final String VIGENCIA_TARJETA= "vigencia_tarjeta";
	public static final String VENCIMIENTO_PROXIMO= "vencimiento_proximo";
	public static final String VIGENCIA_VERIFICACION= "vigencia_verificacion";

	//getters
	public int getID(){return this.id;}
	public String getAlias(){return this.alias;}
	public String getPlaca(){return this.placa;}
	public int getModelo(){return this.modelo;}
	public int getHolograma(){return this.holograma;}
	public String getRuta_Foto(){return this.ruta_foto;}
	public boolean getExento_Hoy_No_Circula(){return this.exento_hoy_no_circula;}
	public int getUlt_Verif_Dia(){return this.ult_verif_dia;}
	public int getUlt_Verif_Mes(){return this.ult_verif_mes;}
	public int getUlt_Verif_Anio(){return this.ult_verif_anio;}
	public int getProx_Verif_Mes(){return this.prox_verif_mes;}
	public int getProx_Verif_Anio(){return this.prox_verif_anio;}
	public boolean getPermanente(){return this.permanente;}
	public int getVigencia_Dia(){return this.vigencia_dia;}
	public int getVigencia_Mes(){return this.vigencia_mes;}
	public int getVigencia_Anio(){return this.vigencia_anio;}
	/**
	 * ORMLite reads and writes the fields directly, not through these methods, so the differing
	 * names of the Date getters and setters do not affect storage.
	 */
	public Date getVigencia_verificacion() {
		return this.vigencia_verificacion;
	}
	public Date getInicio_verificacion() {
		return this.inicio_verificacion;
	}
	public Date getUltima_verificacion() {
		return this.ultima_verificacion;
	}
	public Date getVigencia_tarjeta() {
		return this.vigencia_tarjeta;
	}
	public Date getVencimiento_proximo() {
		return this.vencimiento_proximo;
	}
	public boolean getAlerta_Ini_Periodo(){return this.alerta_ini_periodo;}
	public boolean getAlerta_Mit_Periodo(){return this.alerta_mit_periodo;}
	public boolean getAlerta_Dos_Semana(){return this.alerta_dos_semana;}
	public boolean getAlerta_Una_Semana(){return this.alerta_una_semana;}
	public boolean getAlerta_Fin_Periodo(){return this.alerta_fin_periodo;}
	public boolean getModifico_Prox_Verif(){return this.modifico_prox_verif;}
	/**
	 * Holds what ORMLite assigned when the row was read; an Auto built with new and not yet read
	 * has null here. With the default lazy setting, iterating it queries the linked rows.
	 */
	public Collection<Infraccion> getInfracciones(){return this.infracciones;}
	public Collection<Tenencia> getTenencias(){return this.tenencias;}
	
	//setters
	public void setAlias(String alias){this.alias = alias;}
	public void setPlaca(String placa){this.placa = placa;}
	public void setModelo(int modelo){this.modelo = modelo;}
	public void setHolograma(int holograma){this.holograma = holograma;}
	public void setRuta_Foto(String ruta_foto){this.ruta_foto = ruta_foto;}
	public void setExento_Hoy_No_Circula(boolean exento_hoy_no_circula){this.exento_hoy_no_circula = exento_hoy_no_circula;}
	public void setUlt_Verif_Dia(int ult_verif_dia){this.ult_verif_dia = ult_verif_dia;}
	public void setUlt_Verif_Mes(int ult_verif_mes){this.ult_verif_mes = ult_verif_mes;}
	public void setUlt_Verif_Anio(int ult_verif_anio){this.ult_verif_anio = ult_verif_anio;}
	public void setProx_Verif_Mes(int prox_verif_mes){this.prox_verif_mes = prox_verif_mes;}
	public void setProx_Verif_Anio(int prox_verif_anio){this.prox_verif_anio = prox_verif_anio;}
	public void setPermanente(boolean permanente){this.permanente = permanente;}
	public void setVigencia_Dia(int vigencia_dia){this.vigencia_dia = vigencia_dia;}
	public void setVigencia_Mes(int vigencia_mes){this.vigencia_mes = vigencia_mes;}
	public void setVigencia_Anio(int vigencia_anio){this.vigencia_anio = vigencia_anio;}
	
	public void setVigenciaVerificacion(Date vigencia_verificacion)
	{
		this.vigencia_verificacion = vigencia_verificacion;
	}
	
	public void setInicioVerificacion(Date inicio_verificacion)
	{
		this.inicio_verificacion = inicio_verificacion;
	}
	
	public void setUltimaVerificacion(Date ultima_verificacion)
	{
		this.ultima_verificacion = ultima_verificacion;
	}
	
	public void setVigenciaTarjeta(Date vigencia_tarjeta)
	{
		this.vigencia_tarjeta = vigencia_tarjeta;
	}
	
	public void setVencimientoProximo(Date vencimiento_proximo)
	{
		this.vencimiento_proximo = vencimiento_proximo;
	}
	
	public void setAlerta_Ini_Periodo(boolean alerta_ini_periodo){this.alerta_ini_periodo = alerta_ini_periodo;}
	public void setAlerta_Mit_Periodo(boolean alerta_mit_periodo){this.alerta_mit_periodo = alerta_mit_periodo;}
	public void setAlerta_Dos_Semana(boolean alerta_dos_semana){this.alerta_dos_semana = alerta_dos_semana;}
	public void setAlerta_Una_Semana(boolean alerta_una_semana){this.alerta_una_semana = alerta_una_semana;}
	public void setAlerta_Fin_Periodo(boolean alerta_fin_periodo){this.alerta_fin_periodo = alerta_fin_periodo;}
	public void setModifico_Prox_Verif(boolean modifico_prox_verif){this.modifico_prox_verif = modifico_prox_verif;}

    /**
     * Covers every NOT NULL column except the generated id; server_id, seguro, marca, submarca,
     * dias_para and all Date fields keep their defaults of null or 0.0.
     */
    public Auto(String alias, String placa, int modelo, int holograma, String ruta_foto, boolean exento_hoy_no_circula, int ult_verif_dia, int ult_verif_mes, int ult_verif_anio, int prox_verif_mes, int prox_verif_anio, boolean permanente, int vigencia_dia, int vigencia_mes, int vigencia_anio, boolean alerta_ini_periodo, boolean alerta_mit_periodo, boolean alerta_dos_semana, boolean alerta_una_semana, boolean alerta_fin_periodo, boolean modifico_prox_verif) {
        super();
        this.alias = alias;
        this.placa = placa;
        this.modelo = modelo;
        this.holograma = holograma;
        this.ruta_foto = ruta_foto;
        this.exento_hoy_no_circula = exento_hoy_no_circula;
        this.ult_verif_dia = ult_verif_dia;
        this.ult_verif_mes = ult_verif_mes;
        this.ult_verif_anio = ult_verif_anio;
        this.prox_verif_mes = prox_verif_mes;
        this.prox_verif_anio = prox_verif_anio;
        this.permanente = permanente;
        this.vigencia_dia = vigencia_dia;
        this.vigencia_mes = vigencia_mes;
        this.vigencia_anio = vigencia_anio;
        this.alerta_ini_periodo = alerta_ini_periodo;
        this.alerta_mit_periodo = alerta_mit_periodo;
        this.alerta_dos_semana = alerta_dos_semana;
        this.alerta_una_semana = alerta_una_semana;
        this.alerta_fin_periodo = alerta_fin_periodo;
        this.modifico_prox_verif = modifico_prox_verif;
    }

    public Seguro getSeguro()
	{
		return this.seguro;
	}
	
	/**
	 * Only the reference is kept; the Seguro needs its own id, from being created first, before
	 * this Auto is saved, since that id is what goes into the seguro column.
	 */
	public void setSeguro(Seguro seguro)
	{
		this.seguro = seguro;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

    public double getDias_para() {
        return dias_para;
    }

    public void setDias_para(double dias_para) {
        this.dias_para = dias_para;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getSubmarca() {
        return submarca;
    }

    public void setSubmarca(String submarca) {
        this.submarca = submarca;
    }
}
