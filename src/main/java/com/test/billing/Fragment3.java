/*
 * Third onboarding page with two radio options. Either option advances the pager after 200 ms, so
 * the selection is visible briefly before the next page appears.
 */
package com.test.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

public class Fragment3 extends Fragment {
    private RadioButton btn_1;
    private RadioButton btn_2;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_3, container, false);

        btn_1 = view.findViewById(R.id.btn_frag_3_1);
        btn_2 = view.findViewById(R.id.btn_frag_3_2);

        // The two listeners are identical, so which option is picked has no effect beyond moving
        // forward.
        btn_1.setOnClickListener((View v) -> {
            ((BillingActivity) getActivity()).nextFragment(200);
        });

        btn_2.setOnClickListener((View v) -> {
            ((BillingActivity) getActivity()).nextFragment(200);
        });

        return view;
    }
}
