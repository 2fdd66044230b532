package evmetix.verifica.Negocio;

import android.content.Context;
import android.database.Cursor;

import evmetix.verifica.datos.DatosCarro;

/**
 * Inherits only the static date rules of NegocioAuto.
 */
public class NegocioConsultaAuto extends NegocioAuto{

	/**
	 * Devuelve toda la información de un vehículo con id.
	 * @param context
	 * @return Devuelve toda la información de un vehículo con id.
	 */
	public static Cursor consultarCarroAvanzado(Context context){
		// A new DatosCarro is built on every call, and the caller owns the returned Cursor.
		return (new DatosCarro(context)).consultarCarroAvanzado();
	}
	
}
