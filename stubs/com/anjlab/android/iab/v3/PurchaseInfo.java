// Stand-in for the anjlab billing library: a purchase's signature and data (no store here makes one).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public String signature;
    public PurchaseData purchaseData;
}
