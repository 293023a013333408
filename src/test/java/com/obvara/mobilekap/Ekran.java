package com.obvara.mobilekap;

import Functions.AjandaJson;
import NormeDex.SingleIhaleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import controlStatements.DatabaseHandler;
import controlStatements.UserFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the screens as a user would: waits for the stand-in's answers and follows the screens
 * the app starts.
 */
final class Ekran {

    /** The data file's member. */
    static final String MAIL = "uye@ornek.com", SIFRE = "test1234", ISIM = "Ahmet Yılmaz";

    /** The toast of a call that got no answer. */
    static final String BAGLANTI = "Sunucuya Bağlanamadı.Tekrar Deneyiniz";

    /** The controller of the screen sonraki started last: a test stops or resumes it as a user's Home would. */
    static ActivityController<? extends Activity> denetim;

    private Ekran() {
    }

    /** Runs the main looper, pausing for background work, until the condition holds. */
    static void bekle(Callable<Boolean> kosul) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("waited 5 s in vain");
    }

    /** Waits for the screen that the given one starts, then creates and shows it. */
    static <T extends Activity> T sonraki(final Activity from, Class<T> tur) throws Exception {
        final Intent[] intent = new Intent[1];
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        assertEquals(tur.getName(), intent[0].getComponent().getClassName());
        ActivityController<T> ekran = Robolectric.buildActivity(tur, intent[0]).setup();
        denetim = ekran;
        return ekran.get();
    }

    /**
     * Logs the data file's member in through the stand-in, stores it as the login screen does and
     * starts the app: the main screen opens.
     */
    static TabSliderMenu uyeGirisi(ServisStub servis) throws Exception {
        AjandaJson.tabSliderPosition = 0; // as in a new process: no drawer item chosen yet
        String sifre = UserFunctions.sha1(SIFRE);
        JSONObject giris = servis.cagir("servis", "giris", "mail", MAIL, "sifre", sifre);
        JSONObject uye = giris.getJSONObject("uyelik");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(uye.getString("id"),
                uye.getString("isim"), sifre, giris.getString("mobil_session"), "uye");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return sonraki(splash, TabSliderMenu.class);
    }

    /** Waits until the login screen's slider shows the stand-in's active-tender count; returns the slider. */
    static ViewPager sayilariBekle(ServisStub servis, LoginActivity login) throws Exception {
        final String ihale = servis.cagir("servis", "anaekran").getJSONObject("anaekran")
                .getJSONObject("ihale_sayisi").getString("sayi");
        final ViewPager slider = (ViewPager) login.findViewById(R.id.myfivepanelpager);
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                return metinler(slider).contains(ihale);
            }
        });
        return slider;
    }

    /**
     * From now on the tasks' background work waits in the returned list until the test runs it,
     * as a slow answer would; the user can turn or leave the screen meanwhile.
     */
    static List<Runnable> arkaPlaniTut() {
        final List<Runnable> isler = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable is) {
                isler.add(is);
            }
        });
        return isler;
    }

    /** Home while the held work runs: the screen stops, the first held work runs, the screen is back. */
    static void evdeyken(List<Runnable> arkaPlan) {
        denetim.pause().stop();
        arkaPlan.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        denetim.start().resume();
    }

    /** A turn while the held work runs: then all of it runs, the new screen's too; returns the new screen. */
    static TabSliderMenu donerken(TabSliderMenu menu, List<Runnable> arkaPlan) {
        menu.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        while (!arkaPlan.isEmpty()) {
            arkaPlan.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (TabSliderMenu) denetim.get();
    }

    /**
     * A page of the list with no answer shows the connection message and adds no row; the next end
     * reached loads it, up to the service call's whole count.
     */
    static void sayfaGelmezse(ServisStub servis, TabSliderMenu menu, final ListView liste, String cagri) throws Exception {
        final int toplam = Integer.parseInt(uyeCagir(servis, menu, "servis", cagri, "limit_start", "0")
                .getString("toplam_ihale_sayisi"));
        servis.kes(true);
        liste.setSelection(19);
        baglantiHatasi();
        assertEquals(20, liste.getCount());
        servis.kes(false);
        liste.setSelection(19);
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                return liste.getCount() == toplam;
            }
        });
    }

    /**
     * On a search form: a search answered after Home opens its list; back on the form, a search
     * answered after a turn breaks nothing. {@code ara} finds the form and searches.
     */
    static void aramaSurerkenAyrilinca(TabSliderMenu menu, Class<? extends Fragment> liste, Callable<?> ara)
            throws Exception {
        List<Runnable> arkaPlan = arkaPlaniTut();
        ara.call();
        evdeyken(arkaPlan);                     // Home while the search runs
        ekranda(menu, liste);

        menu.onBackPressed();
        ara.call();
        ekranda(donerken(menu, arkaPlan), AnaSayfaFragment.class);   // turned while the search runs
    }

    /** On the shown list: a row answered after Home opens; a page answered after a turn breaks nothing. */
    static void listedenAyrilinca(TabSliderMenu menu, Class<? extends Fragment> tur) throws Exception {
        ListView liste = (ListView) ekranda(menu, tur).getView();
        List<Runnable> arkaPlan = arkaPlaniTut();
        tikla(liste, 0);
        evdeyken(arkaPlan);                     // Home while the row loads
        ekranda(menu, SingleIhaleFragment.class);

        menu.onBackPressed();
        liste = (ListView) ekranda(menu, tur).getView();
        liste.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        ekranda(donerken(menu, arkaPlan), AnaSayfaFragment.class);   // turned while the next page loads
    }

    /** Taps the drawer item at the given position. */
    static void cekmece(TabSliderMenu menu, int sira) {
        ((ListView) menu.findViewById(R.id.nav_list)).performItemClick(null, sira, sira);
    }

    /** Posts a call to the stand-in as the stored member; fields are name, value pairs, "servis" first. */
    static JSONObject uyeCagir(ServisStub servis, Context context, String... alanlar) throws Exception {
        HashMap<String, String> uye = new DatabaseHandler(context).getUserDetails();
        List<String> hepsi = new ArrayList<String>(Arrays.asList(alanlar));
        hepsi.addAll(Arrays.asList("uye_id", uye.get("uye_id"), "sifre", uye.get("sifre"),
                "mobil_session", uye.get("mobil_session"), "uye_turu", uye.get("uye_turu")));
        return servis.cagir(hepsi.toArray(new String[0]));
    }

    /** The fragment in the main screen's content. */
    static Fragment ekrandaki(TabSliderMenu menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Waits until the fragment of the given type shows in the main screen's content. */
    static <T extends Fragment> T ekranda(final TabSliderMenu menu, final Class<T> tur) throws Exception {
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = ekrandaki(menu);
                return tur.isInstance(f) && f.getView() != null;
            }
        });
        return tur.cast(ekrandaki(menu));
    }

    /** The main screen's action bar title. */
    static String baslik(TabSliderMenu menu) {
        return ((TextView) menu.getSupportActionBar().getCustomView().findViewById(R.id.actionBar_centered))
                .getText().toString();
    }

    /** Taps the list's row. */
    static void tikla(ListView liste, int i) {
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    /** The texts of the list's row. */
    static List<String> satir(ListView liste, int i) {
        return metinler(liste.getAdapter().getView(i, null, liste));
    }

    /** Waits for a shown dialog, other than the given one and the progress dialog, and returns it. */
    static AlertDialog yeniDialog(final Dialog onceki) throws Exception {
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != onceki && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clears the toasts and returns the next one's text: call it after the tap that starts its call. */
    static String yeniToast() throws Exception {
        ShadowToast.reset();
        bekle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clears the toasts and waits for the next one: it must be the connection message. */
    static void baglantiHatasi() throws Exception {
        assertEquals(BAGLANTI, yeniToast());
    }

    /** Presses a dialog button and lets its handler run. */
    static void dugme(AlertDialog dialog, int hangisi) {
        dialog.getButton(hangisi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of all TextViews under the view, in order. */
    static List<String> metinler(View view) {
        List<String> metinler = new ArrayList<String>();
        if (view instanceof TextView) {
            metinler.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                metinler.addAll(metinler(((ViewGroup) view).getChildAt(i)));
            }
        }
        return metinler;
    }
}
