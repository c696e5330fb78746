// Stand-in for the anjlab billing library: what was bought and when.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String productId;
    public Date purchaseTime;
}
