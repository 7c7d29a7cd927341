package app.status;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = t1.b_2.u(parcel);
        // Fields absent from the parcel stay null or 0.
        PendingIntent pendingIntent = null;
        p1.b_2 connectionResult = null;
        String statusMessage = null;
        int statusCode = 0;
        int versionCode = 0;
        // Field ids: 1 status code, 2 message, 3 pending intent, 4 p1.b_2, 1000 version code. Any
        // other id is handed to t1.b_2.t, and the loop continues to the end position.
        while (parcel.dataPosition() < end) {
            int header = t1.b_2.o(parcel);
            int fieldId = t1.b_2.l(header);
            if (fieldId == 1) {
                statusCode = t1.b_2.q(parcel, header);
            } else if (fieldId == 2) {
                statusMessage = t1.b_2.f(parcel, header);
            } else if (fieldId == 3) {
                pendingIntent = (PendingIntent) t1.b_2.e(parcel, header, PendingIntent.CREATOR);
            } else if (fieldId == 4) {
                connectionResult = (p1.b_2) t1.b_2.e(parcel, header, p1.b_2.CREATOR);
            } else if (fieldId != 1000) {
                t1.b_2.t(parcel, header);
            } else {
                versionCode = t1.b_2.q(parcel, header);
            }
        }
        t1.b_2.k(parcel, end);
        // The version code comes first in the constructor even though it has the highest field id.
        return new Status(versionCode, statusCode, statusMessage, pendingIntent, connectionResult);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new Status[i];
    }
}
