/*
 * Last onboarding page: shows a consent notice with a policy link and a checkbox that controls
 * whether the continue button is enabled. Pressing the button stores acceptance through
 * BillingHandler.accept, then opens PaymentActivity and finishes the hosting BillingActivity.
 * Because the flag is stored, a later BillingActivity launch finishes immediately instead of
 * replaying these pages.
 */
package com.test.billing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

public class Fragment4 extends Fragment {
    private Button            button;
    private TextView          text;
    private AppCompatCheckBox checkbox;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_4, container, false);
        button = view.findViewById(R.id.btn_frag_4_1);

        text = view.findViewById(R.id.text_fragment_4);
        // LinkMovementMethod is needed for the anchor in the HTML text to respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        String redirectUrl = "https://google.com";
        String linkText    = String.format("<b>You agree to:</b><br/><a href='%s'>Privacy Policy</a>", redirectUrl);
        // Legacy mode turns the br tag into a line break, the b tag into bold, and the anchor into
        // a clickable span.
        Spanned link = HtmlCompat.fromHtml(linkText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        text.setText(link);

        checkbox = view.findViewById(R.id.chkbox_fragment_4);
        // The button's enabled state follows the checkbox both ways, so unchecking disables
        // continuing again.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
            }
        });

        button.setOnClickListener((View v) -> {
            // The flag is written before leaving so BillingActivity.onCreate finishes straight
            // away on its next launch.
            BillingHandler.accept(getContext());
            startActivity(new Intent(getActivity(), PaymentActivity.class));
            getActivity().finish();
        });
        return view;
    }
}
