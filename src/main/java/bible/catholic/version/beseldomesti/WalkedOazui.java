/*
 * Runs a subscription purchase screen on top of BillingProcessor. onCreate reads the stored
 * purchase flag and font setting, builds the processor, and wires a buy button and a link to the
 * store's subscription page. The processor reports back through the IBillingHandler callbacks, and
 * onBillingInitialized sets the flag that the buy button checks before it subscribes. A successful
 * purchase is saved encrypted in preferences, premium state is refreshed, and a dialog that cannot
 * be cancelled restarts the process. The processor is released and nulled in both onPause and
 * onDestroy.
 */
package bible.catholic.version.beseldomesti;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;
import bible.catholic.version.alabasave.Analytics;
import bible.catholic.version.alabasave.AppHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import base.BaseActivity;

public class WalkedOazui extends BaseActivity implements BillingProcessor.IBillingHandler {
    private Context context;
    private AppCompatActivity activity;

    private final Analytics analytics = Analytics.INSTANCE;

    private BillingProcessor billingProcessor;
    /**
     * Stays false until onBillingInitialized runs; the buy click needs it to be true, along with
     * the other checks.
     */
    private boolean billingReady;
    /**
     * Static and set from a string resource in onCreate; both click listeners read it when they
     * run.
     */
    private static String subscriptionSku;

    private String deviceId;
    private SharedPreferences prefs;
    /**
     * Read once in onCreate and turned into a font scale on every onResume; 0 means a scale of
     * 1.0.
     */
    private int fontSize;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Builds a dialog whose only button schedules a relaunch and then kills the process. It is
     * shown only while the activity is alive, because showing a dialog on a finishing activity can
     * throw.
     */
    private void showRestartDialog() {
        final Dialog restartDialog = new Dialog(context);
        restartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout restartView = (LinearLayout) inflater.inflate(R.layout.ambassa_tharsi, null);
        Button btnRestart = restartView.findViewById(R.id.rblindIsaac);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDialog.dismiss();
                Intent startAppIntent = new Intent(WalkedOazui.this, FallethKindl.class);
                int piFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                // From Android 12 on, a PendingIntent must declare whether it is mutable, so
                // FLAG_IMMUTABLE is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    piFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                // Uses a fixed request code with FLAG_CANCEL_CURRENT, so any earlier pending
                // intent with the same code is cancelled and replaced.
                PendingIntent startIntent = PendingIntent.getActivity(WalkedOazui.this, 3432456, startAppIntent, piFlags);
                // Relaunch the app shortly after the process exits
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // An RTC alarm 100 ms ahead fires after System.exit below has ended the
                    // process; without the alarm, the app would simply close.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, startIntent);
                }
                System.exit(0);
            }
        });
        restartDialog.setContentView(restartView);
        restartDialog.setCancelable(false);
        if (activity != null && !activity.isFinishing()) {
            restartDialog.show();
        }
    }

    /**
     * Left empty: restored purchases change no state here.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Handle purchase
        if (details != null) {
            // purchaseTime is a Date; getTime gives milliseconds since the epoch. For example,
            // 1000 becomes the string "1000" two lines down.
            long purchaseTimeMs = details.purchaseData.purchaseTime.getTime();
            String purchaseSku = details.purchaseData.productId;
            String purchaseDate = String.valueOf(details.purchaseData.purchaseTime);
            String purchaseSignature = details.signature;
            String purchaseTime = String.valueOf(purchaseTimeMs);
            // Joins six fields with "|": device id, product id, purchased SKU, date text, time in
            // ms, and signature.
            String info = deviceId + "|" + productId + "|" + purchaseSku + "|" + purchaseDate + "|" + purchaseTime + "|" + purchaseSignature;

            SharedPreferences.Editor editor = prefs.edit();
            // Only the encrypted text is stored. The plain isPurchased flag is what onCreate later
            // reads to disable the buy button.
            editor.putString("purchaseInfo", helper.encrypt(info));
            editor.putBoolean("isPurchased", true);
            editor.apply();
            // apply updates the in-memory preferences at once, so the refresh here already sees
            // the new flag.
            helper.refreshPremiumState(this);

            if (analytics != null) {
                analytics.logEvent(context, "Subscription", "Result", "Success");
            }

            showRestartDialog();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Handle errors
        if (analytics != null) {
            // Concatenation uses the Throwable's toString, so a null error logs "Error: null".
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        }

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fifmhSiche), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salmo_orderly);

        // Resets the shared static back-press counter to zero each time this screen is created.
        FilledAbomi.backPressCount = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        activity = this;

        // Layout customizations
        helper.setupWindow(this, getWindow());

        // Activity name for analytics
        if (analytics != null) {
            analytics.logScreen(this, "Subscription");
        }

        subscriptionSku = context.getResources().getString(R.string.oyvhzGreater);
        String licenseKey = context.getResources().getString(R.string.kreducedTeacher);

        String TAG = getClass().getSimpleName();
        // Preferences come from the helper and are keyed by this class's simple name.
        prefs = helper.getPreferences(context, TAG);

        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        deviceId = helper.getDeviceId(context);
        fontSize = prefs.getInt("fontSize", 0);
        // Writes removeAds = 1 on every open, whatever the purchase state.
        prefs.edit().putInt("removeAds", 1).apply();

        // Initialize billing processor
        billingProcessor = new BillingProcessor(
                context.getApplicationContext(),
                "YOUR_LICENSE_KEY",
                licenseKey,
                this);

        // Initialization finishes asynchronously; billingReady only flips when
        // onBillingInitialized is called.
        billingProcessor.initialize();

        Button buyButton = findViewById(R.id.buy);
        // A stored purchase disables the button; its listener is still attached below.
        if (isPurchased) {
            buyButton.setEnabled(false);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingProcessor != null) {
                    // All four conditions must hold. If any fails, the click silently does
                    // nothing, and it also does nothing once onPause has nulled the processor.
                    if (helper.isOnline(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext()) && billingProcessor.isInitialized()) {
                        billingProcessor.subscribe(activity, subscriptionSku);
                    }
                }
            }
        });

        TextView cancelSubscription = findViewById(R.id.xforestsDivers);

        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isOnline(context)) {
                    // Opens the store's subscription management page for this SKU and package, and
                    // only when the device is online.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionSku + "&package=" + context.getPackageName()));
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            // release ends the processor's connection; the field is then nulled so the buy
            // listener's null check skips it.
            billingProcessor.release();
            billingProcessor = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font scale built from the stored size setting, e.g. "1.2f"
        String fontScaleText = (10 + fontSize) / 10f + "f";

        // Float.parseFloat accepts the trailing "f" type suffix, so "1.2f" parses to 1.2.
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));

        // Clears ExtraData to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
