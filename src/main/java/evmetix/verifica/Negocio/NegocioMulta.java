package evmetix.verifica.Negocio;

import android.content.Context;
import android.database.Cursor;

import evmetix.verifica.datos.DatosCarro;
import evmetix.verifica.datos.DatosMulta;

public class NegocioMulta {

	/**
	 * Realiza la responsabilidad de obtener el cursor para realizar una consulta posterior
	 * @param context
	 * @param placa
	 */
	public static Cursor consultarTodasMultas(Context context, String placa){
		DatosMulta multa = new DatosMulta(context);
		DatosCarro carro = new DatosCarro(context);
		Cursor cursor = carro.consultarCarroAvanzado(placa);
		// Assumes the plate exists; an empty cursor makes getInt fail. Column 0 is taken as the
		// car id.
		cursor.moveToFirst();
		int idCarro = cursor.getInt(0);
		// The car cursor is closed here, but closing the returned fines cursor is left to the
		// caller.
		cursor.close();
		return multa.consultarTodasMultas(idCarro);
	}
}
