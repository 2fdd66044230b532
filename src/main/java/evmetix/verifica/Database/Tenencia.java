package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One year of tenencia owed or recorded for an Auto; anio is stored as text.
 */
@DatabaseTable(tableName = "Tenencia")
public class Tenencia {
	// Nombre de las columnas en la tabla
	public static final String ANIO = "anio";
	
	// ID
	@DatabaseField(columnName = "ID", generatedId = true)
	private int id;

	// Año de tenencia
	@DatabaseField(columnName = ANIO, canBeNull = false)
	private String anio;
	
	// Auto al que pertenece
	@DatabaseField(columnName = "auto", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Auto auto;

	// Constuctor vacío de uso interno
	public Tenencia(){}

	/**
	 * Saving with an unsaved Auto creates that Auto first because of foreignAutoCreate.
	 */
	public Tenencia(String anio, Auto auto) {
		this.anio = anio;
		this.auto = auto;
	}

	public String getAnio(){
		return this.anio;
	}
	
	public Auto getAuto(){
		return this.auto;
	}

	public void setAnio(String anio){
		this.anio = anio;
	}

	public void setAuto(Auto auto){
		this.auto = auto;
	}
}
