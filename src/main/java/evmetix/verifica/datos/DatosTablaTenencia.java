/*
 * Holds the table of owed years (anioAdeudo) for each car and creates or drops it; DatosTenencia
 * filters this table by idCarro.
 */
package evmetix.verifica.datos;

import android.database.sqlite.SQLiteDatabase;

public class DatosTablaTenencia {
	// Nombre de la tabla y columnas
	public static final String NOM_TABLA_TENENCIA = "tbl_tenencia";
	public static final String NOM_COL_ANIO = "anioAdeudo";
	public static final String NOM_COL_ID_CARRO = "idCarro";
	
	/**
	 * A car may have any number of rows, and nothing stops the same year from appearing twice. The
	 * year is stored as text, not int. idCarro is a foreign key to tbl_carro(_id), and SQLite
	 * checks it only while foreign key enforcement is on.
	 */
	public static void crearTabla(SQLiteDatabase baseDatos) {
		
		StringBuilder Query = new StringBuilder(200);
		Query.append(" CREATE TABLE ").append(NOM_TABLA_TENENCIA).append(" ( ")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(DatosTablaTenencia.NOM_COL_ANIO).append(" varchar(6), ")
				.append(DatosTablaTenencia.NOM_COL_ID_CARRO).append(" int, ")
				.append("FOREIGN KEY( ").append(DatosTablaTenencia.NOM_COL_ID_CARRO).append(" ) REFERENCES ")
					.append(DatosTablaCarro.NOM_TABLA_CARRO).append("(").append("_id").append("));");

		baseDatos.execSQL(Query.toString());
	}
	
	public static void borrarTabla(// elimina la tabla si existe
			SQLiteDatabase baseDatos
	){
		baseDatos.execSQL(
				new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(NOM_TABLA_TENENCIA)
				.toString()
		);
	}
}
