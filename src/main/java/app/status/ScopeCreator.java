package app.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = t1.b_2.u(parcel);
        // Fields absent from the parcel keep these defaults, 0 and null.
        int versionCode = 0;
        String scopeUri = null;
        // Read fields until the end position. Id 1 sets the version code and id 2 the scope
        // string. Any other id goes to t1.b_2.t, so extra fields do not stop the loop.
        while (parcel.dataPosition() < end) {
            int header = t1.b_2.o(parcel);
            int fieldId = t1.b_2.l(header);
            if (fieldId == 1) {
                versionCode = t1.b_2.q(parcel, header);
            } else if (fieldId != 2) {
                t1.b_2.t(parcel, header);
            } else {
                scopeUri = t1.b_2.f(parcel, header);
            }
        }
        t1.b_2.k(parcel, end);
        return new Scope(versionCode, scopeUri);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new Scope[i];
    }
}
