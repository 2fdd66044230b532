package evmetix.verifica.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Queries on tbl_carro; every cursor returned here carries the columns in FROM_AVANZADO, in that
 * order.
 */
public class DatosCarro{
	// Array de nombres de columnas
	private static String[] 
	FROM_AVANZADO = { 
		"_id", 
		DatosTablaCarro.NOM_COL_ALIAS, 
		DatosTablaCarro.NOM_COL_PLACA, 
		DatosTablaCarro.NOM_COL_MODELO, 
		DatosTablaCarro.NOM_COL_HOLOGRAMA, 
		DatosTablaCarro.NOM_COL_ULT_VERIF_MES, 
		DatosTablaCarro.NOM_COL_ULT_VERIF_ANIO, 
		DatosTablaCarro.NOM_COL_PROX_VERIF_MES, 
		DatosTablaCarro.NOM_COL_PROX_VERIF_ANIO,
		DatosTablaCarro.NOM_COL_RUTA_FOTO,
		DatosTablaCarro.NOM_COL_ALERTA_INICIO,
		DatosTablaCarro.NOM_COL_ALERTA_MITAD,
		DatosTablaCarro.NOM_COL_ALERTA_FIN,
		DatosTablaCarro.NOM_COL_ALERTA_DOS_SEM,
		DatosTablaCarro.NOM_COL_ALERTA_UNA_SEM
	};
	
	private DatosBase dbManejador;// Objeto para manejo de la base de datos
	
	public DatosCarro(// Constructor
			Context context
	){
		dbManejador = new DatosBase(context);
	}
	
	/**
	 * Returns every car with no order guaranteed; the caller owns the cursor and must close it.
	 */
	public Cursor consultarCarroAvanzado(// consulta la lista completa de carros
			
	) {
		SQLiteDatabase dbReferencia = dbManejador.getReadableDatabase();		
		return dbReferencia.query(
				DatosTablaCarro.NOM_TABLA_CARRO,// Es el nombre de la tabla
				FROM_AVANZADO,							// Nombres de cada columna
				null,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
				null,// PARAMETROS para el WHERE
				null,// No se requieren agrupaciones, excluya las filas de los grupos
				null,
				null // OrderBy
		);
	}
	
	/**
	 * Overload that filters by plate; the plate is sent as a bound argument, so quotes in it are
	 * not read as SQL.
	 */
	public Cursor consultarCarroAvanzado(// consulta que regresa un carro usando su placa
			String placa
	) {
		SQLiteDatabase dbReferencia = dbManejador.getReadableDatabase();		
		// An exact, case-sensitive match; it may return zero rows or several rows, because placa
		// has no UNIQUE constraint.
		String condicion = DatosTablaCarro.NOM_COL_PLACA + " = ?";
		return dbReferencia.query(
			DatosTablaCarro.NOM_TABLA_CARRO,// Es el nombre de la tabla
			FROM_AVANZADO,							// Nombres de cada columna
			condicion,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
			new String[]{ String.valueOf(placa) },// PARAMETROS para el WHERE
			null,// No se requieren agrupaciones, excluya las filas de los grupos
			null,
			null // OrderBy
		);
	}
}
