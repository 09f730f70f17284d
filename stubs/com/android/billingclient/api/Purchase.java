package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for Play Billing's purchase, read from its JSON; the unpaid stand-in client makes none. */
public class Purchase {
    private final String originalJson, signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws org.json.JSONException {
        this.originalJson = originalJson; this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        List<String> ids = new ArrayList<>();
        JSONArray a = json.optJSONArray("productIds");
        if (a != null) for (int i = 0; i < a.length(); i++) ids.add(a.optString(i));
        else if (json.has("productId")) ids.add(json.optString("productId"));
        return ids;
    }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getOrderId() { return json.has("orderId") ? json.optString("orderId") : null; }
    /**
     * The JSON value is returned as it stands, 1 when absent; Play Billing's Purchase instead maps
     * it to a PurchaseState constant.
     */
    public int getPurchaseState() { return json.optInt("purchaseState", 1); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
