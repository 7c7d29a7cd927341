package app.status;

public final class MissingDependencyException extends UnsupportedOperationException {
    public final p1.d_2 feature;

    public MissingDependencyException(p1.d_2 feature) {
        super();
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        // The message is built from the feature on each call, not stored.
        return "Missing " + feature;
    }
}
