package b1;

/** Stand-in for the ads SDK's interstitial load callback. */
public abstract class b_2 {
    /** Loaded. */
    public void b(Object ad) {
    }

    /** Failed to load. */
    public void a(P0.m_2 error) {
    }
}
