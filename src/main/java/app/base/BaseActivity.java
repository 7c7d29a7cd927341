package app.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the game's activity: a FragmentActivity, so its screens can show fragments.
 */
public abstract class BaseActivity extends FragmentActivity {
}
