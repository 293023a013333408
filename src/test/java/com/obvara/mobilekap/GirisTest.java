/*
 * Checks logging in through LoginMainActivity. girisEkrani walks from SplashScreen to the login
 * form, types the address and password, and presses login, leaving the outcome to each test. A
 * correct password should open TabSliderMenu with the member's welcome and a stored 'uye' row. A
 * wrong password should show the service's message and store nothing.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;

import controlStatements.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GirisTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private LoginMainActivity girisEkrani(String mail, String sifre) throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With nothing stored yet, the path to the form goes through TabSliderMenu and
        // LoginActivity, so sonraki is chained twice.
        LoginActivity login = Ekran.sonraki(Ekran.sonraki(splash, TabSliderMenu.class), LoginActivity.class);
        login.findViewById(R.id.btnGiris).performClick();
        LoginMainActivity giris = Ekran.sonraki(login, LoginMainActivity.class);
        ((FloatLabel) giris.findViewById(R.id.login_uye_no)).getEditText().setText(mail);
        ((FloatLabel) giris.findViewById(R.id.login_password_no)).getEditText().setText(sifre);
        // Returns right after the tap, so each test waits for its own outcome, either a started
        // screen or a dialog.
        giris.findViewById(R.id.btnLogin).performClick();
        return giris;
    }

    @Test
    public void theMemberLogsInAndIsWelcomed() throws Exception {
        TabSliderMenu menu = Ekran.sonraki(girisEkrani(Ekran.MAIL, Ekran.SIFRE), TabSliderMenu.class);

        assertEquals("Sayın " + Ekran.ISIM + " Hoşgeldiniz",
                ((TextView) menu.findViewById(R.id.txt_welcome_msg)).getText().toString());
        // The row stored by the app on login must carry the member type 'uye', as Ekran.uyeGirisi
        // stores it.
        assertEquals("uye", new DatabaseHandler(menu).getUserDetails().get("uye_turu"));
    }

    @Test
    public void aWrongPasswordShowsTheServiceMessage() throws Exception {
        girisEkrani(Ekran.MAIL, "yanlis-sifre");
        AlertDialog dialog = Ekran.yeniDialog(null);
        // The expected text is taken from a login call with another wrong password, x, rather than
        // written into the test.
        String mesaj = servis.cagir("servis", "giris", "mail", Ekran.MAIL, "sifre", "x").getString("sonucmesaji");
        assertEquals(mesaj, shadowOf(dialog).getMessage().toString());
        // The dialog's context reaches the same database, which must hold no member after the
        // failed login.
        assertTrue(new DatabaseHandler(dialog.getContext()).getUserDetails().isEmpty());
    }
}
