/*
 * Holds the fine table's name and column names and creates or drops the table; DatosMulta reads
 * the same constants to list a car's fines by idCarro.
 */
package evmetix.verifica.datos;

import android.database.sqlite.SQLiteDatabase;

public class DatosTablaMulta {
	// Nombre de la tabla y columnas
	public static final String NOM_TABLA_MULTA = "tbl_multa";
	public static final String NOM_COL_FOLIO = "folio";
	public static final String NOM_COL_FECHA_INFRACCION = "fechaInfraccion";
	public static final String NOM_COL_PAGADA = "pagada";
	public static final String NOM_COL_MOTIVO = "motivo";
	public static final String NOM_COL_FUNDAMENTO = "fundamento";
	public static final String NOM_COL_SANCION = "sancion";
	public static final String NOM_COL_ID_CARRO = "idCarro";
	
	/**
	 * Each fine points to a car through idCarro, declared as a foreign key to tbl_carro(_id);
	 * SQLite checks that reference only while foreign key enforcement is on for the connection.
	 * The infraction date is stored as text, and SQLite does not enforce varchar lengths. As with
	 * the car table, a plain CREATE TABLE fails if tbl_multa already exists.
	 */
	public static void crearTabla(SQLiteDatabase baseDatos) {
		
		StringBuilder Query = new StringBuilder(200);
		Query.append(" CREATE TABLE ").append(NOM_TABLA_MULTA).append(" ( ")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(DatosTablaMulta.NOM_COL_FOLIO).append(" varchar(15), ")
				.append(DatosTablaMulta.NOM_COL_FECHA_INFRACCION).append(" varchar(15), ")
				.append(DatosTablaMulta.NOM_COL_PAGADA).append(" bool, ")
				.append(DatosTablaMulta.NOM_COL_MOTIVO).append(" varchar(500), ")
				.append(DatosTablaMulta.NOM_COL_FUNDAMENTO).append(" varchar(100), ")
				.append(DatosTablaMulta.NOM_COL_SANCION).append(" varchar(100), ")
				.append(DatosTablaMulta.NOM_COL_ID_CARRO).append(" int, ")
				.append("FOREIGN KEY( ").append(DatosTablaMulta.NOM_COL_ID_CARRO).append(" ) REFERENCES ")
					.append(DatosTablaCarro.NOM_TABLA_CARRO).append("(").append("_id").append("));");

		baseDatos.execSQL(Query.toString());
	}
	
	public static void borrarTabla(// elimina la tabla si existe
			SQLiteDatabase baseDatos
	){
		baseDatos.execSQL(
				new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(NOM_TABLA_MULTA)
				.toString()
		);
	}
}
