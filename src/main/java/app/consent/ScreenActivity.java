/*
 * Activity that hosts one Screen at a time in a FrameLayout container and forwards its lifecycle,
 * results, configuration changes, keys, touches and back presses to it. Its own started and
 * resumed flags record the activity's state so setScreen can bring a newly set screen to the same
 * state. Input goes to the screen first; only when the screen returns false does the default
 * Activity handling run.
 */
package app.consent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.base.BaseActivity;

public abstract class ScreenActivity extends BaseActivity {
    public static final String TAG = "G0";
    public ViewGroup container;
    public Screen currentScreen = null;
    /**
     * Mirror whether the activity is between onStart/onStop and between onResume/onPause.
     */
    public boolean started = false;
    public boolean resumed = false;

    public void pauseCurrentScreen() {
        if (resumed) {
            resumed = false;
            if (currentScreen != null) {
                currentScreen.pause();
            }
        }
    }

    public void stopCurrentScreen() {
        if (started) {
            started = false;
            if (currentScreen != null) {
                currentScreen.stop();
            }
        }
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    /**
     * The old screen is paused then stopped, which hides its view but leaves it in the container;
     * it is not destroyed. The new one is started then resumed only as far as the activity is,
     * e.g. between onStart and onResume it is started but not resumed. Screens are not attached
     * here.
     */
    public void setScreen(Screen newScreen) {
        if (currentScreen != null) {
            currentScreen.pause();
            currentScreen.stop();
        }
        this.currentScreen = newScreen;
        if (this.currentScreen != null) {
            if (started) {
                currentScreen.start();
            }
            if (resumed) {
                currentScreen.resume();
            }
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (currentScreen != null) {
            currentScreen.onActivityResult(request, result, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentScreen == null || !currentScreen.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentScreen != null) {
            currentScreen.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens add their views to this container through getContainer.
        container = new FrameLayout(this);
        setContentView(container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentScreen == null || !currentScreen.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentScreen == null || !currentScreen.onKeyUp(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCurrentScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Resumes the current screen only on a real transition; with no screen the flag is still
        // set, so a later setScreen resumes the new screen.
        if (!resumed) {
            resumed = true;
            if (currentScreen != null) {
                currentScreen.resume();
            }
        }
        // When shouldKeepContainer is true the container is set as the content view again on each
        // resume.
        if (shouldKeepContainer()) {
            setContentView(container);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the framework state is saved; nothing is stored for the current screen.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        if (!started) {
            started = true;
            if (currentScreen != null) {
                currentScreen.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCurrentScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentScreen == null || !currentScreen.onTouch(event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public abstract boolean shouldKeepContainer();
}
