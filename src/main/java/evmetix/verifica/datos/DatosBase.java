package evmetix.verifica.datos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens or creates verifica.db and builds every table on first open; each data class below makes
 * its own instance of this helper.
 */
public class DatosBase extends SQLiteOpenHelper{
	
	private static final String NOM_BASE_DATOS = "verifica.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in the
	 * file, and that method changes nothing.
	 */
	private static final int VERSION_BASE_DATOS = 3;
	Context context;
	

	public DatosBase(// Constructor
			Context context) {
		super(context, NOM_BASE_DATOS, null, VERSION_BASE_DATOS);
		this.context = context;
	}

	@Override
	public void onCreate(// ejecuta codigo para crear toda la estructura de la base de datos
			SQLiteDatabase  	baseDatos
	){
		// Creates tbl_carro before tbl_multa and tbl_tenencia, whose foreign keys reference
		// tbl_carro(_id).
		DatosTablaCarro.crearTabla(baseDatos);
		DatosTablaMulta.crearTabla(baseDatos);
		DatosTablaTenencia.crearTabla(baseDatos);
		DatosTablaReglaTransito.crearTabla(baseDatos);
	}

	@Override
	public void onUpgrade(// Se utiliza para actualizar una versión de la base de datos a otra
			SQLiteDatabase baseDatos, int versionAnterior, int versionNueva
	){
	}
}
