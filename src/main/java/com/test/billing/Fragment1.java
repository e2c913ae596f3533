/*
 * First onboarding page, whose single button asks the hosting BillingActivity to advance one page
 * with no delay.
 */
package com.test.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class Fragment1 extends Fragment {
    private Button btn;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_1, container, false);

        btn = view.findViewById(R.id.btn_frag_1_1);
        // The cast requires the host activity to be a BillingActivity.
        btn.setOnClickListener((View v) -> {
            ((BillingActivity) getActivity()).nextFragment(0);
        });

        return view;
    }
}
