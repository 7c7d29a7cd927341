/*
 * Base for pages that share one activity: a Screen is attached to a ConsentAdActivity, builds its
 * view in onCreateScreen, and puts that view into the host's container. The host drives start,
 * stop, pause and resume, and each start or stop also shows and raises or hides the view. Key,
 * touch and back hooks return false by default so the host falls back to its own handling.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A page whose view lives in the host's container. The started and resumed flags make start,
 * stop, pause and resume run their hooks once per real transition.
 */
public abstract class Screen {
    public ConsentAdActivity host;
    public View view = null;
    public boolean started = false;
    public boolean resumed = false;

    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public void setContentLayout(int layoutResID) {
        // Inflating with a null root ignores the layout's root layout_ attributes; the container
        // applies its default params when the view is added.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, (ViewGroup) null));
    }

    public void setContentView(View newView) {
        ViewGroup container = getHost().getContainer();
        // Only this screen's previous view is removed; passing null just clears it from the
        // container.
        if (view != null) {
            container.removeView(view);
        }
        view = newView;
        if (view != null) {
            container.addView(view);
        }
        updateVisibility();
    }

    public void updateVisibility() {
        if (view != null) {
            if (started) {
                // A started screen is also raised to the front so it covers other views in the
                // same container.
                view.setVisibility(View.VISIBLE);
                ViewParent parent = view.getParent();
                if (parent != null) {
                    parent.bringChildToFront(view);
                    return;
                }
                return;
            }
            // A stopped screen takes no space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only runs the hook; it does not stop or pause the screen first.
     */
    public final void destroy() {
        onDestroyScreen();
    }

    /**
     * Must run before anything else, since getContext, getSession and setContentView all
     * dereference host; onCreateScreen gets a null bundle.
     */
    public void attach(ConsentAdActivity host) {
        this.host = host;
        onCreateScreen(null);
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreateScreen(Bundle savedInstanceState) {
    }

    public void onDestroyScreen() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public final void pause() {
        if (resumed) {
            resumed = false;
            onPause();
        }
    }

    public final void resume() {
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    public final void start() {
        if (!started) {
            started = true;
            // onStart runs before updateVisibility, so a view set inside onStart is shown in the
            // same call.
            onStart();
            updateVisibility();
        }
    }

    public final void stop() {
        if (started) {
            started = false;
            onStop();
            updateVisibility();
        }
    }

    public View findViewById(int id) {
        // Returns null until a content view has been set.
        if (view != null) {
            return this.view.findViewById(id);
        }
        return null;
    }

    public Activity getActivity() {
        return host;
    }

    public final GameSettings getSession() {
        return host.getAppSettings();
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return host;
    }

    public ConsentAdActivity getHost() {
        return host;
    }

    public boolean isResumed() {
        return resumed;
    }
}
