/*
 * Walks the billing onboarding and payment screens under Robolectric, using the BillingClient test
 * hooks that AppTest resets before every test. Each flow starts from a bare host Activity calling
 * a BillingHandler entry point. The start helper then replays the intent the app started into the
 * expected activity, and click and visibility read that activity's views by id. The outcome is
 * checked through BillingHandler.hasAccepted and isSubscribed. Once acceptance is recorded, a
 * later showBilling finishes at once.
 */
package com.test.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sytador.easylisteningspeaker.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class BillingTest extends AppTest {

    /** The screen the app calls showBilling / showPaymentScreen from. */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next intent started on the application and fails if it targets another class. It
     * then idles the looper so work posted during setup has run.
     */
    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Advances the main looper by one second, so work the click posts, even delayed, has run
        // before the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Four pages; next, skip and back; the checkbox gates accepting, which opens payment. */
    @Test
    public void onboardingWalksPagesAndAccepts() {
        BillingHandler.showBilling(host());
        BillingActivity activity = start(BillingActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Back is gone on the first page and visible after next. Skip jumps to the last page,
        // index 3, where skip itself is gone.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, visibility(activity, R.id.btn_billing_back));

        click(activity, R.id.btn_frag_1_1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_billing_back));
        click(activity, R.id.btn_billing_back);
        assertEquals(0, pager.getCurrentItem());
        click(activity, R.id.btn_billing_skip);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, visibility(activity, R.id.btn_billing_skip));

        View accept = activity.findViewById(R.id.btn_frag_4_1);
        CheckBox agree = activity.findViewById(R.id.chkbox_fragment_4);
        // The accept button follows the checkbox both ways. Checking, unchecking and checking
        // again shows the button is not just enabled once and left on.
        assertFalse(accept.isEnabled());
        agree.setChecked(true);
        assertTrue(accept.isEnabled());
        agree.setChecked(false);
        assertFalse(accept.isEnabled());
        agree.setChecked(true);
        accept.performClick();
        // Accepting records consent, finishes onboarding and starts PaymentActivity.
        assertTrue(BillingHandler.hasAccepted(app));
        assertTrue(activity.isFinishing());
        assertEquals(PaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once acceptance is recorded, a new BillingActivity finishes straight away.
        BillingHandler.showBilling(host());
        assertTrue(start(BillingActivity.class).isFinishing());
    }

    /** Prices from the catalogue, the two cards, and a buy the user cancels stays unpaid. */
    @Test
    public void paymentShowsPricesAndCards() {
        BillingHandler.showPaymentScreen(host());
        PaymentActivity activity = start(PaymentActivity.class);
        // Exact strings are compared, so any change to wording or currency formatting in
        // PaymentActivity breaks these checks.
        assertEquals("USD4", text(activity, R.id.text_full_monthly));
        assertEquals("then USD2 per week", text(activity, R.id.text_trial_monthly));
        assertEquals("*USD208/year billed annually. Cancel anytime.", text(activity, R.id.text_yearly));

        // Choosing the trial card hides card_save and gives the trial card the pressed background.
        // Choosing subscribe reverses both.
        click(activity, R.id.card_trial);
        assertEquals(View.GONE, visibility(activity, R.id.card_save));
        assertEquals(R.drawable.btn_card_pressed, background(activity, R.id.card_trial));
        assertEquals(R.drawable.btn_card_unpressed, background(activity, R.id.card_subscribe));
        click(activity, R.id.card_subscribe);
        assertEquals(View.VISIBLE, visibility(activity, R.id.card_save));
        assertEquals(R.drawable.btn_card_unpressed, background(activity, R.id.card_trial));
        assertEquals(R.drawable.btn_card_pressed, background(activity, R.id.card_subscribe));

        // With no test purchase set, the buy flow ends without a purchase: the user is not
        // subscribed and the screen stays open.
        click(activity, R.id.btn_frag_payment_1);
        assertFalse(BillingHandler.isSubscribed(app));
        assertFalse(activity.isFinishing());
    }

    /** A purchase subscribes, is acknowledged, and closes the payment screen. */
    @Test
    public void purchaseSubscribesAndAcknowledges() {
        // The purchase is in the purchased state but not yet acknowledged. The buy must
        // acknowledge it, mark the app subscribed and close the screen.
        Purchase purchase = new Purchase("token", Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setPurchaseForTest(purchase);
        BillingHandler.showPaymentScreen(host());
        PaymentActivity activity = start(PaymentActivity.class);
        click(activity, R.id.btn_frag_payment_1);
        assertTrue(BillingHandler.isSubscribed(app));
        assertTrue(purchase.isAcknowledged());
        assertTrue(activity.isFinishing());
    }

    /** A failed setup finishes unpaid; no subscription support subscribes and finishes. */
    @Test
    public void setupErrorsFinish() {
        // A setup ERROR finishes the screen without subscribing. With setup OK but subscriptions
        // unsupported, the screen also finishes, yet the user is marked subscribed.
        BillingClient.setSetupResponseCodeForTest(BillingClient.BillingResponseCode.ERROR);
        BillingHandler.showPaymentScreen(host());
        assertTrue(start(PaymentActivity.class).isFinishing());
        assertFalse(BillingHandler.isSubscribed(app));

        BillingClient.setSetupResponseCodeForTest(BillingClient.BillingResponseCode.OK);
        BillingClient.setSubscriptionsSupportedForTest(false);
        BillingHandler.showPaymentScreen(host());
        assertTrue(start(PaymentActivity.class).isFinishing());
        assertTrue(BillingHandler.isSubscribed(app));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        // Compares the resource id the background drawable was created from, rather than the
        // drawable objects themselves.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
