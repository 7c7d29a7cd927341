package app.consent;

/**
 * Maps the app's text keys to resource ids: 262144 the about string, 196608 the about raw text.
 */
public class StringTable {
    public int lookup(int key) {
        switch (key) {
            case 262144:
                return R.string.about_text;
            case 196608:
                return R.raw.about;
            default:
                return 0;
        }
    }
}
