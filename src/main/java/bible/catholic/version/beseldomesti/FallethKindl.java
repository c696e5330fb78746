package bible.catholic.version.beseldomesti;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity;
import bible.catholic.version.HomeActivity;

/**
 * Launcher: opens the home screen as coming from the splash, then closes.
 */
public class FallethKindl extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        // Tells the home screen that it was started from the splash.
        intent.putExtra("Ref", "Splash");
        startActivity(intent);
        // Finishing means Back from the home screen does not return to this empty screen.
        finish();
    }
}
