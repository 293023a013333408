package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import controlStatements.DatabaseHandler;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Rule
    public ServisStub servis = new ServisStub();

    /** Starts the app on a device with this ANDROID_ID and presses the demo button. */
    private LoginActivity demoDugmesi(String cihaz) throws Exception {
        // The id is written before SplashScreen starts, so the app reads this value when it makes
        // its demo check.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, cihaz);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With no member stored, the splash opens TabSliderMenu and that screen opens
        // LoginActivity.
        LoginActivity login = Ekran.sonraki(Ekran.sonraki(splash, TabSliderMenu.class), LoginActivity.class);
        login.findViewById(R.id.btndemo).performClick();
        return login;
    }

    private static void kaydol(Demo demo, String isim, String mail) {
        // Values and field ids pair up by index. Only the name and the address change between
        // calls; the phone and company stay fixed.
        String[] metin = { isim, mail, "0555 111 22 33", "Demir Yapı Ltd." };
        int[] alan = { R.id.isim, R.id.email, R.id.telefon, R.id.firma_adi };
        for (int i = 0; i < alan.length; i++) {
            ((FloatLabel) demo.findViewById(alan[i])).getEditText().setText(metin[i]);
        }
        demo.findViewById(R.id.btnKayit).performClick();
    }

    private static HashMap<String, String> uye() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getUserDetails();
    }

    @Test
    public void theDemoButtonOpensSignUpLogsInOrTellsThePeriodIsOver() throws Exception {
        // A device the service has not seen gets the Demo sign-up screen.
        Ekran.sonraki(demoDugmesi("yeni-cihaz"), Demo.class);

        LoginActivity login = demoDugmesi("demo-suresi-bitti");
        // The dialog must carry the service's own demo_kontrol answer for that id. No screen may
        // start and no member may be stored.
        AlertDialog dialog = Ekran.yeniDialog(null);
        assertEquals(servis.cagir("servis", "demo_kontrol", "device_id", "demo-suresi-bitti").getString("sonucmesaji"),
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(uye().isEmpty());

        // Registers this device through the service directly, so the next demo press with the same
        // id opens the main screen with a demo member stored.
        servis.cagir("servis", "demo_uyeol", "isim", "Ayşe Demir", "mail", "ayse@ornek.com", "telefon", "0555",
                "firma_adi", "Demir Yapı Ltd.", "device_id", "demo-cihazi");
        Ekran.sonraki(demoDugmesi("demo-cihazi"), TabSliderMenu.class);
        assertEquals("demo", uye().get("uye_turu"));
        assertEquals("Ayşe Demir", uye().get("uye_isim"));
    }

    @Test
    public void demoSignUpAsksForEveryFieldRefusesAUsedAddressAndLogsIn() throws Exception {
        Demo demo = Ekran.sonraki(demoDugmesi("yeni-cihaz"), Demo.class);

        // An empty name is refused on the form with the fill-every-field message.
        kaydol(demo, "", "ayse@ornek.com");
        AlertDialog dialog = Ekran.yeniDialog(null);
        assertEquals("Alanları Eksiksiz Doldurunuz", shadowOf(dialog).getMessage().toString());
        Ekran.dugme(dialog, AlertDialog.BUTTON_POSITIVE);

        // The data file's member address is already taken. The expected message is read from a
        // demo_uyeol call with that same address, and no member may be stored.
        kaydol(demo, "Ayşe Demir", Ekran.MAIL);
        // Passing the previous dialog keeps yeniDialog from returning the already answered one.
        dialog = Ekran.yeniDialog(dialog);
        assertEquals(servis.cagir("servis", "demo_uyeol", "isim", "x", "mail", Ekran.MAIL, "telefon", "1",
                "firma_adi", "x").getString("sonucmesaji"), shadowOf(dialog).getMessage().toString());
        assertTrue(uye().isEmpty());
        Ekran.dugme(dialog, AlertDialog.BUTTON_POSITIVE);

        // An unused address succeeds. The main screen opens and welcomes the demo member by name.
        kaydol(demo, "Ayşe Demir", "ayse@ornek.com");
        TabSliderMenu menu = Ekran.sonraki(demo, TabSliderMenu.class);
        assertEquals("demo", uye().get("uye_turu"));
        assertEquals("Sayın Ayşe Demir Hoşgeldiniz",
                ((TextView) menu.findViewById(R.id.txt_welcome_msg)).getText().toString());
    }
}
