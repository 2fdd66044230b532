/*
 * Maps one row of the Infraccion table to a plain object that ORMLite reads and writes through its
 * annotated fields. Every column except short_fundamento must be non-null, and each row points to
 * its owning Auto through a foreign key column named auto. The public column-name constants are
 * the same strings the annotations use, so queries can name columns without repeating literals.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Infraccion")
public class Infraccion {

	// Table column names
	public static final String FOLIO = "folio";
	public static final String FECHA = "fecha";
	public static final String PAGADA = "pagada";
	public static final String MOTIVO = "motivo";
	public static final String FUNDAMENTO = "fundamento";
	public static final String SANCION = "sancion";
	/**
	 * Nullable because the version 3 upgrade adds this column to existing tables, which leaves
	 * older rows empty.
	 */
	public static final String SHORT_FUNDAMENTO = "short_fundamento";

	// ID
	@DatabaseField(columnName = "ID", generatedId = true)
	private int id;

	// Folio de la infracción
	@DatabaseField(columnName = FOLIO, canBeNull = false)
	private String folio;

	// Fecha de la infracción
	@DatabaseField(columnName = FECHA, canBeNull = false)
	private String fecha;
	
	// Pagada?
	@DatabaseField(columnName = PAGADA, canBeNull = false)
	private boolean pagada;

	// Motivo de la infracción
	@DatabaseField(columnName = MOTIVO, canBeNull = false)
	private String motivo;
	
	// Fundamento de la infracción
	@DatabaseField(columnName = FUNDAMENTO, canBeNull = false)
	private String fundamento;
	
	// Sanción estipulada
	@DatabaseField(columnName = SANCION, canBeNull = false)
	private String sancion;

	// Version abreviada del fundamento
	@DatabaseField(columnName = SHORT_FUNDAMENTO, canBeNull = true)
	private String short_fundamento;

	// Auto al que pertenece
	@DatabaseField(columnName = "auto", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Auto auto;

	// Constuctor vacío de uso interno
	public Infraccion(){}

	/**
	 * Leaves id at zero so the database assigns the generated id on first create; shortFundamento
	 * may be null.
	 */
	public Infraccion(String folio, String fecha, boolean pagada, String motivo, String fundamento, String sancion, String shortFundamento, Auto auto) {
		this.folio = folio;
		this.fecha = fecha;
		this.pagada = pagada;
		this.motivo = motivo;
		this.fundamento = fundamento;
		this.sancion = sancion;
		this.short_fundamento = shortFundamento;
		// Because the foreign field sets foreignAutoCreate, creating this row also inserts an Auto
		// that has no id yet, and foreignAutoRefresh reloads the Auto's fields whenever an
		// Infraccion is queried.
		this.auto = auto;
	}

	public String getFolio(){
		return this.folio;
	}

	public String getFecha(){
		return this.fecha;
	}

	public boolean getPagada(){
		return this.pagada;
	}

	public String getMotivo(){
		return this.motivo;
	}

	public String getFundamento(){
		return this.fundamento;
	}

	public String getSancion(){
		return this.sancion;
	}

	public String getShortFundamento(){ return this.short_fundamento; }

	public Auto getAuto(){
		return this.auto;
	}

	public void setFolio(String folio){
		this.folio = folio;
	}

	public void setFecha(String fecha){
		this.fecha = fecha;
	}

	public void setPagada(boolean pagada){
		this.pagada = pagada;
	}

	public void setMotivo(String motivo){
		this.motivo = motivo;
	}

	public void setFundamento(String fundamento){
		this.fundamento = fundamento;
	}

	public void setSancion(String sancion){
		this.sancion = sancion;
	}

	public void setShortFundamento(String short_fundamento){this.short_fundamento = short_fundamento;}

	public void setAuto(Auto auto){
		this.auto = auto;
	}

}
