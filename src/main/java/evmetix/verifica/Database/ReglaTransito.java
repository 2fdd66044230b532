/*
 * Holds one ReglaTransito row with articulo, fraccion and descripcion text, all required, keyed by
 * a generated id. Unlike Infraccion and Tenencia, it has no foreign key to Auto, so these rows
 * stand on their own.
 */
package evmetix.verifica.Database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ReglaTransito")
public class ReglaTransito {

	// Table column names
	public static final String ARTICULO = "articulo";
	public static final String FRACCION = "fraccion";
	public static final String DESCRIPCION = "descripcion";

	// ID
	@DatabaseField(columnName = "ID", generatedId = true)
	private int id;

	// Articulo
	@DatabaseField(columnName = ARTICULO, canBeNull = false)
	private String articulo;
	
	// Fraccion
	@DatabaseField(columnName = FRACCION, canBeNull = false)
	private String fraccion;

	// Descripcion de la regla
	@DatabaseField(columnName = DESCRIPCION, canBeNull = false)
	private String descripcion;
	
	// Constuctor vacío de uso interno
	public ReglaTransito(){}

	/**
	 * Id stays zero until ORMLite inserts the row and the database assigns one. No argument is
	 * checked for null here, so a null only fails at insert.
	 */
	public ReglaTransito(String articulo, String fraccion, String descripcion) {
		this.articulo = articulo;
		this.fraccion = fraccion;
		this.descripcion = descripcion;
	}
	
	public String getArticulo(){
		return this.articulo;
	}
	
	public String getFraccion(){
		return this.fraccion;
	}
	
	public String getDescripcion(){
		return this.descripcion;
	}
	
	public void setArticulo(String articulo){
		this.articulo = articulo;
	}
	
	public void setFraccion(String fraccion){
		this.fraccion = fraccion;
	}
	
	public void setDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	
}
