package P0;

/** Stand-in for the ads SDK's full-screen content callback. */
public abstract class l_2 {
    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(b_2 error) {
    }

    /** Shown. */
    public void e() {
    }
}
