/*
 * Opens the app's SQLite database through ORMLite, creating the six entity tables on a fresh
 * install and migrating older schemas block by block on upgrade. Callers get per-entity DAOs from
 * fields that are filled on first use: checked ones that throw SQLException, or runtime variants
 * that wrap it. The upgrade path uses the Auto and Infraccion getters to run raw ALTER TABLE
 * statements. Closing the helper releases the connection and drops the cached runtime DAOs.
 */
package evmetix.verifica.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import evmetix.verifica.UI.R;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// My database name
	private static final String DATABASE_NAME = "verifica2.db";
	// My database version
	private static final int DATABASE_VERSION = 4;

	/**
	 * Caches the connection source taken from the superclass; onCreate and onUpgrade use their
	 * parameter of the same name instead.
	 */
	private ConnectionSource connectionSource = null;

	// My DAO object
	private Dao<Auto, Integer> autoDao;
	private Dao<Infraccion, Integer> infraccionDao;
	private Dao<Tenencia, Integer> tenenciaDao;
	private Dao<ReglaTransito, Integer> reglaTransitoDao;
	private Dao<Seguro, Integer> seguroDao;
	private Dao<NewsItem, Integer> newsDao;

	// It's a runtime DAO object
	private RuntimeExceptionDao<Auto, Integer> autoRuntimeDao;
	private RuntimeExceptionDao<Infraccion, Integer> infraccionRuntimeDao;
	private RuntimeExceptionDao<Tenencia, Integer> tenenciaRuntimeDao;
	private RuntimeExceptionDao<ReglaTransito, Integer> reglaTransitoRuntimeDao;
	private RuntimeExceptionDao<Seguro, Integer> seguroRuntimeDao;
	private RuntimeExceptionDao<NewsItem, Integer> newsRuntimeDao;

	public DatabaseHelper(Context context) {
		// The null argument selects the default cursor factory, and the raw resource supplies
		// ORMLite's precomputed table configuration.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public ConnectionSource getConnectionSource()
	{
		if (connectionSource == null)
		{
			connectionSource = super.getConnectionSource();
		}
		return connectionSource;
	}

	@Override
	public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource)
	{
		try
		{
			// Runs only when no database exists yet, so every table is created here from its
			// current entity class, including tables that older installs get through onUpgrade.
			TableUtils.createTable(connectionSource, Auto.class);
			TableUtils.createTable(connectionSource, Infraccion.class);
			TableUtils.createTable(connectionSource, Tenencia.class);
			TableUtils.createTable(connectionSource,
					ReglaTransito.class);
			TableUtils.createTable(connectionSource, Seguro.class);
			TableUtils.createTable(connectionSource, NewsItem.class);
		}
		catch (final SQLException e)
		{
			// Any failure aborts creation: the exception is logged and rethrown unchecked, since
			// onCreate cannot throw SQLException.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onUpgrade(final SQLiteDatabase database,
			final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion)
	{
		// Each step runs in turn so older databases receive every later migration
		if (oldVersion < 2)
		{
			try
			{
				// Example: a database at version 1 runs this block, then the version 3 block and
				// the version 4 block, while one at version 3 runs only the last.
				TableUtils.createTable(connectionSource, Seguro.class);
				Dao<Auto, Integer> daoAuto = getAutoDao();
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN seguro SEGURO;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN server_id STRING;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN dias_para DOUBLE;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN marca STRING;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN submarca STRING;");
			} catch (final SQLException e)
			{
				Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
				// Rethrowing aborts the upgrade, so the version 3 and 4 blocks do not run after a
				// failure here.
				throw new RuntimeException(e);
			}
		}
		if (oldVersion < 3) {
			try
			{
				Dao<Auto, Integer> daoAuto = getAutoDao();
				// Version 3 adds five date columns to Auto and the optional short_fundamento
				// column to Infraccion, and SQLite fills each new column with null in existing
				// rows.
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN vigencia_verificacion DATE;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN inicio_verificacion DATE;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN ultima_verificacion DATE;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN vigencia_tarjeta DATE;");
				daoAuto.executeRaw("ALTER TABLE `Auto` ADD COLUMN vencimiento_proximo DATE;");

				Dao<Infraccion, Integer> daoInfraccion = getInfraccionDao();
				daoInfraccion.executeRaw("ALTER TABLE `Infraccion` ADD COLUMN short_fundamento STRING;");

			} catch (final SQLException e)
			{
				Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
				throw new RuntimeException(e);
			}
		}
		if (oldVersion < 4) {
			try
			{
				// Version 4 only adds the NewsItem table, and no existing table changes.
				TableUtils.createTable(connectionSource, NewsItem.class);
			} catch (final SQLException e)
			{
				Log.e(DatabaseHelper.class.getName(), "Can't add table", e);
				throw new RuntimeException(e);
			}
		}
	}

	public Dao<Auto, Integer> getAutoDao() throws SQLException
	{
		// Each checked getter builds its DAO once through getDao and then reuses it. An
		// SQLException from that first build reaches the caller and leaves the field null, so the
		// next call tries again.
		if (autoDao == null)
		{
			autoDao = getDao(Auto.class);
		}
		return autoDao;
	}
	public Dao<Infraccion, Integer> getInfraccionDao() throws SQLException
	{
		if (infraccionDao == null)
		{
			infraccionDao = getDao(Infraccion.class);
		}
		return infraccionDao;
	}
	public Dao<Tenencia, Integer> getTenenciaDao() throws SQLException
	{
		if (tenenciaDao == null)
		{
			tenenciaDao = getDao(Tenencia.class);
		}
		return tenenciaDao;
	}
	public Dao<ReglaTransito, Integer> getReglasTransitoDao() throws SQLException
	{
		if (reglaTransitoDao == null)
		{
			reglaTransitoDao = getDao(ReglaTransito.class);
		}
		return reglaTransitoDao;
	}
	public Dao<Seguro, Integer> getSeguroDao() throws SQLException
	{
		if (seguroDao == null)
		{
			seguroDao = getDao(Seguro.class);
		}
		return seguroDao;
	}
	public Dao<NewsItem, Integer> getNewsDao() throws SQLException
	{
		if (newsDao == null)
		{
			newsDao = getDao(NewsItem.class);
		}
		return newsDao;
	}

	public RuntimeExceptionDao<Auto, Integer> getAutoRuntimeDao()
	{
		// Runtime variants wrap the same DAOs but rethrow SQL errors as unchecked exceptions,
		// which suits callers that cannot declare SQLException.
		if (autoRuntimeDao == null)
		{
			autoRuntimeDao = getRuntimeExceptionDao(Auto.class);
		}

		return autoRuntimeDao;
	}
	public RuntimeExceptionDao<Infraccion, Integer> getInfraccionRuntimeDao()
	{
		if (infraccionRuntimeDao == null)
		{
			infraccionRuntimeDao = getRuntimeExceptionDao(Infraccion.class);
		}

		return infraccionRuntimeDao;
	}
	public RuntimeExceptionDao<Tenencia, Integer> getTenenciaRuntimeDao()
	{
		if (tenenciaRuntimeDao == null)
		{
			tenenciaRuntimeDao = getRuntimeExceptionDao(Tenencia.class);
		}

		return tenenciaRuntimeDao;
	}
	public RuntimeExceptionDao<ReglaTransito, Integer> getReglaTransitoRuntimeDao()
	{
		if (reglaTransitoRuntimeDao == null)
		{
			reglaTransitoRuntimeDao = getRuntimeExceptionDao(ReglaTransito.class);
		}

		return reglaTransitoRuntimeDao;
	}
	public RuntimeExceptionDao<Seguro, Integer> getSeguroRuntimeDao()
	{
		if (seguroRuntimeDao == null)
		{
			seguroRuntimeDao = getRuntimeExceptionDao(Seguro.class);
		}

		return seguroRuntimeDao;
	}
	public RuntimeExceptionDao<NewsItem, Integer> getNewsRuntimeDao()
	{
		if (newsRuntimeDao == null)
		{
			newsRuntimeDao = getRuntimeExceptionDao(NewsItem.class);
		}

		return newsRuntimeDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close()
	{
		// The superclass closes the connection first, and nulling the runtime DAO fields makes the
		// next runtime getter call request a new DAO.
		super.close();
		autoRuntimeDao = null;
		infraccionRuntimeDao = null;
		tenenciaRuntimeDao = null;
		reglaTransitoRuntimeDao = null;
		seguroRuntimeDao = null;
		newsRuntimeDao = null;
	}
}
