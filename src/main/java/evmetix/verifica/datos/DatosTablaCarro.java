/*
 * Defines the car table's name and column names as shared constants and builds its schema.
 * crearTabla runs a CREATE TABLE statement and borrarTabla drops the table. DatosBase.onCreate
 * calls crearTabla, and DatosCarro reads these same constants to pick columns and filter by plate,
 * so renaming a constant changes both the schema and those queries.
 */
package evmetix.verifica.datos;

import android.database.sqlite.SQLiteDatabase;

public class DatosTablaCarro {
	// Nombre de la tabla y columnas
	public static final String NOM_TABLA_CARRO = "tbl_carro";
	public static final String NOM_COL_ALIAS = "alias";
	public static final String NOM_COL_PLACA = "placa";
	public static final String NOM_COL_MODELO = "modelo";
	public static final String NOM_COL_HOLOGRAMA = "holograma";
	public static final String NOM_COL_RUTA_FOTO = "ruta_foto";
	public static final String NOM_COL_ULT_VERIF_MES = "ult_verif_mes";
	public static final String NOM_COL_ULT_VERIF_ANIO = "ult_verif_anio";
	public static final String NOM_COL_PROX_VERIF_MES = "prox_verif_mes";
	public static final String NOM_COL_PROX_VERIF_ANIO = "prox_verif_anio";
	public static final String NOM_COL_ALERTA_INICIO = "alerta_ini_periodo";
	public static final String NOM_COL_ALERTA_MITAD = "alerta_mit_periodo";
	public static final String NOM_COL_ALERTA_FIN = "alerta_fin_periodo";
	public static final String NOM_COL_ALERTA_DOS_SEM = "alerta_dos_semana";
	public static final String NOM_COL_ALERTA_UNA_SEM = "alerta_una_semana";
	
	
	/**
	 * Runs a plain CREATE TABLE, so execSQL throws if tbl_carro already exists; call it only on a
	 * database that lacks the table, as onCreate does. Queries name their columns, so the column
	 * order here does not matter; here alerta_fin_periodo comes last, after the two week alerts.
	 */
	public static void crearTabla(SQLiteDatabase baseDatos) {
		StringBuilder Query = new StringBuilder(200);
		Query.append(" CREATE TABLE ").append(NOM_TABLA_CARRO).append(" ( ")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(DatosTablaCarro.NOM_COL_ALIAS).append(" varchar(10), ")
				.append(DatosTablaCarro.NOM_COL_PLACA).append(" varchar(10), ")
				.append(DatosTablaCarro.NOM_COL_MODELO).append(" varchar(20), ")
				.append(DatosTablaCarro.NOM_COL_HOLOGRAMA).append(" int, ")
				.append(DatosTablaCarro.NOM_COL_RUTA_FOTO).append(" varchar(500), ")
				.append(DatosTablaCarro.NOM_COL_ULT_VERIF_MES).append(" int, ")
				.append(DatosTablaCarro.NOM_COL_ULT_VERIF_ANIO).append(" int, ")
				.append(DatosTablaCarro.NOM_COL_PROX_VERIF_MES).append(" int, ")
				.append(DatosTablaCarro.NOM_COL_PROX_VERIF_ANIO).append(" int, ")
				.append(DatosTablaCarro.NOM_COL_ALERTA_INICIO).append(" bool, ")
				.append(DatosTablaCarro.NOM_COL_ALERTA_MITAD).append(" bool, ")
				.append(DatosTablaCarro.NOM_COL_ALERTA_DOS_SEM).append(" bool, ")
				.append(DatosTablaCarro.NOM_COL_ALERTA_UNA_SEM).append(" bool, ")
				.append(DatosTablaCarro.NOM_COL_ALERTA_FIN).append(" bool );");

		baseDatos.execSQL(Query.toString());
	}
	
	public static void borrarTabla(// elimina la tabla si existe
			SQLiteDatabase baseDatos
	){
		// Because of IF EXISTS this does nothing when the table is missing; when the table is
		// present it removes it with every stored car.
		baseDatos.execSQL(
				new StringBuilder()
				.append("DROP TABLE IF EXISTS ")
				.append(NOM_TABLA_CARRO)
				.toString()
		);
	}
}
