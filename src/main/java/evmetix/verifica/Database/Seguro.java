/*
 * Maps a Seguro row, whose table the version 2 upgrade creates in the same step that adds a seguro
 * column to Auto. Every column is required: the two int fields and two flags default to 0 and
 * false when left unset, while null strings fail the insert. The constructor fills the fields
 * through the public setters, so anything a setter does also applies at construction.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Seguro")
public class Seguro {

	// Table column names
	public static final String BOUGHTINAPP = "boughtinapp";
	public static final String PAQUETE = "paquete";
	public static final String PLAZO = "plazo";
	public static final String POLIZA = "poliza";
	public static final String SEGUROACTIVO = "seguroactivo";
	public static final String TITULAR = "titular";
	public static final String VIGENCIA = "vigencia";
	public static final String ASEGURADORA = "aseguradora";

	// ID
	@DatabaseField(columnName = "ID", generatedId = true)
	private int id;

	// Seguro hecho por InApp?
	@DatabaseField(columnName = BOUGHTINAPP, canBeNull = false)
	private boolean boughtinapp;

	// Paquete adquirido
	@DatabaseField(columnName = PAQUETE, canBeNull = false)
	private int paquete;

	// Plazo de vigencia del seguro
	@DatabaseField(columnName = PLAZO, canBeNull = false)
	private int plazo;

	// Número de poliza
	@DatabaseField(columnName = POLIZA, canBeNull = false)
	private String poliza;

	// Seguro status
	@DatabaseField(columnName = SEGUROACTIVO, canBeNull = false)
	private boolean seguroactivo;

	// Titular de la poliza
	@DatabaseField(columnName = TITULAR, canBeNull = false)
	private String titular;

	// Vigencia del seguro
	@DatabaseField(columnName = VIGENCIA, canBeNull = false)
	private String vigencia;

	// Aseguradora
	@DatabaseField(columnName = ASEGURADORA, canBeNull = false)
	private String aseguradora;

	// Constuctor vacío de uso interno
	public Seguro(){}

	/**
	 * The id is not a parameter; it stays 0 until ORMLite's create assigns the generated value.
	 */
	public Seguro(boolean boughtinapp, int paquete, int plazo, String poliza, boolean seguroactivo, String titular,
				  String vigencia, String aseguradora) {
		this.setBoughtinapp(boughtinapp);
		this.setPaquete(paquete);
		this.setPlazo(plazo);
		this.setPoliza(poliza);
		this.setSeguroactivo(seguroactivo);
		this.setTitular(titular);
		this.setVigencia(vigencia);
		this.setAseguradora(aseguradora);
	}

	/**
	 * Returns 0 for an instance not yet created in the database, and the generated id afterwards,
	 * since ORMLite writes it back into this field.
	 */
	public int getId() {
		return id;
	}

	public boolean isBoughtinapp() {
		return boughtinapp;
	}

	public void setBoughtinapp(boolean boughtinapp) {
		this.boughtinapp = boughtinapp;
	}

	public int getPaquete() {
		return paquete;
	}

	public void setPaquete(int paquete) {
		this.paquete = paquete;
	}

	public int getPlazo() {
		return plazo;
	}

	public void setPlazo(int plazo) {
		this.plazo = plazo;
	}

	public String getPoliza() {
		return poliza;
	}

	public void setPoliza(String poliza) {
		this.poliza = poliza;
	}

	public boolean isSeguroactivo() {
		return seguroactivo;
	}

	public void setSeguroactivo(boolean seguroactivo) {
		this.seguroactivo = seguroactivo;
	}

	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	/**
	 * Kept as free text rather than a date, so the column holds whatever string the caller
	 * supplies, with no format check.
	 */
	public String getVigencia() {
		return vigencia;
	}

	public void setVigencia(String vigencia) {
		this.vigencia = vigencia;
	}

	public String getAseguradora() {
		return aseguradora;
	}

	public void setAseguradora(String aseguradora) {
		this.aseguradora = aseguradora;
	}

}
