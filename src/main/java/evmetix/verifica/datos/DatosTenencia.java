package evmetix.verifica.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the tenencia rows of one car.
 */
public class DatosTenencia {
	
	private static String[] 
			FROM = { 
				"_id", 
				DatosTablaTenencia.NOM_COL_ANIO, 
				DatosTablaTenencia.NOM_COL_ID_CARRO
			};

	private DatosBase dbManejador;// Objeto para el manejo del helper de nuestra base de datos
	
	public DatosTenencia(// Constructor
			Context context// se instancia desde una actividad por lo que debe tener un contexto de aplicacion
	){
		dbManejador = new DatosBase(context);
	}
	
	/**
	 * Returns an empty cursor when the car has no pending years; the caller closes it.
	 */
	public Cursor consultarTenencia(//
			int idCarro
	){
		SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();	
		// The int is written straight into the SQL text; because it is an int, only digits and a
		// possible minus sign can appear.
		String condicion = DatosTablaTenencia.NOM_COL_ID_CARRO + " = " + idCarro;
		return dbReferencia.query(
				DatosTablaTenencia.NOM_TABLA_TENENCIA,// Es el nombre de la tabla
				FROM,							// Nombres de cada columna
				condicion,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
				null,// PARAMETROS para el WHERE
				null,// No se requieren agrupaciones, excluya las filas de los grupos
				null,
				null // OrderBy
		);
	}
}
