package app.consent;

/**
 * Receives the outcome of a two-way choice: cancel or confirm.
 */
public interface Callback {
    void onCancel();
    void onConfirm();
}
