/*
 * Turns a properties file into the screen's start-up inputs and prints each later state as plain
 * console lines. run does the set-up, then for each named view clicks it, drains the main looper
 * and prints. print gathers the view tree, the last speech, the clipboard and the latest toast,
 * and show walks the view tree depth first in child order.
 */
package com.landenix.dp.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The start: does the host's part for viewrashi. Reads the properties file named by -Dinput, puts
 * trial, tcode and aaj into the default SharedPreferences and ptx, mtx and code into the Intent,
 * starts the screen, clicks the views named by -Dtaps in order and prints what the screen shows.
 * Run only on request: mvn -q test -Dtest=Launch -Dinput=sample.properties -Dtaps=tv2,cdbtn,sp
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // Loading through a UTF-8 Reader keeps non-Latin text intact, and the default file name is
        // resolved against the working directory.
        Properties input = new Properties();
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(System.getProperty("input", "sample.properties")), StandardCharsets.UTF_8)) {
            input.load(reader);
        }
        Context context = RuntimeEnvironment.getApplication();
        // commit writes before the screen is built, so its start-up reads see these values; an
        // absent or non-true aaj is stored as false.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("trial", input.getProperty("trial", ""))
                .putString("tcode", input.getProperty("tcode", ""))
                .putBoolean("aaj", Boolean.parseBoolean(input.getProperty("aaj")))
                .commit();
        // An absent ptx or mtx goes in as a null extra; code defaults to 0, and text that is not
        // an integer makes parseInt throw.
        Intent intent = new Intent(context, viewrashi.class)
                .putExtra("ptx", input.getProperty("ptx"))
                .putExtra("mtx", input.getProperty("mtx"))
                .putExtra("code", Integer.parseInt(input.getProperty("code", "0")));

        ActivityController<viewrashi> controller = Robolectric.buildActivity(viewrashi.class, intent).setup();
        viewrashi activity = controller.get();
        // Robolectric's speech engine never reports that it is ready; the device's engine would.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        print(activity, "start");
        // An empty taps value splits into one empty name, which is skipped below like the gaps
        // left by doubled commas.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // Each name is looked up as an id resource; a name that matches no view on the screen
            // leaves nothing to click, and the run throws.
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            // Idling runs whatever the click posted to the main looper before the state is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity, tap);
        }
        controller.pause().stop().destroy();
        System.out.println("== close");
        System.out.println("TextToSpeech shut down: " + shadowOf(activity.tts).isShutdown());
    }

    /**
     * Spoken text and toast are the latest of the whole run, so a step that made none repeats the
     * earlier value, or null.
     */
    private static void print(viewrashi activity, String step) {
        System.out.println("== " + step);
        show(activity.findViewById(android.R.id.content));
        System.out.println("spoken: " + shadowOf(activity.tts).getLastSpokenText() + " in " + shadowOf(activity.tts).getCurrentLanguage());
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        System.out.println("clipboard: " + (clip == null ? "" : clip.getItemAt(0).getText()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * A hidden view and its whole subtree are skipped, since isShown is false once the view or any
     * ancestor is not visible.
     */
    private static void show(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // TextView is checked before ViewGroup, so buttons and other TextView subclasses print
        // their text.
        if (view instanceof TextView) {
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // The background wins over the image source; the name printed is the resource the
            // drawable was created from.
            Drawable drawable = view.getBackground() != null ? view.getBackground() : ((ImageView) view).getDrawable();
            System.out.println(id + ": " + view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // Any other leaf, such as the banner, prints its laid-out size.
            System.out.println(view.getClass().getSimpleName() + ": " + view.getWidth() + "x" + view.getHeight() + " px");
        }
    }
}
