/*
 * Entry activity that does first-launch work and then hands off to the vehicle list. onCreate
 * queries the Google Play install referrer, flags debuggable builds and calls showInterface.
 * showInterface runs one-time data migrations, requests a device token in the background if none
 * is stored, and then either starts UIAutos directly or shows a stack of onboarding dialogs. The
 * token request reports back through generateTokenCallback, which stores the token in the default
 * shared preferences or retries. Accepting the terms dialog records that onboarding is done and
 * starts the app; actualizadorInicialCallback finishes this activity when invoked.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import evmetix.verifica.Util.UIUtileria;

public class UIActivity extends Activity implements UIActivityInterface {

    /**
     * Default shared preferences, which hold the device token, the onboarding flag and the
     * migration flag. It is assigned in onCreate before showInterface reads it.
     */
    private SharedPreferences spToken;

    //Variables de la clase UIActivity
    private boolean didFinishOnboarding = false;
    private boolean debug = false;
    private Context context;
    private String deviceToken = null;

    private InstallReferrerClient referrerClient;

    private final UIActivity activity=this;

    /**
     * Counts retries of the device-token request. It is only ever incremented, so at most five
     * retries happen during this activity's lifetime.
     */
    private int attemptCount = 0;

    @Override
    public void actualizadorInicialCallback() {
        finish();
    }
    @Override
    public void generateTokenCallback(String token) {
        // A null token means the request failed. The first failure sets the count to 1 and
        // retries; once the count reaches 5, further failures stop requesting. A non-null token is
        // saved under deviceToken with the existeToken flag and also kept in the field.
        if (token != null) {
            spToken.edit().putString("deviceToken", token).commit();
            spToken.edit().putBoolean("existeToken", true).commit();
            deviceToken = token;
        } else {
            if (attemptCount<5) {
                attemptCount++;
                generateDevicetoken();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is built here and its connection is ended in onDestroy, which ties the
        // referrer lookup to this activity's lifetime.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // No details to read; the connection is ended in onDestroy.
                            break;
                        }
                        // Reached only when getInstallReferrer succeeded, because the catch above
                        // leaves the switch.
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                        referrerClient.endConnection();

                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        setContentView(R.layout.consulta);

        // Handles debugging features
        int flags = getApplicationInfo().flags;
        // Keeps only the debuggable bit, so flags is non-zero exactly when the application is
        // marked debuggable.
        flags &= ApplicationInfo.FLAG_DEBUGGABLE;
        if (flags != 0) {
            debug = true;
            Log.w("Verifica", "Corriendo en modo Debug");
        }

        spToken = PreferenceManager.getDefaultSharedPreferences(this);
        // Set before showInterface because the token task and the dialog handlers it starts read
        // this field.
        context = this;

        showInterface();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the referrer connection whatever the setup's result was.
        referrerClient.endConnection();
    }

    public void onStop() {
        super.onStop();
    }

    private void empezarAplicacion() {
        Intent intentAutos = new Intent(this, UIAutos.class);
        startActivity(intentAutos);
        // The updater task receives this activity, which implements UIActivityInterface, so it can
        // call back into it.
        new AtActualizadorInicial(this).execute();
    }

    private void showInterface() {
        // Onboarding counts as done only when the stored value is exactly "OK"; a missing key
        // reads as an empty string.
        didFinishOnboarding = (spToken.getString("showNewsFrstTime", "").equals("OK"));
        boolean migrado = spToken.getBoolean("makeMigrationsV3", false);
        deviceToken = spToken.getString("deviceToken", null);

        // Make sure all migrations are made
        if (!migrado) {
            // The flag is written only after makeMigrations returns, so if it throws, the
            // migrations run again on the next launch.
            AutoConvenience.makeMigrations(this);
            spToken.edit().putBoolean("makeMigrationsV3", true).commit();
        }

        if (deviceToken == null) {
            generateDevicetoken();
        }

        if (!didFinishOnboarding) {
            // Each show() places its dialog above the earlier ones, so they are created in
            // reverse. The user first sees the "Inicial" dialog, then the three "Intermedio" ones,
            // and finally the "Final" terms dialog.
            mostrarDialog("Condiciones", "El uso de esta aplicación está sujeto a nuestros", "Aceptar", "", "Final");
            mostrarDialog("Servicios", "Consulta la sección Servicios donde podrás encontrar grandes beneficios, como verificación a domicilio", "Siguiente", "", "Intermedio");
            mostrarDialog("Ubicación", "Tu ubicación se puede usar para buscar verificentros cercanos", "Siguiente", "", "Intermedio");
            mostrarDialog("Notificaciones", "Verifica utiliza notificaciones push para alertarte sobre fechas de Verificación, Hoy No Circula y otros", "Siguiente", "", "Intermedio");
            mostrarDialog("Estamos procesando tu información", "Mientras esperas, checa las nuevas funcionalidades de Verifica", "Siguiente", "", "Inicial");
        } else {
            empezarAplicacion();
        }
    }

    private void generateDevicetoken() {
        // Runs off the main thread and only when a connection is available, so an offline start
        // neither requests a token nor counts a retry. This activity is passed along so the result
        // can return through generateTokenCallback.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (UIUtileria.getConexionDisponible(context)){
                    UIUtileria.getDeviceToken(context, getResources().getString(R.string.webRaizReal) + "verifica/v1/clients/", activity);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Picks the dialog style, and with it the slide animation, from the dialog type; any other
     * type leaves the result null.
     */
    private Dialog tipoDialogo(String tipoDialogo){
        Dialog dialogo = null;
        if (tipoDialogo == "Inicial"){
            dialogo = new Dialog(UIActivity.this, R.style.DialogSlideAnimInicial);
        } else if (tipoDialogo == "Intermedio"){
            dialogo = new Dialog(UIActivity.this, R.style.DialogSlideAnimIntermedio);
        } else if (tipoDialogo == "Final"){
            dialogo= new Dialog(UIActivity.this, R.style.DialogSlideAnimFinal);
        }
        return dialogo;
    }

    private void mostrarDialog(String title, String body, String button, String openBrowser, final String tipoDialogo) {
        // Any exception while building or showing the dialog is caught here, including one from a
        // null dialog for an unknown type, and then no dialog appears.
        try {
            final Dialog dialogo = tipoDialogo(tipoDialogo);

            dialogo.setContentView(R.layout.dialogo_noticias);
            TextView tvTitle = (TextView) dialogo.findViewById(R.id.title_notas);
            TextView tvBody = (TextView) dialogo.findViewById(R.id.body_notas);
            TextView tvButton = (TextView) dialogo.findViewById(R.id.button_notas);

            tvTitle.setText(title);
            tvBody.setText(body);
            tvButton.setText(button);
            tvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A non-empty openBrowser opens that address in UINavegador instead of
                        // continuing the onboarding; every call in showInterface passes an empty
                        // string.
                        if (openBrowser != "") {
                            Intent browser = new Intent(context, UINavegador.class);
                            browser.putExtra("URL_Noticias", openBrowser);
                            startActivity(browser);
                            dialogo.dismiss();
                            overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
                        } else {
                            dialogo.dismiss();
                            if (tipoDialogo == "Final") {
                                // Stored before starting the app so that the next launch goes
                                // straight to empezarAplicacion.
                                spToken.edit().putString("showNewsFrstTime", "OK").commit();
                                empezarAplicacion();
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }
            });

            if (tipoDialogo == "Final"){
                TextView tvTerminos = (TextView) dialogo.findViewById(R.id.TerminosCondiciones);
                tvTerminos.setText("Términos de Uso y Política de Privacidad");
                tvTerminos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browser = new Intent(context, UINavegador.class);
                        browser.putExtra("URL_Noticias", "http://verifica.example/privacidad/");
                        startActivity(browser);
                        overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
                    }
                });

                dialogo.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on the terms dialog sends the user to the home screen once (on
                        // release); consuming the key keeps the dialog for the user's return.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                        }
                        // Back is consumed on both press and release, so Back never closes this
                        // dialog; other keys pass through.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }

            dialogo.show();

        } catch (Exception e) {
        }
    }

}
