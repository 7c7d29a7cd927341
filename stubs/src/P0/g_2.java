package P0;

/** Stand-in for the ads SDK's ad request, built by its builder a_2. */
public class g_2 {
    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
