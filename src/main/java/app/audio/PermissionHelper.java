/*
 * Works out which runtime permissions the app still lacks and runs a permission request through a
 * MultiplePermissionsRequester. getMissingPermissions tests each candidate with hasPermissions and
 * adds newer permissions only on the Android versions that define them. requestWithRationale wraps
 * onGranted and two handlers that pass resource strings to f_2 in Kotlin Lambda objects. It
 * attaches all three to the requester before calling k. The handlers capture context, the
 * requester and onGranted from the enclosing call.
 */
package app.audio;

import android.content.Context;
import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.sytador.easylisteningspeaker.R;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qc.f_2;

public final class PermissionHelper {

    public static final PermissionHelper INSTANCE = new PermissionHelper();

    /**
     * Result order is RECORD_AUDIO, POST_NOTIFICATIONS, BLUETOOTH_CONNECT, minus those already
     * granted or skipped on this version. On API 31 with nothing granted it returns RECORD_AUDIO
     * and BLUETOOTH_CONNECT; with everything granted it returns an empty array.
     */
    public static final String[] getMissingPermissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        
        List<String> missing = new ArrayList<>();
        if (!hasPermissions(context, new String[]{"android.permission.RECORD_AUDIO"})) {
            missing.add("android.permission.RECORD_AUDIO");
        }
        // POST_NOTIFICATIONS is checked only from API 33 (TIRAMISU), where it is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermissions(context, new String[]{"android.permission.POST_NOTIFICATIONS"})) {
            missing.add("android.permission.POST_NOTIFICATIONS");
        }
        // BLUETOOTH_CONNECT is checked only from API 31 (S).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(context, new String[]{"android.permission.BLUETOOTH_CONNECT"})) {
            missing.add("android.permission.BLUETOOTH_CONNECT");
        }
        return missing.toArray(new String[0]);
    }

    /**
     * An empty array counts as granted. Otherwise each permission goes to f_2.d in order, and the
     * first false result returns false.
     */
    public static final boolean hasPermissions(Context context, String[] permissions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        if (permissions.length != 0) {
            for (String permission : permissions) {
                if (!f_2.d(context, permission)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * The parameters are final so that the local handler classes below can capture them.
     */
    public static final void requestWithRationale(final Context context, final MultiplePermissionsRequester multiplePermissionsRequester, final Function0<Unit> onGranted) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(multiplePermissionsRequester, "permissionsRequester");
        Intrinsics.checkNotNullParameter(onGranted, "onGranted");

        // Shown when permissions were permanently denied: leads the user to the settings
        final class PermanentlyDeniedHandler extends Lambda implements Function3 {

            public PermanentlyDeniedHandler() {
                // The 3 matches the three arguments that invoke receives.
                super(3);
            }

            /**
             * Casts the untyped arguments. permanentlyDenied is unboxed from Boolean, so a null
             * there throws NullPointerException.
             */
            @Override 
            public Object invoke(Object requester, Object results, Object permanentlyDenied) {
                onPermanentlyDenied((MultiplePermissionsRequester) requester, (Map) results, (Boolean) permanentlyDenied);
                
                return Unit.INSTANCE;
            }
            
            /**
             * Only a true flag reaches f_2.f, which receives context and four resource strings.
             * The requester and the result map are only null-checked.
             */
            public void onPermanentlyDenied(MultiplePermissionsRequester multiplePermissionsRequester, Map map, boolean permanentlyDenied) {
                Intrinsics.checkNotNullParameter(multiplePermissionsRequester, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(map, "<anonymous parameter 1>");
                
                if (permanentlyDenied) {
                    f_2.f(context,
                            context.getString(R.string.turn_on_permission),
                            context.getString(R.string.permanentlyDeniedmessage),
                            context.getString(R.string.settings),
                            context.getString(R.string.cancel));
                }
            }
        }

        // Shown when the user should be told why the permissions are needed
        final class RationaleHandler extends Lambda implements Function2 {

            public RationaleHandler() {
                // Arity 2 matches invoke(requester, permissions).
                super(2);
            }

            @Override
            public Object invoke(Object requester, Object permissions) {
                onRationale((MultiplePermissionsRequester) requester, (List) permissions);
                return Unit.INSTANCE;
            }
            
            /**
             * Passes the captured outer requester, not the requester argument, to f_2.i together
             * with three resource strings. The permission list is only null-checked.
             */
            public void onRationale(MultiplePermissionsRequester requester, List list) {
                Intrinsics.checkNotNullParameter(requester, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(list, "<anonymous parameter 1>");
                
                f_2.i(context, multiplePermissionsRequester,
                        context.getString(R.string.turn_on_permission),
                        context.getString(R.string.rationale_permission),
                        context.getString(R.string.ok));
            }
        }

        final class GrantedHandler extends Lambda implements Function1 {

            public GrantedHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object requester) {
                handleGranted((MultiplePermissionsRequester) requester);
                
                return Unit.INSTANCE;
            }
            
            /**
             * Ignores the requester and calls onGranted with no arguments.
             */
            public void handleGranted(MultiplePermissionsRequester multiplePermissionsRequester) {
                Intrinsics.checkNotNullParameter(multiplePermissionsRequester, "it");
                
                onGranted.invoke();
            }
        }
        
        // Each handler goes through the chain s, u, t on whatever the previous call returns, and k
        // is called last.
        multiplePermissionsRequester.s(new GrantedHandler()).u(new RationaleHandler()).t(new PermanentlyDeniedHandler()).k();
    }
}
