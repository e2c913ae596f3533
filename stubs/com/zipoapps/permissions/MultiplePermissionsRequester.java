/* Stand-in for the permissions library's multiple-permission requester: not served by any
 * registry. Asks through the Activity Result API and reports granted, rationale or
 * permanently denied to the handlers set by s, u and t. */
package com.zipoapps.permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class MultiplePermissionsRequester {
    public final AppCompatActivity activity;
    public final String[] permissions;
    public final ActivityResultLauncher<String[]> launcher;

    public Function1<MultiplePermissionsRequester, Unit> onGranted;
    public Function2<MultiplePermissionsRequester, List<String>, Unit> onRationale;
    public Function3<MultiplePermissionsRequester, Map<String, Boolean>, Boolean, Unit> onPermanentlyDenied;

    /**
     * Must be built before the activity starts, since it registers the result launcher.
     */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public MultiplePermissionsRequester s(Function1<MultiplePermissionsRequester, Unit> onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    public MultiplePermissionsRequester u(Function2<MultiplePermissionsRequester, List<String>, Unit> onRationale) {
        this.onRationale = onRationale;
        return this;
    }

    public MultiplePermissionsRequester t(Function3<MultiplePermissionsRequester, Map<String, Boolean>, Boolean, Unit> onPermanentlyDenied) {
        this.onPermanentlyDenied = onPermanentlyDenied;
        return this;
    }

    /**
     * Calls the granted handler at once when every permission is held; otherwise asks.
     */
    public void k() {
        if (deniedOf(null).isEmpty()) {
            if (onGranted != null) onGranted.invoke(this);
            return;
        }
        launcher.launch(permissions);
    }

    private void onResult(Map<String, Boolean> result) {
        List<String> denied = deniedOf(result);
        if (denied.isEmpty()) {
            if (onGranted != null) onGranted.invoke(this);
            return;
        }
        for (String permission : denied) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                if (onRationale != null) onRationale.invoke(this, denied);
                return;
            }
        }
        if (onPermanentlyDenied != null) onPermanentlyDenied.invoke(this, result, true);
    }

    /**
     * A permission counts as granted if the result says so or it is held already.
     */
    private List<String> deniedOf(Map<String, Boolean> result) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = (result != null && Boolean.TRUE.equals(result.get(permission)))
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) denied.add(permission);
        }
        return denied;
    }
}
