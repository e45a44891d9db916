// Stand-in for androidx.core.util.Preconditions (androidx.core is not on Maven Central; firebase-common's
// components call it): only the member they call.
package androidx.core.util;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
