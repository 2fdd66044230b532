/*
 * Base activity that opens a Flurry session in onStart and closes it in onStop, with a timed Valet
 * event for the time in between.
 */
package evmetix.verifica.UI;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

public class BaseActivityDriveMee extends AppCompatActivity {

    @Override
    public void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this);
        FlurryAgent.logEvent("Valet", true);
    }

    @Override
    public void onStop(){
        super.onStop();
        // The timed event is ended before its session closes.
        FlurryAgent.endTimedEvent("Valet");
        FlurryAgent.onEndSession(this);
    }
}
