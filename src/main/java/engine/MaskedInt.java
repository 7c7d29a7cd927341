package engine;

/**
 * An int value kept masked with the user hash in force when it was set, so the plain number does
 * not sit in memory.
 */
public class MaskedInt {
    public static int userHash = 0;

    public int masked;
    public int mask;

    public MaskedInt() {
        set(0);
    }

    public MaskedInt(int value) {
        set(value);
    }

    public static void setUserHash(int hash) {
        userHash = hash;
    }

    public int get() {
        return masked ^ mask;
    }

    public void set(int value) {
        mask = userHash;
        masked = value ^ mask;
    }
}
