package o2;

/** Stand-in for the consent SDK's form error: a message only. */
public class e_2 {
    public final String message;

    public e_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
