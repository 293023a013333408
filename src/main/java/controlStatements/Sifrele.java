/*
 * Returns the device's Android ID, read through the context given at construction.
 */
package controlStatements;

import android.content.Context;
import android.provider.Settings;

public class Sifrele {

    Context context;

    public Sifrele(Context context) {
        this.context = context;
    }

    public String Unique() {

        // Queried fresh on each call; the result is not cached.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidId;
    }

}
