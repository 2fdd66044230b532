package evmetix.verifica.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the fines of one car from tbl_multa.
 */
public class DatosMulta {
	
	/**
	 * idCarro is not in this list, so the rows returned do not show which car they belong to.
	 */
	private static String[] 
	FROM_AVANZADO = { 
		"_id", 
		DatosTablaMulta.NOM_COL_FOLIO, 
		DatosTablaMulta.NOM_COL_FECHA_INFRACCION, 
		DatosTablaMulta.NOM_COL_PAGADA, 
		DatosTablaMulta.NOM_COL_MOTIVO, 
		DatosTablaMulta.NOM_COL_FUNDAMENTO, 
		DatosTablaMulta.NOM_COL_SANCION	
	};

	private DatosBase dbManejador;// Objeto para el manejo del helper de nuestra base de datos
	
	public DatosMulta(// Constructor
			Context context// se instancia desde una actividad por lo que debe tener un contexto de aplicacion
	){
		dbManejador = new DatosBase(context);
	}
	
	/**
	 * Returns an empty cursor when the car has no fines; the caller must close the cursor.
	 */
	public Cursor consultarTodasMultas(// consulta todas las multas de un carro
			int idCarro
	) {
		SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();		
		// The int id is placed inside quotes; SQLite compares it with the int column through type
		// affinity, so 5 matches '5'.
		String condicion = DatosTablaMulta.NOM_COL_ID_CARRO + " = '" + idCarro + "'";
		return dbReferencia.query(
			DatosTablaMulta.NOM_TABLA_MULTA,// Es el nombre de la tabla
			FROM_AVANZADO,							// Nombres de cada columna
			condicion,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
			null,// PARAMETROS para el WHERE
			null,// No se requieren agrupaciones, excluya las filas de los grupos
			null,
			null // OrderBy
		);
	}
}
