/*
 * Shows a static benefits screen from a layout and switches its text views to a Roboto font loaded
 * from assets. Tapping the last text opens the FAQ activity. onResume sets up the action bar with
 * an up arrow, and onOptionsItemSelected closes the screen when that arrow is pressed.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class UIAV_Beneficios extends AppCompatActivity{
	
	private Context context;
	private Typeface fontRegular;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // One Typeface object is created here and shared by every text view set below.
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        setContentView(R.layout.uibeneficios);
        // A single variable is reused for each view, so after these assignments text1 refers to
        // tvDudasBeneficios.
        TextView text1 = (TextView)this.findViewById(R.id.tvBeneficio1);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvTitBeneficios1);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvVinBeneficio1);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvVinBeneficio2);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvVinBeneficio3);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvTitBeneficios2);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvPasoBeneficios1);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvPasoBeneficios2);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvPasoBeneficios3);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvPasoBeneficios4);
        text1.setTypeface(fontRegular);
        text1 = (TextView)this.findViewById(R.id.tvDudasBeneficios);
        text1.setTypeface(fontRegular);
        LinearLayout lqr = (LinearLayout) findViewById(R.id.qrBeneficios);
        lqr.setOnClickListener(new View.OnClickListener() {
	         @Override
	          public void onClick(View v)
	          {
             }
         });

        // This listener lands on tvDudasBeneficios because it was the last view assigned to text1;
        // reordering the assignments above would move the FAQ link to another text.
        text1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent faq = new Intent(UIAV_Beneficios.this, UIAV_FAQ.class);
                UIAV_Beneficios.this.startActivity(faq);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the title and up arrow are applied
        // again whenever the screen returns to the foreground.
        setActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home. Finishing returns to the
        // activity that started this one, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Verificación");
    }
}
