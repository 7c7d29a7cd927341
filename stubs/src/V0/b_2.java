package V0;

/** Stand-in for the ads SDK's initialisation status: initialisation always completes. */
public class b_2 {
}
