/*
 * Tests the booster page and Booster's session slots under Robolectric. Sessions are opened
 * through Booster or BoosterController, the page's switch and knob are driven, and the tests check
 * the started BoosterService, the enhancer each slot holds and its target gain. Slots live in the
 * static Booster.BoosterState.effects list, so tests read them by index in the order the sessions
 * were attached.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.App;
import com.sytador.easylisteningspeaker.BoosterController;
import com.sytador.easylisteningspeaker.AppTest;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.BoosterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.audio.Booster;
import app.audio.Booster.EffectSlot;

public class BoosterFragmentTest extends AppTest {

    /**
     * Takes the next service start the app recorded, checks that it targets BoosterService, and
     * builds that service from the same intent through create and startCommand, since Robolectric
     * does not run started services by itself.
     */
    public BoosterService runStartedBoosterService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BoosterService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BoosterService.class, started).create().startCommand(0, 1).get();
    }

    /** Sessions from the broadcasts are listed; the switch boosts them at the knob's gain, and off releases them. */
    @Test
    public void boosterSwitchBoostsEverySession() {
        Booster.openSession(app, 42);
        // Idling the main looper lets whatever openSession posted run before the page reads its
        // session list.
        ShadowLooper.idleMainLooper();
        View view = page(startMain(3), BoosterFragment.class).getView();
        Spinner sessions = view.findViewById(R.id.spinner_sessions);
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals(app.getString(R.string.app_name), ((TextView) row.findViewById(R.id.spinner_item_text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.spinner_item_icon)).getDrawable());

        ((SwitchCompat) view.findViewById(R.id.switch_booster)).setChecked(true);
        BoosterService service = runStartedBoosterService();
        assertTrue(Booster.isServiceRunning());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The session opened above is slot 0; it holds an enabled enhancer only now that the
        // service runs.
        EffectSlot slot = Booster.BoosterState.effects.get(0);
        assertTrue(slot.enhancer.getEnabled());

        ((Croller) view.findViewById(R.id.croller_booster)).setProgress(40);
        assertEquals(40, (int) slot.enhancer.getTargetGain());

        ((SwitchCompat) view.findViewById(R.id.switch_booster)).setChecked(false);
        // Switching off both releases the slot's enhancer, leaving it null, and stops the service.
        assertNull(slot.enhancer);
        assertEquals(BoosterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** With the booster setting off, the service stops itself instead of notifying. */
    @Test
    public void boosterServiceStopsWhenTheSettingIsOff() {
        App.settings.setBoosterEnabled(false);
        ((SwitchCompat) page(startMain(3), BoosterFragment.class).getView().findViewById(R.id.switch_booster)).setChecked(true);
        BoosterService service = runStartedBoosterService();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    /** The slot rules: one slot a session, the gain kept while stopped, enhancers only while running. */
    @Test
    public void slotRules() {
        // Attaching the same session twice keeps a single slot, and the first attach's label
        // stays: a package that cannot be resolved gives "Unknown" but still an icon.
        Booster.attachEffect(app, 7, "no.such.package");
        Booster.attachEffect(app, 7, app.getPackageName());
        assertEquals(1, Booster.BoosterState.effects.size());
        EffectSlot slot = Booster.BoosterState.effects.get(0);
        assertEquals("Unknown", slot.label);
        assertNotNull(slot.icon);

        // With no service registered the gain is only stored, and no enhancer is created.
        Booster.setGlobalGain(25);
        assertNull(slot.enhancer);
        // A session that opens before the started service registers, and closes after, has no enhancer to release.
        Booster.attachEffect(app, 9, app.getPackageName());
        BoosterService service = Robolectric.buildService(BoosterService.class).get();
        Booster.setService(service);
        Booster.closeSession(app, 9);
        ShadowLooper.idleMainLooper();
        BoosterController.addSession(app, 9, app.getPackageName());
        BoosterController.setService(service);
        BoosterController.removeSession(9);
        BoosterController.setService(null);
        // Booster still holds the service set above, so reapplyAll builds session 7's enhancer at
        // the gain of 25 stored while nothing ran.
        Booster.reapplyAll();
        assertEquals(25, (int) slot.enhancer.getTargetGain());

        // A session attached while a service is set gets its enhancer at once, at the current
        // gain.
        Booster.attachEffect(app, 8, app.getPackageName());
        EffectSlot second = Booster.BoosterState.effects.get(1);
        assertEquals(25, (int) second.enhancer.getTargetGain());
        // Idling lets the close finish: the slot leaves the list and its enhancer is released.
        Booster.closeSession(app, 8);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Booster.BoosterState.effects.size());
        assertNull(second.enhancer);
    }
}
