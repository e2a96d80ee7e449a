package com.brarera.iqos.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.brarera.iqos.helpers.lifecycle.HelperRegistry;
import com.brarera.iqos.helpers.navigation.Navigator;
import com.brarera.iqos.helpers.permissions.PermissionCallbackSetter;
import com.brarera.iqos.helpers.permissions.PermissionResultListener;
import com.brarera.iqos.main.activities.main.GlobalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen activity. It registers itself as the current activity while resumed, queues
 * work until the next resume, and opens screens through its Navigator when it is one. Permission
 * results go to the listener a PermissionRequester set.
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionCallbackSetter {

    /**
     * Runs instead of the default back handling while set.
     */
    protected Runnable backPressAction;

    private boolean paused = true;
    private final List<Runnable> resumeQueue = new ArrayList<>();
    private PermissionResultListener permissionCallback;

    @Override
    public void setPermissionCallback(PermissionResultListener callback) {
        permissionCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        HelperRegistry.setActivity(this);
        HelperRegistry.onResume();
        // Work queued while paused runs in order, once.
        List<Runnable> queued = new ArrayList<>(resumeQueue);
        resumeQueue.clear();
        for (Runnable task : queued) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        HelperRegistry.onPause();
        super.onPause();
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public FragmentActivity getHostActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isInstanceStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * True when no screen is on the back stack.
     */
    public boolean isRootScreen() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Runs the task now when resumed, otherwise on the next resume.
     */
    public void runOnResume(Runnable task) {
        if (paused) {
            resumeQueue.add(task);
        } else {
            task.run();
        }
    }

    /**
     * Runs the back action when one is set and reports that back was handled.
     */
    public boolean interceptBackPressed() {
        if (backPressAction != null) {
            backPressAction.run();
            return true;
        }
        return false;
    }

    /**
     * The screens hand in the hook back runs while they show (null clears it).
     */
    public void runOnClick(Runnable task) {
        backPressAction = task;
    }

    public FragmentTransaction beginTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * A Navigator opens the screen itself; any other activity opens it in the main shell, with
     * the arguments as the shell's extras.
     */
    public void openScreen(String screen, Bundle args) {
        if (this instanceof Navigator) {
            ((Navigator) this).navigateTo(screen, args);
        } else {
            Intent intent = new Intent(this, GlobalActivity.class);
            if (args != null) {
                intent.putExtras(args);
            }
            intent.putExtra("section", screen);
            launchActivity(intent);
        }
    }

    public void showScreen(String screen, Bundle args) {
        openScreen(screen, args);
    }

    protected void setupViews() {
    }

    protected void proceed() {
    }

    protected void continueFlow() {
    }

    protected void applyDefaultBehavior() {
    }
}
