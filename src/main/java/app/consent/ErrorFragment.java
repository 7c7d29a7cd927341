/*
 * Shows an error message with a Retry button. setError stores the message and listener, then binds
 * them at once if the view exists; otherwise onViewCreated binds them later, so the call works
 * before or after the view is created.
 */
package app.consent;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows an error message with a Retry button.
 */
public class ErrorFragment extends Fragment {
    public String message;
    public View.OnClickListener retry;

    public ErrorFragment() {
        super(R.layout.fragment_error);
    }

    public void setError(String message, View.OnClickListener retry) {
        this.message = message;
        this.retry = retry;
        if (getView() != null) {
            bind(getView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(view);
    }

    /**
     * Both setError and onViewCreated call this, so the text and listener shown always come from
     * the last setError.
     */
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.textError)).setText(message);
        view.findViewById(R.id.buttonRetry).setOnClickListener(retry);
    }
}
