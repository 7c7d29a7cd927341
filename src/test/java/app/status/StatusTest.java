/*
 * Writes Status and Scope objects field by field into one Parcel, rewinds it and reads them back
 * with StatusCreator and ScopeCreator. The written objects include unknown fields to skip and an
 * object too short for its field, and the tests also check exception messages. Object and string
 * fields open with begin and close with end, which patches in their size, so these calls must nest
 * in order.
 */
package app.status;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a Status and a Scope from the safe-parcel format, and the exceptions' messages. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /**
     * JUnit makes a new instance for each test, so each test writes into its own parcel from
     * position 0.
     */
    Parcel parcel = Parcel.obtain();

    /** Writes a header with the size in the next int and returns where that int is. */
    int begin(int id) {
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Writes end minus start into the size int just before start, e.g. 8 for the one-int object in
     * the last test, then returns to end.
     */
    void end(int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Short header with size 4 in the high 16 bits, so no separate size int follows.
     */
    void writeInt(int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }

    void writeString(int id, String value) {
        int start = begin(id);
        parcel.writeString(value);
        end(start);
    }

    @Test
    public void statusIsReadSkippingUnknownFields() {
        int object = begin(1);
        writeInt(1000, 1);
        writeInt(1, 7);
        writeString(9, "unknown");
        writeString(2, "Busy");
        // Field 4 wraps the ConnectionResult's own object header and int field, 16 bytes in all.
        int result = begin(4);
        new ConnectionResult(16).writeToParcel(parcel, 0);
        end(result);
        end(object);
        parcel.setDataPosition(0);

        Status status = (Status) new StatusCreator().createFromParcel(parcel);
        assertEquals(1, status.versionCode);
        assertEquals(7, status.getStatusCode());
        assertEquals("Busy", status.getStatusMessage());
        assertEquals(16, status.connectionResult.errorCode);
        assertNull(status.pendingIntent);
        assertEquals("7: Busy", new ApiException(status).getMessage());
        // A null message still gives the code and the separator.
        assertEquals("7: ", new ApiException(new Status(1, 7, null, null, null)).getMessage());
    }

    @Test
    public void scopeIsReadSkippingUnknownFields() {
        int object = begin(1);
        writeInt(1, 1);
        writeInt(5, 99);
        writeString(2, "https://www.example/auth/games");
        end(object);
        parcel.setDataPosition(0);

        Scope scope = (Scope) new ScopeCreator().createFromParcel(parcel);
        assertEquals(1, scope.versionCode);
        assertEquals("https://www.example/auth/games", scope.toString());
    }

    @Test
    public void aFieldRunningPastTheObjectsEndIsRefused() {
        int object = begin(1);
        writeInt(1, 1);
        end(object);
        writeInt(7, 1);
        // Overwrites the object's size 8 with 2, so its end is 10 while its int field runs from 8
        // to 16; the field 7 written after it keeps data behind that end.
        parcel.setDataPosition(4);
        parcel.writeInt(2);
        parcel.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> new ScopeCreator().createFromParcel(parcel));
    }

    @Test
    public void missingDependencyNamesTheFeature() {
        Feature feature = new Feature("games", 3);
        assertEquals("Missing " + feature, new MissingDependencyException(feature).getMessage());
    }
}
