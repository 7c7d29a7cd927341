package o2;

/** Stand-in for the consent SDK's request parameters, built by a_2. */
public class d_2 {
    public o2.a_2 debugSettings;

    public static class a_2 {
        public final d_2 params = new d_2();

        /** Debug settings. */
        public a_2 b(o2.a_2 debugSettings) {
            params.debugSettings = debugSettings;
            return this;
        }

        public d_2 a() {
            return params;
        }
    }
}
