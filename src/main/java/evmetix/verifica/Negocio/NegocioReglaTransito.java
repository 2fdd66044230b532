/*
 * Stores and looks up traffic rules, keyed by article and fraction, in the local database through
 * the ORMLite helper. The query method filters on both keys and returns the first match. The
 * update method empties the rule table and then inserts the given list, so after a successful run
 * the table holds exactly the valid entries of that list.
 */
package evmetix.verifica.Negocio;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.ReglaTransito;
import evmetix.verifica.Diccionario.DicReglaTransito;

public class NegocioReglaTransito {

	/**
	 * Returns the first row whose articulo and fraccion both equal the arguments. It returns null
	 * when nothing matches or when the query throws SQLException, whose stack trace is printed.
	 */
	public static ReglaTransito consultarReglaTransito(Context context, String articulo, String fraccion){
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		RuntimeExceptionDao<ReglaTransito, Integer> reglaTransitoDao = helper.getReglaTransitoRuntimeDao();
		QueryBuilder<ReglaTransito, Integer> qb = reglaTransitoDao.queryBuilder();
		List<ReglaTransito> list = null;
		Where<ReglaTransito, Integer> where = qb.where();
		ReglaTransito regla = null;
		// The and() between the two eq calls joins them, so a row must match both columns.
		try { 
			where.eq("articulo", articulo);
			where.and();
			where.eq("fraccion", fraccion);
			list = qb.query();
			if(!list.isEmpty()){
				regla = list.get(0);
			}
		} catch (SQLException e) { 
			e.printStackTrace();
		}
		return regla;
	}
	
	/**
	 * Order matters: every stored rule is deleted before the inserts. If the delete fails, the
	 * error is only printed and the inserts still run on top of the old rows.
	 */
	public static void actualizarReglaTransito(Context context, ArrayList<DicReglaTransito> listaReglaTransito){
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		RuntimeExceptionDao<ReglaTransito, Integer> reglaTransitoDao = helper.getReglaTransitoRuntimeDao();
		try {
			reglaTransitoDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} // clean table
		
		for(DicReglaTransito regla : listaReglaTransito){
			String articulo = regla.articulo;
			String descripcion = regla.descripcion;
			String fraccion = regla.fraccion;
			// An entry with a null articulo, descripcion or fraccion is skipped without notice.
			if(articulo != null && descripcion != null && fraccion != null) //es inputs cumplen con el enunciado
				reglaTransitoDao.create(new ReglaTransito(articulo, fraccion, descripcion));
		}
	}
}
