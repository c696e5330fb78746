/*
 * Drives the purchase screen WalkedOazui under Robolectric and checks what a purchase attempt
 * leaves behind: the "isPurchased" and "purchaseInfo" entries in "BiblePreferences", the static
 * premium flag on FilledAbomi, toasts and dialogs. Each test starts non-premium. It then either
 * clicks the buy button or calls onProductPurchased directly with a hand-built PurchaseInfo.
 */
package bible.catholic.version.beseldomesti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Base64;

import bible.catholic.version.FilledAbomi;
import bible.catholic.version.R;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private WalkedOazui screen;
    private SharedPreferences prefs;

    @Before
    public void open() {
        // The flag is static, so it outlives a single test in the same JVM. It is reset before the
        // activity is built so that one test's purchase cannot carry premium state into the next,
        // and so setup runs the non-premium path.
        FilledAbomi.isPremium = false;
        screen = Robolectric.buildActivity(WalkedOazui.class).setup().get();
        prefs = screen.getSharedPreferences("BiblePreferences", 0);
    }

    /** The stand-in store answers unpaid: an error toast and nothing stored. */
    @Test
    public void buyIsRefusedByStandIn() {
        // Only visible effects are checked: the toast must be R.string.fifmhSiche, and none of the
        // three purchase markers may change.
        screen.findViewById(R.id.buy).performClick();
        assertEquals(screen.getString(R.string.fifmhSiche), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertNull(prefs.getString("purchaseInfo", null));
        assertFalse(FilledAbomi.isPremium);
    }

    /** A purchase stores the flag and its details, makes the app premium and offers a restart. */
    @Test
    public void purchaseIsStoredAndRestartOffered() {
        PurchaseInfo info = new PurchaseInfo();
        info.signature = "sig";
        info.purchaseData = new PurchaseData();
        info.purchaseData.productId = "premium";
        info.purchaseData.purchaseTime = new Date(1700000000000L);
        screen.onProductPurchased("premium_sku", info);
        assertTrue(prefs.getBoolean("isPurchased", false));
        // The stored value is Base64 text that decodes to pipe-separated fields. endsWith leaves
        // any leading fields unchecked. The tail must be SKU, product id, the Date's toString, its
        // epoch millis and the signature, in that order.
        String stored = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.DEFAULT));
        assertTrue(stored, stored.endsWith("|premium_sku|premium|" + info.purchaseData.purchaseTime + "|1700000000000|sig"));
        assertTrue(FilledAbomi.isPremium);
        // The restart offer is taken as the most recent dialog and recognised by R.id.rblindIsaac
        // inside it.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertNotNull(restart.findViewById(R.id.rblindIsaac));
    }
}
