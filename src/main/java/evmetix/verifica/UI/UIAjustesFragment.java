/*
 * Settings screen fragment that inflates the ui_ajustes layout, applies Roboto fonts and wires its
 * rows to actions. onCreate stores the host activity as context and loads the fonts and default
 * shared preferences that onCreateView and getInfoPhone later use. Tapping alerts opens
 * UIAlarmaHoyNoCircula, and reporting a problem opens a mail composer whose body ends with device
 * details from getInfoPhone. Rating opens the store listing, and the terms button opens the
 * privacy page in a custom tab. A Flurry session is opened in onStart and closed in onStop, and
 * onResume shows the support action bar after a short delay.
 */
package evmetix.verifica.UI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;

import evmetix.verifica.Util.ChromeTabs.CustomTabActivityHelper;
import evmetix.verifica.Util.ChromeTabs.WebviewFallback;
import evmetix.verifica.V4.settings.Sign;

public class UIAjustesFragment extends Fragment {

    private Context context;
    private Typeface fontRegular, fontBold;
    private SharedPreferences spToken;


    public UIAjustesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fonts and preferences below are built from this context, and onCreateView and
        // getInfoPhone read them, so this method must run first. The fragment lifecycle calls
        // onCreate before onCreateView.
        context = getActivity();
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        spToken = PreferenceManager.getDefaultSharedPreferences(context);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        View convertView = inflater.inflate(R.layout.ui_ajustes, null, false);
        final TextView tvVersion = (TextView) convertView.findViewById(R.id.tvVersion);
        // The same version text is also written into getInfoPhone, so a version change must update
        // both places.
        tvVersion.setText("Versi\u00f3n 3.7.4");
        // Establece los listeners
        setListener(convertView);

        Button btnTermsPrivacy = (Button) convertView.findViewById(R.id.btnTermsPrivacy);
        btnTermsPrivacy.setOnClickListener(oclPrivacyPolicy);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getResources();
        // Paired with onEndSession in onStop, so each visible period of the screen counts as one
        // analytics session.
        FlurryAgent.onStartSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Handler is tied to the main thread's looper, where onResume runs, so setActionBar
        // runs on the UI thread about 500 ms after resuming.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setActionBar();
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    private void setActionBar() {
        // By the time the delayed call runs, the fragment may be detached, and getActivity then
        // returns null.
        if (getActivity() != null) {
            // The cast requires the host activity to be an AppCompatActivity, or it throws
            // ClassCastException.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().show();
        }
    }

    /**
     * Besides attaching click listeners, this applies the bold font to section titles and the
     * regular font to row texts.
     */
    private void setListener(View convertView) {
        LinearLayout llAlertas = (LinearLayout) convertView.findViewById(R.id.llAlertas);
        llAlertas.setOnClickListener(oclAlertas);

        TextView titulo = (TextView) convertView.findViewById(R.id.tvTituloGeneral);
        titulo.setTypeface(fontBold);

        TextView alertas = (TextView) convertView.findViewById(R.id.tvAlertas);
        alertas.setTypeface(fontRegular);

        TextView detalleAlertas = (TextView) convertView.findViewById(R.id.tvDetalleAlertas);
        detalleAlertas.setTypeface(fontRegular);

        TextView tituloOtros = (TextView) convertView.findViewById(R.id.tvTituloOtros);
        tituloOtros.setTypeface(fontBold);

        TextView reportarProblema = (TextView) convertView.findViewById(R.id.tvReportarProblema);
        reportarProblema.setOnClickListener(oclReportarProblema);
        reportarProblema.setTypeface(fontRegular);

        TextView calificar = (TextView) convertView.findViewById(R.id.tvCalificar);
        calificar.setOnClickListener(oclCalificar);
        calificar.setTypeface(fontRegular);
    }

    // Alertas
    View.OnClickListener oclAlertas = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), UIAlarmaHoyNoCircula.class);
            startActivity(intent);
        }
    };

    // Reportar problema
    View.OnClickListener oclReportarProblema = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Both the MIME type and the recipient come from string resources, so either can be
            // changed without touching this code.
            emailIntent.setType(getString(R.string.parametroTipoEmailHtml));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.correoVerifica)});
            try {
                // getPackageInfo can throw NameNotFoundException. The catch then sends a subject
                // without the version name but keeps the same device-info body.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // The subject is built as the prefix resource, then the installed versionName,
                // then the suffix resource.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.correoTituloMantenimientoVerifica) + pInfo.versionName + getString(R.string.correoTituloMantenimientoVerifica2));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getInfoPhone());
            } catch (Exception e) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.correoTituloMantenimientoVerifica));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getInfoPhone());
            }
            startActivity(emailIntent);
        }
    };

    // Calificar
    View.OnClickListener oclCalificar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The market: scheme needs a store app to resolve it. Without one, the store's web
            // page opens instead.
            i.setData(Uri.parse("market://details?id=evmetix.verifica.UI"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                CustomTabActivityHelper.openCustomTab(getActivity(), new CustomTabsIntent.Builder().build(),
                        Uri.parse("https://play.google.com/store/apps/details?id=evmetix.verifica.UI"), new WebviewFallback());
            }
        }
    };

    // Registrarse
    View.OnClickListener oclRegistrarse = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the context captured in onCreate rather than the clicked view's.
            Intent intent = new Intent(context, Sign.class);
            startActivity(intent);
        }
    };


    /**
     * Builds the footer for problem reports. It is four blank lines, a dashed rule, then the
     * device token from the default preferences under "deviceToken" (empty if never stored), the
     * Android release, the model and the app version with its build code.
     */
    private String getInfoPhone() {
        String additional;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidSdk = Build.VERSION.RELEASE;
        // The check is case-sensitive. With manufacturer "Maker" and model "Maker Z1" only the
        // model is printed, as MAKER Z1, which avoids repeating the brand. With model "Z1" the
        // output is MAKER Z1 as well, built from both parts.
        if (model.startsWith(manufacturer)) {
            additional = System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + "----------------------------------"
                    + System.getProperty("line.separator") + "Token " + spToken.getString("deviceToken", "")
                    + System.getProperty("line.separator") + "Android " + androidSdk
                    + System.getProperty("line.separator") + "Modelo " + model.toUpperCase()
                    + System.getProperty("line.separator") + "App Version: 3.7.4 Build: " + Integer.toString(BuildConfig.VERSION_CODE) + System.getProperty("line.separator");
        } else {
            additional = System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + System.getProperty("line.separator") + "----------------------------------"
                    + System.getProperty("line.separator") + "Token " + spToken.getString("deviceToken", "")
                    + System.getProperty("line.separator") + "Android " + androidSdk
                    + System.getProperty("line.separator") + "Modelo " + manufacturer.toUpperCase() + " " + model.toUpperCase()
                    + System.getProperty("line.separator") + "App Version: 3.7.4 Build: " + Integer.toString(BuildConfig.VERSION_CODE) + System.getProperty("line.separator");
        }

        return additional;
    }

    /**
     * Opens the privacy policy in a custom tab that shows the page title and a share item, with a
     * toolbar colored from a resource. WebviewFallback is passed to the helper alongside the URL.
     */
    View.OnClickListener oclPrivacyPolicy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(getResources().getColor(R.color.background_noticias));
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabActivityHelper.openCustomTab(
                    getActivity(),
                    customTabsIntent,
                    Uri.parse("http://app-policy.example/privacidad"),
                    new WebviewFallback()
            );
        }
    };
}
