package evmetix.verifica.datos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import evmetix.verifica.Diccionario.DicReglaTransito;

/**
 * Reads and writes the traffic rules kept in tbl_regla_transito.
 */
public class DatosReglaTransito {
	
	private static String[] 
			FROM = { 
				"_id", 
				DatosTablaReglaTransito.NOM_COL_ARTICULO, 
				DatosTablaReglaTransito.NOM_COL_FRACCION, 
				DatosTablaReglaTransito.NOM_COL_DESCRIPCION
			};

	private DatosBase dbManejador;// Objeto para el manejo del helper de nuestra base de datos
	
	public DatosReglaTransito(// Constructor
			Context context// se instancia desde una actividad por lo que debe tener un contexto de aplicacion
	){
		dbManejador = new DatosBase(context);
	}
	
	/**
	 * Adds one rule; insertOrThrow throws SQLException when the insert fails, instead of returning
	 * -1.
	 */
	public void insertarReglaTransito(//
			DicReglaTransito regla
	){
				SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();	
					dbReferencia.insertOrThrow(// insertOrThrow --->Si hay errores, devuelve excepción, da mensaje y impide entrada de datos
							DatosTablaReglaTransito.NOM_TABLA_REGLATRANSITO,// tbl_regla_transito
							null,// no se necesita si no hay ambiguedades/fks --->si la fila es vacía, agrega null
							agregarParametros(
								regla
							)// objeto que contiene los valores a insertar
					);
	}
	
	/**
	 * The loop runs without a transaction, so a failure partway keeps the rows already inserted;
	 * an empty list inserts nothing.
	 */
	public void insertarReglaTransito(//
		ArrayList<DicReglaTransito> listaReglaTransito
){
			SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();	
		for (DicReglaTransito regla : listaReglaTransito) {
			// Each insert commits on its own, so a large list is slow.
			dbReferencia.insertOrThrow(// insertOrThrow --->Si hay errores, devuelve excepción, da mensaje y impide entrada de datos
					DatosTablaReglaTransito.NOM_TABLA_REGLATRANSITO,
					null,
					agregarParametros(
						regla
					)// objeto que contiene los valores a insertar
			);
		}
	}
	
	/**
	 * Maps articulo, fraccion and descripcion to their columns; _id is left out so SQLite assigns
	 * it.
	 */
	private ContentValues agregarParametros(// regresa los valores de una regla de transito para insertarlos
			DicReglaTransito regla
	){
		ContentValues valores = new ContentValues();
		valores.put(
				DatosTablaReglaTransito.NOM_COL_ARTICULO,
				regla.articulo
		);
		valores.put(
				DatosTablaReglaTransito.NOM_COL_FRACCION,
				regla.fraccion
		);
		valores.put(
				DatosTablaReglaTransito.NOM_COL_DESCRIPCION,
				regla.descripcion
		);
		return valores;
	}
	
	/**
	 * Looks up a rule by article and fraction; a null value becomes the text "null" and so matches
	 * no row.
	 */
	public Cursor consultarDescripcion(//
			String articulo,
			String fraccion
	){
		SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();	
		// Both values are bound arguments; matching is exact text comparison, so "5" and "05" are
		// different.
		String condicion = DatosTablaReglaTransito.NOM_COL_ARTICULO + " = ? AND " + DatosTablaReglaTransito.NOM_COL_FRACCION
				+ " = ?";
		return dbReferencia.query(
				DatosTablaReglaTransito.NOM_TABLA_REGLATRANSITO,// Es el nombre de la tabla
				FROM,							// Nombres de cada columna
				condicion,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
				new String[]{ String.valueOf(articulo), String.valueOf(fraccion) },// PARAMETROS para el WHERE
				null,// No se requieren agrupaciones, excluya las filas de los grupos
				null,
				null // OrderBy
		);
	}
	
	/**
	 * Returns all rules in no defined order; the caller closes the cursor.
	 */
	public Cursor getTodasReglas(// consulta la lista completa
		
	){
		SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();	
		return dbReferencia.query(
				DatosTablaReglaTransito.NOM_TABLA_REGLATRANSITO,// Es el nombre de la tabla
				FROM,							// Nombres de cada columna
				null,// WHERE _id = 1 (si se limita)      // El clausula WHERE ---> se puede usar parametros. query(NOMBRE_TABLA, COLUMNAS, LIMITE, null, null, null, null, " $OFFSET, $MAX_ROWS"); -->limit = nro, offset = indice
				null,// PARAMETROS para el WHERE
				null,// No se requieren agrupaciones, excluya las filas de los grupos
				null,
				null // OrderBy
		);
	}
	
	/**
	 * A null WHERE deletes every row; the AUTOINCREMENT counter is not reset, so new ids keep
	 * going up.
	 */
	public void borrarReglaTransito(// -- se borran todas las reglas de transito
			
	){
		SQLiteDatabase dbReferencia = dbManejador.getWritableDatabase();// Se necesita permisos de escritura
		dbReferencia.delete(
				DatosTablaReglaTransito.NOM_TABLA_REGLATRANSITO,// Se indica la tabla donde se borraran los datos
				null,
				null// Array de argumentos para WHERE (si WHERE solo tiene un parametro debe ser de 1 elemento, y asi todos)
				);
	}
}
