/*
 * Preference subclass that adds no behaviour. Its three constructors pass straight to Preference,
 * so it can be inflated from XML through the two-argument form or built in code.
 */
package bible.catholic.version.alabasave;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class WrkzdPhanue extends Preference {
    public WrkzdPhanue(Context context) {
        super(context);
    }

    public WrkzdPhanue(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WrkzdPhanue(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
