/*
 * Holds the traffic rule table's name and column names and creates or drops the table.
 */
package evmetix.verifica.datos;

import android.database.sqlite.SQLiteDatabase;

public class DatosTablaReglaTransito {
	// Nombre de la tabla y columnas
	public static final String NOM_TABLA_REGLATRANSITO = "tbl_regla_transito";
	public static final String NOM_COL_ARTICULO = "articulo";
	public static final String NOM_COL_FRACCION = "fraccion";
	public static final String NOM_COL_DESCRIPCION = "descripcion";
	
	/**
	 * No unique constraint covers articulo and fraccion. Inserting the same pair twice gives two
	 * rows, so a lookup by both, as in DatosReglaTransito.consultarDescripcion, can return more
	 * than one.
	 */
	public static void crearTabla(SQLiteDatabase baseDatos) {
		
		StringBuilder Query = new StringBuilder(200);
		Query.append(" CREATE TABLE ").append(NOM_TABLA_REGLATRANSITO).append(" ( ")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(NOM_COL_ARTICULO).append(" varchar(5), ")
			.append(NOM_COL_FRACCION).append(" varchar(5), ")
			.append(NOM_COL_DESCRIPCION).append(" varchar(100) ); ");

		baseDatos.execSQL(Query.toString());
	}
	
	public static void borrarTabla(// elimina la tabla si existe
			SQLiteDatabase baseDatos
	){
		baseDatos.execSQL(
				new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(NOM_TABLA_REGLATRANSITO)
				.toString()
		);
	}
}
