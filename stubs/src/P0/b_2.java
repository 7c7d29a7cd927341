package P0;

/** Stand-in for the ads SDK's ad error: a message only. */
public class b_2 {
    public final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
