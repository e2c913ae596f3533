/*
 * Builds the booster screen: a switch that starts and stops the booster, a dial that sets the
 * loudness gain, and a spinner listing the audio sessions held by BoosterController. It registers
 * itself with the controller first, because the controller's start and stop calls take their
 * Context from this fragment. The controls read their initial values from the controller's static
 * state and send changes back through it, so a recreated screen shows the booster as it was left.
 * Below API 19 the switch is unchecked, the dial and spinner are disabled, and no listeners are
 * attached.
 */
package com.sytador.easylisteningspeaker.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.BoosterController;
import com.sytador.easylisteningspeaker.R;

import java.util.List;

public class BoosterFragment extends Fragment {
//region Views
    private Croller boosterCroller;
    private Spinner boosterSpinner;
    private SwitchCompat boosterSwitch;
//endregion

//region Fragment Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attach fragment to controller
        BoosterController.setFragment(this);

        View v = inflater.inflate(R.layout.fragment_booster, container, false);

        boosterSwitch = v.findViewById(R.id.switch_booster);
        boosterCroller = v.findViewById(R.id.croller_booster);
        boosterSpinner = v.findViewById(R.id.spinner_sessions);

        // The booster relies on LoudnessEnhancer, which needs API 19; below that the controls stay disabled
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            boosterSwitch.setChecked(false);
            boosterCroller.setEnabled(false);
            boosterSpinner.setEnabled(false);

            // TODO: Create and notify to the user with a modal that this feature isn't supported
        } else {
            // The adapter is built on the controller's static session list, and getCustomView
            // reads that same list by position.
            ArrayAdapter<BoosterController.Session> adapter = new SessionsAdapter(
                    getContext(),
                    R.layout.spinner_row,
                    BoosterController.State.m_sessions
            );
            boosterSpinner.setAdapter(adapter);
            boosterCroller.setProgress(BoosterController.getEnhancerGain());

//region Controller Callbacks
            // Faders changed
            boosterCroller.setOnProgressChangedListener(
                    (int progress) -> {
                        // Update controller state
                        BoosterController.setEnhancerGain(progress);
                        // The label shows the raw dial value followed by mB, so progress 500 reads
                        // "Boost: 500mB". The gain is stored even while the booster is stopped and
                        // is applied when enhancers are next attached.
                        boosterCroller.setLabel("Boost: "+progress+"mB");
                    }
            );

            // Switch changed
            boosterSwitch.setChecked(BoosterController.isRunning());
            // The switch takes its state from isRunning before this listener is attached, so
            // restoring that state does not itself start or stop the booster.
            boosterSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                if ( boosterSwitch.isChecked() ) {
                    Toast.makeText(getContext(), R.string.warning, Toast.LENGTH_SHORT).show();

                    // startBooster acts only while no service is registered, so checking the
                    // switch again while the booster runs starts nothing new.
                    BoosterController.startBooster();
                    boosterCroller.setEnabled(true);
                } else {
                    BoosterController.stopBooster();
                    boosterCroller.setEnabled(false);
                }
            });
//endregion
        }

        return v;
    }
//endregion

//region Adapters
    public class SessionsAdapter extends ArrayAdapter<BoosterController.Session> {
        public SessionsAdapter(Context context, int resource, List<BoosterController.Session> sessions) {
            super(context, resource, sessions);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call and convertView is never reused. The label and icon
         * come from the controller list at the position the spinner asks for.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View item = getLayoutInflater().inflate(R.layout.spinner_row, parent, false);

            TextView text = item.findViewById(R.id.spinner_item_text);
            ImageView image = item.findViewById(R.id.spinner_item_icon);

            text.setText(BoosterController.State.m_sessions.get(position).label);
            image.setImageDrawable(BoosterController.State.m_sessions.get(position).icon);

            return item;
        }
    }
//endregion
}
