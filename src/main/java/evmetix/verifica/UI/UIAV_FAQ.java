/*
 * Builds a frequently-asked-questions screen entirely in code, with no layout file: a vertical
 * container on the app background colour holds one row per question. getRenglon assembles each row
 * from the question text, a stretching spacer from getSeparador and an arrow icon from
 * getCustomFlecha. The rows use the Roboto typeface loaded in onCreate, so the font must be loaded
 * before any row is built. The action bar gets a title and an up arrow on each resume, and the
 * arrow closes the screen.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import evmetix.verifica.Util.Screen;

public class UIAV_FAQ extends AppCompatActivity {

    private LinearLayout llFrame;
    private Context context;
    private Typeface fontRegular;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Must be assigned before the getRenglon calls below, because every question label reads
        // this field.
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        llFrame = new LinearLayout(context);
        // Fills the whole window; setContentView below makes this container the activity's root
        // view.
        llFrame.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llFrame.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        llFrame.setOrientation(LinearLayout.VERTICAL);
        llFrame.addView(getRenglon("¿Por qué sólo funciona hoy?"));
        llFrame.addView(getRenglon("¿Por qué no me dieron descuento?"));
        llFrame.addView(getRenglon("Mi coche fue rechazado"));
        setContentView(llFrame);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Preguntas Frecuentes");
    }

    private LinearLayout getRenglon(String pregunta){
        LinearLayout renglon = new LinearLayout(context);
        renglon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        renglon.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this left inset is 16 px whatever the screen density,
        // unlike the row height, which is converted from dp.
        renglon.setPadding(16, 0, 0, 0);
        LinearLayout mFrame = new LinearLayout(context);
        // The row height is 48 dp, turned into pixels for the current screen by
        // Screen.convertDpToPixel.
        mFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
        mFrame.setOrientation(LinearLayout.HORIZONTAL);
        // Keeps the label and arrow vertically centred within the fixed-height row.
        mFrame.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
        TextView tvPregunta = new TextView(context);
        tvPregunta.setText(pregunta);
        tvPregunta.setTypeface(fontRegular);
        // Scale-independent pixels, so the label follows the user's font-size setting.
        tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvPregunta.setTextColor(Color.WHITE);
        tvPregunta.setText(pregunta);
        mFrame.addView(tvPregunta);
        // Child order matters: the text comes first, then the spacer that absorbs the free width,
        // so the arrow ends up at the right edge of the row.
        mFrame.addView(getSeparador());
        mFrame.addView(getCustomFlecha());
        mFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        renglon.addView(mFrame);
        return renglon;
    }

    private ImageView getCustomFlecha() {
        ImageView ivFlecha = new ImageView(context);
        // Keeps the drawable's own width and stretches to the row's height.
        ivFlecha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ivFlecha.setImageResource(R.drawable.ic_detalle);
        return ivFlecha;
    }

    private View getSeparador(){
        View vSeparador = new View(context);
        // A zero width with weight 1 makes this view take all the width left after the text and
        // arrow are measured.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        vSeparador.setLayoutParams(params);
        return vSeparador;
    }
}
