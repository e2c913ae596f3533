package com.sytador.easylisteningspeaker.components;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sytador.easylisteningspeaker.R;
import com.test.billing.BillingActivity.ViewPagerAdapter;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import app.audio2.BoosterFragment;
import app.audio2.RecorderFragment;
import app.audio2.VoiceFragment;
import app.audio2.VolumeControlFragment;

/**
 * Launcher screen: the four tool pages in tabs. The int extra "FRAGMENT" picks the page to show.
 */
public class MainActivity extends AppCompatActivity {

    public static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Built with the activity, so its result launcher is registered before the activity starts.
     */
    public MultiplePermissionsRequester permissionLauncher = new MultiplePermissionsRequester(this, PERMISSIONS);

    public ViewPager pager;
    public TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new RecorderFragment(), getString(R.string.tab_recorder));
        adapter.addFrag(new VolumeControlFragment(), getString(R.string.tab_volume));
        adapter.addFrag(new VoiceFragment(), getString(R.string.tab_voice));
        adapter.addFrag(new BoosterFragment(), getString(R.string.tab_booster));

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Keeps all four pages alive, so their views and listeners are not rebuilt on swipes.
        pager.setOffscreenPageLimit(3);

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);

        pager.setCurrentItem(getIntent().getIntExtra("FRAGMENT", 0));
    }
}
