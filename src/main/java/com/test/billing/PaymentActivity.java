/*
 * Subscription offer screen that builds its layout only once billing has connected and the
 * subscription details have arrived. onCreate creates the billing client and starts the
 * connection, passing a runnable that runs setContent on the UI thread. setContent needs exactly
 * two items and fills three price labels from them. Two selectable cards set state, and buy
 * launches the flow for item 0 (SUBSCRIBE) or item 1 (TRIAL). A completed purchase closes this
 * screen through the listener installed by BillingHandler.initBilling.
 */
package com.test.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PaymentActivity extends AppCompatActivity {
    private static final String TAG = "[BILLING]";

    private TextView priceYearly;
    private TextView priceTrialMonthly;
    private TextView priceFullMontlhy;

    private View cardTrial;
    private View cardSubscribe;
    private View cardSave;

    private Button     buy;
    private ImageView  close;

    enum State {
        TRIAL,
        SUBSCRIBE
    }

    /**
     * Starts as SUBSCRIBE in the constructor, so pressing buy without touching a card purchases
     * item 0.
     */
    private State state;

    public PaymentActivity() {
        state = State.SUBSCRIBE;
    }

    public void setContent() {
        List<SkuDetails> items = BillingHandler.getItems();
        // Any count other than two, including an empty reply, closes the screen before a layout is
        // set.
        if (items.size() != 2) {
            finish();
            return;
        }
        SkuDetails sub1 = items.get(0);
        SkuDetails sub2 = items.get(1);

        setContentView(R.layout.fragment_payment);

        cardTrial = findViewById(R.id.card_trial);
        cardSubscribe = findViewById(R.id.card_subscribe);
        cardSave = findViewById(R.id.card_save);
        close = findViewById(R.id.btn_billing_close);
        buy = findViewById(R.id.btn_frag_payment_1);
        priceFullMontlhy = findViewById(R.id.text_full_monthly);
        priceTrialMonthly = findViewById(R.id.text_trial_monthly);
        priceYearly = findViewById(R.id.text_yearly);

        // Integer division of the micros drops the fraction, and the currency code is prepended
        // without a space. For example, USD with 4990000 micros shows USD4.
        priceFullMontlhy.setText(sub1.getPriceCurrencyCode() + sub1.getPriceAmountMicros() / 1000000);
        priceTrialMonthly.setText("then " + sub2.getPriceCurrencyCode() + sub2.getPriceAmountMicros() / 1000000 + " per week");
        // Multiplying before dividing keeps the fraction in the yearly total. 4990000 * 52 =
        // 259480000, which divides to 259, whereas 4 * 52 would give 208.
        priceYearly.setText("*" + sub1.getPriceCurrencyCode() + sub1.getPriceAmountMicros() * 52 / 1000000 + "/year billed annually. Cancel anytime.");

        // Choosing trial highlights its card and hides the save badge. The subscribe listener
        // below reverses both.
        cardTrial.setOnClickListener((View v) -> {
            state = State.TRIAL;
            cardTrial.setBackgroundResource(R.drawable.btn_card_pressed);
            cardSubscribe.setBackgroundResource(R.drawable.btn_card_unpressed);
            cardSave.setVisibility(View.GONE);
        });

        cardSubscribe.setOnClickListener((View v) -> {
            state = State.SUBSCRIBE;
            cardTrial.setBackgroundResource(R.drawable.btn_card_unpressed);
            cardSubscribe.setBackgroundResource(R.drawable.btn_card_pressed);
            cardSave.setVisibility(View.VISIBLE);
        });

        close.setOnClickListener((View v) -> {
            finish();
        });

        buy.setOnClickListener((View v) -> {
            // SUBSCRIBE maps to index 0 and TRIAL to index 1, matching sub1 and sub2 read above.
            BillingHandler.launchFlow(this, state == State.SUBSCRIBE ? 0 : 1);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // runOnUiThread makes setContent, which touches views, run on the main thread whichever
        // thread invokes the runnable.
        Runnable runnable = () -> {
            runOnUiThread(this::setContent);
        };
        // initBilling must come first because startConnection returns early when no client exists.
        // It also ends any earlier client, so each visit gets a fresh connection.
        BillingHandler.initBilling(this);
        BillingHandler.startConnection(this, runnable);
    }
}
