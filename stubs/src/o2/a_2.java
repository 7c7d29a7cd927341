package o2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the consent SDK's debug settings, built by a_3. */
public class a_2 {
    public int geography;
    public List<String> testDeviceIds;

    public static class a_3 {
        public final a_2 settings = new a_2();

        public a_3(Context context) {
            settings.testDeviceIds = new ArrayList<>();
        }

        /** Debug geography. */
        public a_3 c(int geography) {
            settings.geography = geography;
            return this;
        }

        /** Add a test device id. */
        public a_3 a(String id) {
            settings.testDeviceIds.add(id);
            return this;
        }

        public a_2 b() {
            return settings;
        }
    }
}
