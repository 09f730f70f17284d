/*
 * Drives the CMBILL bridge against the default BillingClient, which connects at once, reads
 * products from its catalogue, cancels every purchase flow and reports nothing owned. Every answer
 * reaches the page as a script window.__cmbill(type, json), and payload strips that wrapper for
 * checks. The paid test swaps a PaidStore into MainActivity's bill field and reuses the listener
 * the first client was built with. This way purchase events fed to that listener, and later
 * purchase queries, both go through the activity's own handling.
 */
package com.norvoza.debriyajustasi;

import static com.norvoza.debriyajustasi.Shell.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Purchases through CMBILL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.JsLog.class)
public class BillingTest {
    /**
     * Prefix of every billing answer. The quoted type, a comma, the JSON argument and a closing
     * parenthesis follow it.
     */
    private static final String EMIT = "window.__cmbill&&window.__cmbill(";

    /** A store where the user has paid: set only here, among the tests. */
    static class PaidStore extends BillingClient {
        final List<Purchase> owned;
        String acked;

        PaidStore(PurchasesUpdatedListener l, List<Purchase> owned) { super(l); this.owned = owned; }

        /**
         * Answers synchronously with the given purchases, where the default client posts to the
         * main looper. So restores show up without idling the looper.
         */
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) {
            l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
        }

        /**
         * Records the token and never calls back, so the test reads acked directly.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acked = p.getPurchaseToken();
        }
    }

    /**
     * Cuts EMIT, the quoted type and the comma from the front and the final parenthesis from the
     * end, then parses the rest as a JSON array. The assert message shows the whole script if the
     * prefix differs.
     */
    private static JSONArray payload(String js, String type) throws Exception {
        String head = EMIT + "\"" + type + "\",";
        assertTrue(js, js.startsWith(head));
        return new JSONArray(js.substring(head.length(), js.length() - 1));
    }

    @Test
    public void connectionIsReadyAndQueryKeepsValidCatalogueIds() throws Exception {
        MainActivity a = start().get();
        assertTrue(JsLog.scripts.contains(EMIT + "\"ready\",{})"));
        assertEquals(true, call(a, "CMBILL", "ready"));
        // Six comma-separated ids, some spaced, capitalised or unknown. Only gems_100 and no_ads
        // are expected back as products.
        call(a, "CMBILL", "query", "gems_100, GEMS_100,x,no ads,unknown_id,no_ads");
        assertTrue(await(() -> lastJs(a).contains("\"products\"")));
        JSONArray p = payload(lastJs(a), "products");
        assertEquals(2, p.length());
        for (int i = 0; i < 2; i++) {
            JSONObject o = p.getJSONObject(i);
            assertTrue(o.getString("id").matches("gems_100|no_ads"));
            assertTrue(o.has("title") && o.has("price") && o.getLong("micros") > 0 && o.has("cur"));
        }
    }

    @Test
    public void unpaidBuyCancelsAndUnqueriedBuyIsError() throws Exception {
        MainActivity a = start().get();
        // Buying before any query for that id is answered at once with an error of code -1.
        call(a, "CMBILL", "buy", "no_ads");
        assertEquals(EMIT + "\"error\",{\"code\":-1})", lastJs(a));
        call(a, "CMBILL", "query", "no_ads");
        assertTrue(await(() -> lastJs(a).contains("\"products\"")));
        call(a, "CMBILL", "buy", "no_ads");
        // After the query the flow launches, and the client's USER_CANCELED, posted on the looper,
        // reaches the page as cancel with an empty object.
        assertTrue(await(() -> lastJs(a).equals(EMIT + "\"cancel\",{})")));
    }

    @Test
    public void paidPurchaseAckOwnedAndResumeRestore() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        Object bill = field(a, "bill");
        // The listener the first client was built with is kept, so events fed to it still reach
        // the activity after the swap.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(bill, "listener");
        Purchase bought = new Purchase("{\"productIds\":[\"no_ads\"],\"purchaseToken\":\"tok1\",\"orderId\":\"GPA.1\","
            + "\"purchaseState\":1,\"acknowledged\":false}", "sig1");
        PaidStore store = new PaidStore(listener, List.of(bought));
        setField(a, "bill", store);

        // A fresh purchase arrives with restore false, and each Purchase field is passed on under
        // its own key.
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(bought));
        JSONObject o = payload(lastJs(a), "purchase").getJSONObject(0);
        assertEquals("no_ads", o.getJSONArray("ids").getString(0));
        assertEquals("tok1", o.getString("token"));
        assertEquals("GPA.1", o.getString("orderId"));
        assertEquals(1, o.getInt("state"));
        assertFalse(o.getBoolean("acked"));
        assertEquals("sig1", o.getString("sig"));
        assertEquals(bought.getOriginalJson(), o.getString("json"));
        assertFalse(o.getBoolean("restore"));

        call(a, "CMBILL", "ack", "tok1");
        assertEquals("tok1", store.acked);

        JsLog.scripts.clear();
        // ITEM_ALREADY_OWNED with a null list first answers cancel. The next script is a purchase
        // marked restore, taken from PaidStore's owned list.
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(EMIT + "\"cancel\",{})", JsLog.scripts.get(0));
        assertTrue(payload(JsLog.scripts.get(1), "purchase").getJSONObject(0).getBoolean("restore"));

        // Resuming the activity sends owned purchases to the page again as restores.
        c.pause().resume();
        assertTrue(payload(lastJs(a), "purchase").getJSONObject(0).getBoolean("restore"));
    }
}
