/*
 * Unchecked exception that carries the missing Feature; getMessage ignores the superclass message
 * and puts "Missing " before the feature's string form.
 */
package app.status;

import com.google.android.gms.common.Feature;

public final class MissingDependencyException extends UnsupportedOperationException {
    public final Feature feature;

    public MissingDependencyException(Feature feature) {
        super();
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        return "Missing " + feature;
    }
}
