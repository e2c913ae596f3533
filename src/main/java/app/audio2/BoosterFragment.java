/*
 * Shows the audio booster screen and drives the static Booster from it. The switch starts or stops
 * the booster and enables or disables the gain knob. The knob sends its percent to Booster and
 * rewrites its own label. A spinner lists Booster.BoosterState.effects through SessionAdapter.
 * Both controls start from Booster's current state each time the view is built, and onResume
 * refreshes the spinner rows.
 */
package app.audio2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.R;

import app.audio.Booster;
import app.audio.PremiumFacade;

import java.util.List;

public class BoosterFragment extends Fragment {

    /**
     * Both are assigned in onCreateView, and the toggle and gain handlers read them, so those
     * handlers only work once the view exists.
     */
    public SwitchCompat boostSwitch;
    public Croller boostCroller;

    /**
     * Null until onCreateView runs, which is why onResume checks it before refreshing.
     */
    public SessionAdapter sessionAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter was built over Booster.BoosterState.effects, so this redraw picks up entries
        // changed in that list while the fragment was away.
        if (sessionAdapter != null) sessionAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment to Booster as its host on every view creation, before any Booster
        // state is read below.
        Booster.setHost(this);
        View root = inflater.inflate(R.layout.fragment_booster, container, false);

        boostSwitch = root.findViewById(R.id.switch_booster);
        boostCroller = root.findViewById(R.id.croller_booster);

        sessionAdapter = new SessionAdapter(getContext(), R.layout.recycler_session_row, Booster.BoosterState.effects);
        Spinner sessionSpinner = root.findViewById(R.id.spinner_sessions);
        sessionSpinner.setAdapter(sessionAdapter);

        // Knob and switch take Booster's current gain and running state, so a rebuilt view matches
        // the live booster.
        boostCroller.setProgress(Booster.getGlobalGain());
        boostCroller.setOnProgressChangedListener(this::onBoostChanged);
        boostCroller.setLabelSize(getContext().getResources().getDimensionPixelSize(R.dimen.booster_croller_text_size));

        boostSwitch.setChecked(Booster.isServiceRunning());
        // The listener is attached after setChecked, so restoring the initial state does not start
        // or stop the booster.
        boostSwitch.setOnCheckedChangeListener((button, checked) -> onBoostToggled(button, checked));

        return root;
    }

    /**
     * On starts the booster after a warning toast, enables the knob and queues an interstitial
     * with 800. Off stops it and disables the knob.
     */
    private void onBoostToggled(CompoundButton button, boolean isChecked) {
        if (boostSwitch.isChecked()) {
            Toast.makeText(getContext(), R.string.booster_warning, Toast.LENGTH_SHORT).show();
            Booster.startBooster();
            boostCroller.setEnabled(true);
            PremiumFacade.showInterstitialOnNextScreen(getActivity(), 800);
        } else {
            Booster.stopBooster();
            boostCroller.setEnabled(false);
        }
    }

    /**
     * Gain goes to Booster first, then the label is filled from booster_boost_1 with the same
     * percent, so a value of 40 shows that string formatted with 40.
     */
    private void onBoostChanged(int percent) {
        Booster.setGlobalGain(percent);
        boostCroller.setLabel(getString(R.string.booster_boost_1, percent));
    }

    public class SessionAdapter extends ArrayAdapter<Booster.EffectSlot> {
        public SessionAdapter(@NonNull Context context, int resource, @NonNull List<Booster.EffectSlot> objects) {
            super(context, resource, objects);
        }

        /**
         * Inflates a new row on each call and reads label and icon from
         * Booster.BoosterState.effects at position. The fragment passes that same list to the
         * constructor, so the item count and the rows agree.
         */
        public View getSessionView(int position, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = BoosterFragment.this.getLayoutInflater();
            View listItem = layoutInflater.inflate(R.layout.recycler_session_row, parent, false);

            TextView content = listItem.findViewById(R.id.spinner_item_text);
            ImageView icon = listItem.findViewById(R.id.spinner_item_icon);

            content.setText(Booster.BoosterState.effects.get(position).label);
            icon.setImageDrawable(Booster.BoosterState.effects.get(position).icon);
            return listItem;
        }

        /**
         * The closed spinner and its dropdown share one row layout.
         */
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getSessionView(position, parent);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getSessionView(position, parent);
        }
    }
}
