package evmetix.verifica.V4.OneSignalTest;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;
import com.parse.Parse;

import evmetix.verifica.UI.R;

/**
 * Clase Application: guarda el contexto de la aplicación e inicia las librerías de push
 * (OneSignal, Parse) y de analítica (Flurry) con los valores de strings.xml.
 */
public class MiAplicacion extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // screens that build their views with the application context expect its dark default theme (targetSdk < 24)
        setTheme(android.R.style.Theme_DeviceDefault);
        // Kept in a static field so getAppContext works from code that has no Context.
        context = getApplicationContext();

        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.oneSignalAppId));

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parseAppId))
                .server(getString(R.string.webParseReal))
                .build());

        new FlurryAgent.Builder().build(this, getString(R.string.flurryApiKey));
        evmetix.verifica.Util.AlarmaNoCircula.programar(this);
    }

    /**
     * Returns null if called before onCreate has run, for example from a ContentProvider, which is
     * created before Application.onCreate.
     */
    public static Context getAppContext() {
        return context;
    }
}
