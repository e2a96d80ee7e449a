/*
 * Runs runtime permission requests for a host activity in two phases, required permissions first
 * and then optional ones. The flow ends in a success callback that receives the optional
 * permissions still denied. Before each system request it checks whether Android wants a
 * rationale. If so, a config-driven popup is shown instead, and dismissing it restarts the flow
 * from requestRequiredPermissions. Every system request first replaces the activity's result
 * listener, so the activity must forward its permission results to the listener set last. Callers
 * set the optional permissions and success callback, then call requestRequiredPermissions.
 */
package com.brarera.iqos.helpers.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.brarera.iqos.helpers.popups.PopupManager;
import com.brarera.iqos.helpers.popups.fragments.BasePopupFragment;
import com.brarera.iqos.helpers.popups.listeners.NegativeClickListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionRequester {
    /**
     * Serves as the PermissionCallbackSetter and as the context for checks and requests.
     * showRationalePopup also casts it to FragmentActivity, so it must be one.
     */
    private final Activity activity;
    private final int requestCode;

    private List<String> requiredPermissions;
    private List<String> optionalPermissions;
    private com.annimon.stream.function.Consumer<List<String>> successCallback;

    /**
     * Holds the rationale popup on screen. It is null when none was shown or when PopupManager
     * returned null, and each new rationale replaces it.
     */
    private BasePopupFragment activeRationale;
    /**
     * Holds the normalized permissions whose rationale was shown in the current round, so each
     * group gets one rationale before the system request goes out.
     */
    private Set<String> shownRationales = new HashSet<>();

    public PermissionRequester(PermissionCallbackSetter callbackSetter) {
        // Uses request code 8690 when none is given.
        this(callbackSetter, 8690);
    }

    public PermissionRequester(PermissionCallbackSetter callbackSetter, int code) {
        // Only an Activity is accepted, because results reach this object through the activity's
        // setPermissionCallback. Any other implementer throws InvalidParameterException.
        if (callbackSetter instanceof Activity) {
            activity = (Activity) callbackSetter;
            requestCode = code;
        } else {
            throw new InvalidParameterException("PermissionCallbackSetable should be implemented by activity");
        }
    }

    private static List<String> filterDenied(Activity activity, List<String> permissions) {
        if (permissions == null) {
            return new ArrayList<>();
        }
        // Keeps order and drops granted entries; for example, [CAMERA, ACCESS_FINE_LOCATION] with
        // location granted yields [CAMERA]. A null list yields an empty list, so "nothing set"
        // behaves like "nothing to ask".
        return Stream.of(permissions).filter((Predicate<String>) p -> isDenied(activity, p)).collect(Collectors.toList());
    }

    private static boolean isDenied(Activity activity, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private void showRationaleFor(String permission) {
        String normalizedPermission = normalizePermission(permission);
        NegativeClickListener listener;
        String popupKey;

        // Switches on the normalized value, so COARSE_LOCATION and WRITE_EXTERNAL_STORAGE get the
        // location and storage popups. All three listeners lead back to
        // requestRequiredPermissions; only the popup key differs.
        switch (normalizedPermission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                listener = this::onLocationRationaleDismissed;
                popupKey = "REQUEST_LOCATION_PERMISSION_POPUP";
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                listener = this::onStorageRationaleDismissed;
                popupKey = "REQUEST_STORAGE_PERMISSION_POPUP";
                break;

            default:
                listener = this::onDefaultRationaleDismissed;
                popupKey = "REQUEST_DEFAULT_PERMISSION_POPUP";
                break;
        }
        showRationalePopup(listener, popupKey);
        // Recorded after showing, so that when the dismissal restarts the flow, isRationaleShown
        // is true and the system request goes ahead.
        shownRationales.add(normalizedPermission);
    }

    private void showRationalePopup(NegativeClickListener onDismiss, String permissionPopupKey) {
        // Keeps at most one rationale on screen.
        if (activeRationale != null) {
            activeRationale.dismissPopup();
        }
        activeRationale = PopupManager.showPopup((FragmentActivity) activity, permissionPopupKey, null, onDismiss);
    }

    private boolean isRationaleShown(String permission) {
        return shownRationales.contains(normalizePermission(permission));
    }

    // Permissions of the same group share one rationale popup
    private String normalizePermission(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.READ_EXTERNAL_STORAGE;

            default:
                return permission;
        }
    }

    /**
     * Stops at the first result that is not granted, and empty arrays count as all granted.
     * grantResults must be at least as long as permissions.
     */
    private boolean allGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void invokeSuccessCallback() {
        if (successCallback != null) {
            // Re-checks the optional permissions at call time, so the consumer gets only those
            // still denied, which may be an empty list.
            successCallback.accept(filterDenied(activity, optionalPermissions));
        }
    }

    private void onDefaultRationaleDismissed() {
        requestRequiredPermissions();
    }

    private void onLocationRationaleDismissed() {
        requestRequiredPermissions();
    }

    private void onStorageRationaleDismissed() {
        requestRequiredPermissions();
    }

    private void requestOptionalPermissions() {
        List<String> denied = filterDenied(activity, optionalPermissions);

        if (!denied.isEmpty()) {
            requestPermissionsChecked(denied, new PermissionResultListener() {
                int callCount;

                @Override
                public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                    // The first result with a denial triggers one more request of the same list,
                    // and the second result ends the flow whatever it holds. For example,
                    // callCount 1 with a denial retries, and callCount 2 calls
                    // invokeSuccessCallback.
                    callCount++;
                    if (!allGranted(permissions, grantResults) && callCount <= 1) {
                        requestPermissionsChecked(denied, this);
                    } else {
                        invokeSuccessCallback();
                    }
                }
            });
        } else {
            invokeSuccessCallback();
        }
    }

    /**
     * This is the optional-phase request. It is only called with a non-empty list filtered from
     * optionalPermissions, so the contains checks below never see null. Unlike requestPermissions,
     * it leaves shownRationales as it is.
     */
    private void requestPermissionsChecked(List<String> denied, PermissionResultListener resultListener) {
        // No rationale popups when both Bluetooth permissions are requested
        if (!optionalPermissions.contains(Manifest.permission.BLUETOOTH)
                || !optionalPermissions.contains(Manifest.permission.BLUETOOTH_ADMIN)) {
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !isRationaleShown(permission)) {
                    showRationaleFor(permission);
                    // Returning here sends nothing to the system. The request comes again after
                    // the popup is dismissed, which restarts the flow from the required
                    // permissions.
                    return;
                }
            }
        }

        ((PermissionCallbackSetter) activity).setPermissionCallback(resultListener);

        // The listener was set just before, so the result for requestCode reaches it and replaces
        // any earlier listener.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    private void requestPermissions(List<String> denied, PermissionResultListener resultListener) {
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !isRationaleShown(permission)) {
                showRationaleFor(permission);
                return;
            }
        }

        // Cleared once every needed rationale for this round was shown, so a later round can show
        // them again.
        shownRationales.clear();

        ((PermissionCallbackSetter) activity).setPermissionCallback(resultListener);

        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    /**
     * A denied required permission that can still be asked restarts the flow, so required
     * permissions are asked again until all are granted or none can be asked again.
     */
    private void handleResult(String[] permissions, int[] grantResults) {
        if (allGranted(permissions, grantResults)) {
            // Success here skips the optional phase, and the consumer gets the optional
            // permissions that remain denied. If nothing was all-granted and nothing can be asked
            // again, no callback runs.
            invokeSuccessCallback();
        } else if (canAskAgain(permissions, grantResults)) {
            requestRequiredPermissions();
        }
    }

    /**
     * Returns true when some denied permission still gets a rationale from Android, meaning it can
     * be asked again. For example, one DENIED result with shouldShowRequestPermissionRationale
     * true gives true.
     */
    private boolean canAskAgain(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public PermissionRequester setSuccessCallback(com.annimon.stream.function.Consumer<List<String>> success) {
        this.successCallback = success;
        return this;
    }

    public PermissionRequester setOptionalPermissions(List<String> optional) {
        this.optionalPermissions = optional;
        return this;
    }

    /**
     * Entry point of the flow. When requiredPermissions is null or fully granted, filterDenied
     * returns an empty list and the optional phase runs at once.
     */
    public void requestRequiredPermissions() {
        List<String> toRequest = filterDenied(activity, requiredPermissions);
        if (!toRequest.isEmpty()) {
            requestPermissions(toRequest, this::handleResult);
        } else {
            requestOptionalPermissions();
        }
    }
}
