/*
 * Keeps a car's tenencia debts in the local database, one row per year owed, and reads them back.
 * saveTenencias takes the server's JSON response and inserts one row for each listed year, linked
 * to the given Auto. deleteTenencias removes the rows returned by that Auto's getTenencias.
 * consultarTenencia turns a plate into a car id and then returns a cursor over that car's rows.
 */
package evmetix.verifica.Negocio;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.datos.DatosCarro;
import evmetix.verifica.datos.DatosTenencia;

import org.json.JSONException;
import org.json.JSONObject;

public class NegocioTenencia {

	public static void deleteTenencias(Context context, Auto auto) {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		RuntimeExceptionDao<Tenencia, Integer> tenenciaDao = helper.getTenenciaRuntimeDao();
		tenenciaDao.delete(auto.getTenencias());
	}

	/**
	 * Expects the response to hold consulta.tenencias. If either object is missing, the
	 * JSONException is printed and nothing is stored.
	 */
	public static void saveTenencias(Context context, JSONObject response, Auto auto) {
		try {
			insertTenencias(context, response.getJSONObject("consulta").getJSONObject("tenencias"), auto);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are created only when tieneadeudos is 1. In that case adeudos is split on commas, so
	 * "2019,2020" creates two rows with ejercicio "2019" and "2020".
	 */
	private static void insertTenencias(Context context, JSONObject jsonObject, Auto auto) {
		try {
			DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			RuntimeExceptionDao<Tenencia, Integer> tenenciaDao = helper.getTenenciaRuntimeDao();
			boolean tieneAdeudos = jsonObject.getInt("tieneadeudos") == 1;
			if (tieneAdeudos) {
				String adeudos = jsonObject.getString("adeudos");
				for (String ejercicio : adeudos.split(",")) {
					tenenciaDao.create(new Tenencia(ejercicio, auto));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Realiza la responsabilidad de obtener el cursor para realizar una consulta posterior
	 * @param context
	 * @param placa
	 */
	public static Cursor consultarTenencia(Context context, String placa){
		DatosTenencia tenencia = new DatosTenencia(context);
		DatosCarro carro = new DatosCarro(context);
		// The car id is read from column 0 of the first row, so the plate must match a stored car.
		// This cursor is closed before the tenencia cursor is returned, and the caller owns the
		// returned cursor.
		Cursor cursor = carro.consultarCarroAvanzado(placa);
		cursor.moveToFirst();
		int idCarro = cursor.getInt(0);
		cursor.close();
		return tenencia.consultarTenencia(idCarro);
	}
	
	
	
}
