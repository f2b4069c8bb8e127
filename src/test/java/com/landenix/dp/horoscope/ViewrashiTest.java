/*
 * Tests the horoscope screen under Robolectric. start writes trial, tcode and aaj to the default
 * SharedPreferences and launches the screen with a header, a text and a code. The tests then tap
 * views and assert on text, drawables, visibility, speech, clipboard and toast, with expected
 * values traced from the constants below. InterstitialAd.served is static, and while it is null
 * every ad load fails on the main looper.
 */
package com.landenix.dp.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewrashiTest {

    /**
     * Twelve entries split on ##, one per rashi, shown as they stand with code 0.
     */
    static final String PLAIN = "t1##t2##t3##t4##t5##t6##t7##t8##t9##t10##t11##t12";
    /**
     * Three sentences split on the danda, indexed 0 to 2 by ENCODED.
     */
    static final String TRIAL = "S0।S1।S2";
    /**
     * Read with code 1, each of the twelve entries lists sentence indexes joined by k: the tests
     * expect 2k0 as S2।S0।, 1 as S1। and the last, 1k2, as S1।S2।.
     */
    static final String ENCODED = "2k0##1##0##0##0##0##0##0##0##0##0##1k2";
    /**
     * Two distinct card entries for the first two rashis plus ten copies of a third, twelve in
     * all; as asserted for X and Y, the trailing letter fills frac6.
     */
    static final String TCODE = "3k5k1k4k2k6kX##1k2k3k4k5k9kY" + "##1k1k1k1k1k1kZ".repeat(10);

    /**
     * Held for the lifecycle test; each start overwrites it.
     */
    ActivityController<viewrashi> controller;

    /**
     * Preferences are committed first because the screen reads them while setup runs.
     */
    viewrashi start(String mtx, int code, String tcode, boolean aaj) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("trial", TRIAL).putString("tcode", tcode).putBoolean("aaj", aaj).commit();
        Intent intent = new Intent(context, viewrashi.class)
                .putExtra("ptx", "Header").putExtra("mtx", mtx).putExtra("code", code);
        controller = Robolectric.buildActivity(viewrashi.class, intent).setup();
        return controller.get();
    }

    static String text(viewrashi a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails for a view without a background, since it reads the resource the background was
     * created from.
     */
    static int drawable(viewrashi a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Nothing idles the main looper after the click, so assertions see only the listener's
     * synchronous effects.
     */
    static void tap(viewrashi a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void plainTextShowsFirstEntryOnceInterstitialFails() {
        // No ad is served, so the load fails; the first rashi's name, image and text are expected
        // once setup returns.
        viewrashi a = start(PLAIN, 0, "", false);
        assertEquals("Header", text(a, R.id.ptx));
        assertEquals("মেষরাশি", text(a, R.id.rtx));
        assertEquals(R.drawable.rm1, drawable(a, R.id.img));
        Animation pulse = a.findViewById(R.id.img).getAnimation();
        assertTrue(pulse instanceof ScaleAnimation);
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());
        assertEquals("t1", text(a, R.id.mtx));
        for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.sp}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertTrue(a.findViewById(R.id.cdbtn).isEnabled());
    }

    @Test
    public void encodedEntriesPickTrialSentencesEachEndingInDandaOnEveryRashi() {
        viewrashi a = start(ENCODED, 1, "", false);
        assertEquals("S2।S0।", text(a, R.id.mtx));
        // Eleven taps move from index 0 to 11, the last rashi, whose entry 1k2 reads S1।S2।.
        for (int i = 0; i < 11; i++) {
            tap(a, R.id.tv2);
        }
        assertEquals("S1।S2।", text(a, R.id.mtx));
    }

    @Test
    public void nextAndPrevStepThroughTheTwelveRashis() {
        viewrashi a = start(PLAIN, 0, "", false);
        // Prev on the first rashi stays there instead of wrapping.
        tap(a, R.id.tv1);
        assertEquals("মেষরাশি", text(a, R.id.rtx));
        // Had next wrapped, twelve taps from index 0 would land on the first rashi again; instead
        // it stops at index 11.
        for (int i = 0; i < 12; i++) {
            tap(a, R.id.tv2);
        }
        assertEquals("মীনরাশি", text(a, R.id.rtx));
        assertEquals(R.drawable.rm12, drawable(a, R.id.img));
        assertEquals("t12", text(a, R.id.mtx));
        tap(a, R.id.tv1);
        assertEquals("কুম্ভরাশি", text(a, R.id.rtx));
        assertEquals(R.drawable.rm11, drawable(a, R.id.img));
        assertEquals("t11", text(a, R.id.mtx));
    }

    @Test
    public void cardsButtonTogglesThePanelInPlaceOfTheText() {
        viewrashi a = start(PLAIN, 0, TCODE, true);
        TextView button = a.findViewById(R.id.cdbtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(a, R.id.cdbtn);
        assertEquals("View Horoscope", button.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.mtx).getVisibility());
        // From the first entry 3k5k1k4k2k6kX: 3 gives 3/5 with rt3 in frac11, 5 gives 5/5 with
        // rate_five in frac1, and X fills frac6.
        assertEquals("3/5", text(a, R.id.frac11));
        assertEquals(R.drawable.rt3, drawable(a, R.id.st11));
        assertEquals("5/5", text(a, R.id.frac1));
        assertEquals(R.drawable.rate_five, drawable(a, R.id.st1));
        assertEquals("লাল", text(a, R.id.frac5));
        assertEquals(R.drawable.sp_red, drawable(a, R.id.st5));
        assertEquals("X", text(a, R.id.frac6));

        // The panel follows the rashi: next shows the second entry, and prev shows the first
        // again.
        tap(a, R.id.tv2);
        assertEquals("1/5", text(a, R.id.frac11));
        assertEquals(R.drawable.rt1, drawable(a, R.id.st11));
        assertEquals("গোলাপী", text(a, R.id.frac5));
        assertEquals(R.drawable.sp_pink, drawable(a, R.id.st5));
        assertEquals("Y", text(a, R.id.frac6));
        tap(a, R.id.tv1);
        assertEquals("X", text(a, R.id.frac6));

        tap(a, R.id.cdbtn);
        assertEquals("View Cards", button.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mtx).getVisibility());
        // Closing the panel removes its views rather than hiding them.
        assertNull(a.findViewById(R.id.frac11));
    }

    @Test
    public void cardsButtonNeedsCardCodesAndTheAajFlag() {
        viewrashi noCodes = start(PLAIN, 0, "", true);
        assertEquals(View.GONE, noCodes.findViewById(R.id.cdbtn).getVisibility());

        viewrashi notToday = start(PLAIN, 0, TCODE, false);
        assertEquals(View.GONE, notToday.findViewById(R.id.cdbtn).getVisibility());
        // performClick reaches the listener even on a GONE button, so this shows the panel stays
        // closed.
        tap(notToday, R.id.cdbtn);
        assertNull(notToday.findViewById(R.id.frac11));
        assertEquals(View.VISIBLE, notToday.findViewById(R.id.mtx).getVisibility());
    }

    @Test
    public void interstitialThatFailsToShowStillRevealsTheText() {
        // show reports failure at once through the stored callback, so the screen must set its
        // callback before calling show; each start's ad load hands this ad on.
        InterstitialAd.served = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }
        };
        try {
            viewrashi plain = start(PLAIN, 0, TCODE, true);
            assertEquals("t1", text(plain, R.id.mtx));
            assertEquals(View.VISIBLE, plain.findViewById(R.id.tv2).getVisibility());
            assertTrue(plain.findViewById(R.id.cdbtn).isEnabled());
            viewrashi encoded = start(ENCODED, 1, "", false);
            assertEquals("S2।S0।", text(encoded, R.id.mtx));
            assertEquals(View.VISIBLE, encoded.findViewById(R.id.sp).getVisibility());
        } finally {
            // served is static, so leaving it set would change every later test's ad load.
            InterstitialAd.served = null;
        }
    }

    @Test
    public void speakReadsTheTextOnScreenFlushingTheQueueInABengaliVoice() {
        // With English added first, the Bengali pick cannot come from simply taking the first
        // voice.
        Voice english = new Voice("en-us-x-sfg#female_2-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        Voice bengali = new Voice("bn-local", new Locale("bn", "IN"), Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        ShadowTextToSpeech.addVoice(english);
        ShadowTextToSpeech.addVoice(bengali);
        viewrashi a = start(PLAIN, 0, "", false);
        // The shadow engine never calls onInit on its own.
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("bn", shadowOf(a.tts).getCurrentLanguage().getLanguage());
        assertEquals(bengali, shadowOf(a.tts).getCurrentVoice());
        tap(a, R.id.tv2);
        tap(a, R.id.sp);
        assertEquals("t2", shadowOf(a.tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(a.tts).getQueueMode());
    }

    @Test
    public void copyAllPutsHeaderAndEveryDecodedRashiOnTheClipboard() {
        viewrashi a = start(ENCODED, 1, "", false);
        tap(a, R.id.expbtn);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The header is followed by three newlines, then for each rashi its name, a newline, the
        // decoded text and a blank line; entry 1 decodes to S1।.
        assertTrue(clip.startsWith("Header\n\n\nমেষরাশি\nS2।S0।\n\nবৃষরাশি\nS1।\n\n"));
        assertTrue(clip.endsWith("মীনরাশি\nS1।S2।\n\n"));
        assertEquals("Produced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void bannerTakesTheScreenWidthInTheAdContainer() {
        viewrashi a = start(PLAIN, 0, "", false);
        ViewGroup container = a.findViewById(R.id.adView_container2);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, container.getChildAt(0).getMeasuredWidth());
    }

    @Test
    public void closingStopsAndShutsDownSpeech() {
        viewrashi a = start(PLAIN, 0, "", false);
        // Closing must leave the speech engine both stopped and shut down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(a.tts).isStopped());
        assertTrue(shadowOf(a.tts).isShutdown());
    }
}
