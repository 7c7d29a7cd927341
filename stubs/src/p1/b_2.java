package p1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for play services' connection result: an error code, read in the safe-parcel format
 * (field 2).
 */
public class b_2 implements Parcelable {
    public final int errorCode;

    public b_2(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0xffff0000 | 1);
        dest.writeInt(8);
        dest.writeInt((4 << 16) | 2);
        dest.writeInt(errorCode);
    }

    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel parcel) {
            int end = t1.b_2.u(parcel);
            int errorCode = 0;
            while (parcel.dataPosition() < end) {
                int header = t1.b_2.o(parcel);
                if (t1.b_2.l(header) == 2) {
                    errorCode = t1.b_2.q(parcel, header);
                } else {
                    t1.b_2.t(parcel, header);
                }
            }
            t1.b_2.k(parcel, end);
            return new b_2(errorCode);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
