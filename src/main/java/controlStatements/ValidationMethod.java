/*
 * Validates email addresses against Android's built-in pattern.
 */
package controlStatements;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationMethod {

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false without running the pattern; otherwise the whole text
        // must match.
        return (TextUtils.isEmpty(target)) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
