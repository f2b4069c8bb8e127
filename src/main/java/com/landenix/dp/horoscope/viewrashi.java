/*
 * Shows a horoscope screen that steps through twelve rashis, each with a name, a pulsing image and
 * a body of text. onCreate reads stored preferences and intent extras and splits them on "##" into
 * one entry per rashi. It then wires the previous/next, speak and cards buttons, which all share
 * currentIndex as the selected rashi. The body text is either taken straight from the "mtx" extra
 * or, when the "code" extra is 1, built from numbered sentences by joinSentences. The first text
 * is put in place only after an interstitial ad closes or fails, and that is also when navigation
 * and the cards button become usable; a banner ad, text-to-speech readout and a clipboard export
 * of all twelve rashis complete the screen.
 */
package com.landenix.dp.horoscope;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public class viewrashi extends AppCompatActivity {

    /**
     * Set up asynchronously in onCreate, where the init callback picks the Bengali language and
     * voice; onDestroy stops and shuts it down.
     */
    TextToSpeech tts;
    TextView mainText, titleText, rashiText, prevButton, nextButton;
    /**
     * trialParts is the sentence pool from the "trial" preference split on the danda; mainCodes
     * has one "##"-separated entry per rashi from the "mtx" extra, read as sentence-index lists
     * when code is 1; rashiNames holds the twelve names that set the navigation bounds.
     */
    String[] trialParts, mainCodes, rashiNames;
    /**
     * Card data from the "tcode" preference: one "##"-separated entry per rashi, each a
     * "k"-separated list of seven fields. An empty string hides the cards button.
     */
    String tcode = "";
    TinyDB prefs;
    /**
     * currentIndex is the selected rashi, 0 to 11, shared by navigation, joinSentences and the
     * card panel.
     */
    int currentIndex = 0, pos = 0;
    ImageView img, speak;
    int[] rashiImageIds;
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * Holds the last loaded interstitial; set to null when a load fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * True while the card panel is shown in place of mainText. Navigation refreshes the cards only
     * in that state, because inflatedLayout and cardCodes are set only once the panel has been
     * shown.
     */
    boolean cardsShown = false;
    /**
     * Seven text slots matched by position to the seven fields of a card entry: slots 0 to 4 are
     * ratings, slot 5 is the sign name and slot 6 is shown as it stands.
     */
    int[] textIds = {
            R.id.frac11,
            R.id.frac1,
            R.id.frac2,
            R.id.frac3,
            R.id.frac4,
            R.id.frac5,
            R.id.frac6
    };
    /**
     * Only six image slots, because field 6 of a card has no picture, so the loops never look up
     * imageIds[6].
     */
    int[] imageIds = {
            R.id.st11,
            R.id.st1,
            R.id.st2,
            R.id.st3,
            R.id.st4,
            R.id.st5
    };
    /**
     * A rating from 1 to 5 picks entry rating minus 1; for example "3" shows "3/5" with
     * ratingDrawables[2].
     */
    int[] ratingDrawables = {
            R.drawable.rt1, R.drawable.rt2, R.drawable.rt3, R.drawable.rt4, R.drawable.rate_five
    };

    /**
     * A sign field from 1 to 9 picks entry value minus 1 here and in signNames, so the two arrays
     * must keep the same length and order.
     */
    int[] signDrawables = {
            R.drawable.sp_black,
            R.drawable.sp_blue,
            R.drawable.sp_green,
            R.drawable.sp_orange,
            R.drawable.sp_purple,
            R.drawable.sp_red,
            R.drawable.sp_white,
            R.drawable.sp_yellow,
            R.drawable.sp_pink
    };
    String[] signNames = {
            "কালো", "নীল", "সবুজ", "কমলা", "বেগুনি", "লাল", "সাদা", "হলুদ", "গোলাপী"
    };
    Button cardsButton;
    /**
     * The card panel, inflated on each show and removed on hide; null until the first show.
     */
    View inflatedLayout = null;
    LinearLayout cardContainer;
    String[] cardCodes;
    /**
     * Title from the "ptx" extra, also written as the first line of the clipboard export.
     */
    String headerText="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewrashi);

        prefs = new TinyDB(this);
        tcode = prefs.getString("tcode");
        String input = prefs.getString("trial");
        // Splitting on the danda gives the numbered sentence pool, so sentence n in joinSentences
        // is trialParts[n].
        trialParts = input.split("।");
        // getExtras() expects the activity to be started with extras that include "mtx".
        mainCodes = getIntent().getExtras().getString("mtx").split("##");
        cardsButton = findViewById(R.id.cdbtn);
        // Kept disabled until the interstitial flow finishes, so the panel can't open before the
        // first text is set.
        cardsButton.setEnabled(false);
        cardContainer = findViewById(R.id.lin1);
        mainText = findViewById(R.id.mtx);
        titleText = findViewById(R.id.ptx);
        rashiText = findViewById(R.id.rtx);
        prevButton = findViewById(R.id.tv1);
        nextButton = findViewById(R.id.tv2);
        img = findViewById(R.id.img);
        speak = findViewById(R.id.sp);

        // Initialize Text-to-Speech engine
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // Set the language of the text (Bengali)
                Locale bengali = new Locale("bn");
                // The result is checked only after the voice search, so a missing or unsupported
                // language is logged while the voice search still runs.
                int result = tts.setLanguage(bengali);
                // Use a Bengali voice that needs no network if one is available
                Voice voice = null;

                for (Voice v : tts.getVoices()) {
                    // The voice is matched by language. When none is found, the default voice for
                    // Bengali stays in use.
                    if (v.getLocale().getLanguage().equals(bengali.getLanguage()) && !v.isNetworkConnectionRequired()) {
                        voice = v;
                        break;
                    }
                }

                if (voice != null) {
                    tts.setVoice(voice);
                }
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "Language not supported");
                }
            } else {
                Log.e("TTS", "Initialization failed");
            }
        });

        // Show the cards button only when card codes exist and the "aaj" flag is set
        if(tcode.length()<1)
        {
            cardsButton.setVisibility(View.GONE);
        }

        else {
            if (prefs.getBoolean("aaj")) {
                cardsButton.setVisibility(View.VISIBLE);
                cardsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // cardsShown records whether the card panel is shown. Each click toggles
                        // between the cards and the main text.
                        if (!cardsShown) {

                            cardsShown = true;
                            cardsButton.setText("View Horoscope");
                            mainText.setVisibility(View.GONE);

                            LayoutInflater inflater = getLayoutInflater();
                            // With attachToRoot false, cardContainer supplies the layout params
                            // and inflate returns the panel itself rather than the parent, which
                            // is the view that must be passed to removeView later.
                            inflatedLayout = inflater.inflate(R.layout.cards, cardContainer, false);
                            cardContainer.addView(inflatedLayout);
                            cardCodes = tcode.split("##");
                            // Fields for the selected rashi; for example "3k5k1k2k4k7k12" gives
                            // ratings 3, 5, 1, 2 and 4, sign 7 and a last field "12".
                            String[] cards = cardCodes[currentIndex].split("k");
                            for (int i = 0; i < textIds.length; i++) {

                                TextView tx = inflatedLayout.findViewById(textIds[i]);
                                // Index 5 (seven slots minus 2) is the sign field: a value of 7
                                // shows signNames[6] and signDrawables[6].
                                if (i == (textIds.length - 2)) {
                                    tx.setText(signNames[Integer.valueOf(cards[i]) - 1]);
                                    ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                    int v1 = Integer.valueOf(cards[i]);
                                    im.setBackground(getResources().getDrawable(signDrawables[v1 - 1]));

                                } else {
                                    // Index 6 has no image and its text is shown unchanged.
                                    if (i == (textIds.length - 1)) {
                                        tx.setText(cards[i]);
                                    } else {
                                        // Indices 0 to 4 are ratings, shown as "n/5" with the
                                        // matching rating drawable.
                                        tx.setText(cards[i] + "/5");
                                        ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                        int v1 = Integer.valueOf(cards[i]);

                                        im.setBackground(getResources().getDrawable(ratingDrawables[v1 - 1]));
                                    }
                                }
                            }

                        } else {

                            cardsShown = false;
                            cardsButton.setText("View Cards");
                            // Removing the panel discards it, and the next show inflates a new
                            // one.
                            cardContainer.removeView(inflatedLayout);
                            mainText.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }
        }
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whatever mainText holds, even while it is hidden behind the card panel.
                String textToSpeak = mainText.getText().toString();
                speak(textToSpeak);
            }
        });
        adContainerView = findViewById(R.id.adView_container2);
        // Built in code so that loadBanner can size it to the screen width before loading.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        adContainerView.addView(adView);
        loadBanner();
        rashiImageIds = new int[]{
                R.drawable.rm1, R.drawable.rm2, R.drawable.rm3, R.drawable.rm4,
                R.drawable.rm5, R.drawable.rm6, R.drawable.rm7, R.drawable.rm8,
                R.drawable.rm9, R.drawable.rm10, R.drawable.rm11, R.drawable.rm12
        };

        rashiNames = new String[]{"মেষরাশি", "বৃষরাশি", "মিথুনরাশি", "কর্কটরাশি", "সিংহরাশি", "কন্যারাশি", "তুলারাশি", "বৃশ্চিকরাশি", "ধনুরাশি", "মকররাশি", "কুম্ভরাশি", "মীনরাশি"};
        headerText = getIntent().getExtras().getString("ptx");
        String mt = getIntent().getExtras().getString("mtx");
        // A code of 1 means the mtx entries are sentence-index lists; any other value means each
        // entry is the finished text of one rashi.
        int code = getIntent().getExtras().getInt("code");
        // m splits the same extra as mainCodes; m[currentIndex] is the plain-text path.
        String[] m = mt.split("##");

        mainText.setVisibility(View.VISIBLE);
        if (code == 1) {
            // Both paths hold back the text until the interstitial closes or fails.
            showAdThenSentences(mainText, trialParts, mainCodes);
        } else {
            showAdThenText(mainText, m[0]);
        }
        titleText.setText(headerText);

        // Starts at the first rashi, matching currentIndex 0.
        rashiText.setText(rashiNames[0]);
        // Scales from 1 to 1.2 around the image centre; with 500 ms per pass and reverse repeats,
        // one grow-and-shrink cycle takes 1 s and runs without end.
        Animation pulseAnimation = new ScaleAnimation(
                1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        pulseAnimation.setDuration(500);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);


        img.setBackgroundDrawable(getResources().getDrawable(rashiImageIds[0]));
        img.setAnimation(pulseAnimation);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last of the twelve rashis, with no wrap-around.
                if (currentIndex != rashiNames.length - 1) {
                    currentIndex++;
                    rashiText.setText(rashiNames[currentIndex]);
                    img.setBackgroundDrawable(getResources().getDrawable(rashiImageIds[currentIndex]));
                    // code is captured from onCreate, and joinSentences reads the currentIndex
                    // that was just updated.
                    if (code == 1) {
                        mainText.setText(joinSentences(trialParts, mainCodes));
                    } else {
                        mainText.setText(m[currentIndex]);
                    }

                    // Refreshes the panel in place with the new rashi's fields, so cardCodes needs
                    // an entry for every index that can be reached.
                    if (cardsShown) {

                        String[] cards = cardCodes[currentIndex].split("k");

                        for (int i = 0; i < textIds.length; i++) {


                            TextView tx = inflatedLayout.findViewById(textIds[i]);
                            if (i == (textIds.length - 2)) {
                                tx.setText(signNames[Integer.valueOf(cards[i]) - 1]);
                                ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                int v1 = Integer.valueOf(cards[i]);
                                im.setBackground(getResources().getDrawable(signDrawables[v1 - 1]));

                            } else {
                                if (i == (textIds.length - 1)) {
                                    tx.setText(cards[i]);
                                } else {
                                    tx.setText(cards[i] + "/5");
                                    ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                    int v1 = Integer.valueOf(cards[i]);

                                    im.setBackground(getResources().getDrawable(ratingDrawables[v1 - 1]));
                                }
                            }
                        }
                    }
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button, stopping at index 0.
                if (currentIndex != 0) {
                    currentIndex--;
                    rashiText.setText(rashiNames[currentIndex]);
                    img.setBackgroundDrawable(getResources().getDrawable(rashiImageIds[currentIndex]));
                    if (code == 1) {
                        mainText.setText(joinSentences(trialParts, mainCodes));
                    } else {
                        mainText.setText(m[currentIndex]);
                    }
                    if (cardsShown) {
                        String[] cards = cardCodes[currentIndex].split("k");
                        for (int i = 0; i < textIds.length; i++) {

                            TextView tx = inflatedLayout.findViewById(textIds[i]);
                            if (i == (textIds.length - 2)) {
                                tx.setText(signNames[Integer.valueOf(cards[i]) - 1]);
                                ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                int v1 = Integer.valueOf(cards[i]);

                                im.setBackground(getResources().getDrawable(signDrawables[v1 - 1]));

                            } else {
                                if (i == (textIds.length - 1)) {
                                    tx.setText(cards[i]);
                                } else {
                                    tx.setText(cards[i] + "/5");
                                    ImageView im = inflatedLayout.findViewById(imageIds[i]);
                                    int v1 = Integer.valueOf(cards[i]);

                                    im.setBackground(getResources().getDrawable(ratingDrawables[v1 - 1]));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, which the adaptive size call takes; for
        // example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Depends on adView already having its unit id and being in its container; the size is set
     * before loadAd because the request uses it.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();


        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);


        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

/**
 * Shows an interstitial, then puts the given text in place. Navigation, the speak icon and the
 * cards button are made visible and enabled only after the ad is dismissed or fails to show or load.
 */
public void showAdThenText(TextView mainText, String text)
{
    // Load and show run asynchronously, so text is captured here and applied only in the
    // callbacks.
    String id = "ca-app-pub-0000000000000000/0000000002";
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(this, id, adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

            mInterstitialAd = interstitialAd;
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    mainText.setText(text);
                    speak.setVisibility(View.VISIBLE);
                    cardsButton.setEnabled(true);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // A failed show takes the same path as dismissal, so the screen still unlocks.
                    onAdDismissedFullScreenContent();
                }
            });
            mInterstitialAd.show(viewrashi.this);

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // When loading fails no ad is shown, and the screen unlocks at once with the same
            // steps as dismissal.
            mInterstitialAd = null;
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            mainText.setText(text);
            speak.setVisibility(View.VISIBLE);
            cardsButton.setEnabled(true);
        }
    });
}
    /**
     * Indices are zero-based positions in sentences; an index outside 0 to sentences.length - 1 or
     * a part that is not a number throws.
     */
    public String joinSentences(String[] sentences,String[] codes) {
        StringBuilder text = new StringBuilder();
        // Each "k"-separated number picks one of the sentences, and every sentence gets a danda
        // appended. For example, "0k3" gives sentences[0]+"।"+sentences[3]+"।", with a trailing danda.
        String[] parts = codes[currentIndex].split("k");
        int l = parts.length;

        for (int i = 0; i < l; i++) {
            int p = Integer.valueOf(parts[i]);
            text.append(sentences[p]);
            text.append("।");
        }
        return text.toString();
    }
    /**
     * Same as joinSentences but with an explicit index, so expMeth can walk all twelve rashis
     * without moving currentIndex.
     */
    public String joinSentencesAt(String[] sentences,String[] codes,int index) {
        StringBuilder text = new StringBuilder();
        String[] parts = codes[index].split("k");
        int l = parts.length;
        for (int i = 0; i < l; i++) {
            int p = Integer.valueOf(parts[i]);
            text.append(sentences[p]);
            text.append("।");
        }
        return text.toString();
    }

    /**
     * Output is headerText, then two empty lines, then for each rashi its name, its joined
     * sentences and a blank line. It always uses the sentence-code path and does not read code.
     */
    public void expMeth(View v)
    {
        StringBuilder tx=new StringBuilder();
        tx.append(headerText);
        tx.append("\n\n\n");
        for(int i=0;i<rashiNames.length;i++)
        {
            tx.append(rashiNames[i]);
            tx.append("\n");
            tx.append(joinSentencesAt(trialParts,mainCodes,i));
            tx.append("\n\n");
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label only describes the clip; the text is what gets pasted.
        ClipData clip = ClipData.newPlainText("label", tx.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Produced", Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like showAdThenText, but the text is joined by joinSentences when the callback runs, so it uses
     * whichever rashi is current at that time.
     */
    public void showAdThenSentences(TextView mainText,String[] sentences,String[] codes)
    {
        String id = "ca-app-pub-0000000000000000/0000000002";
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        prevButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        // The text is joined when the callback runs, so it follows currentIndex at
                        // that moment.
                        mainText.setText(joinSentences(sentences,codes));
                        speak.setVisibility(View.VISIBLE);
                        cardsButton.setEnabled(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        onAdDismissedFullScreenContent();
                    }
                });
                mInterstitialAd.show(viewrashi.this);

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // Same unlock steps as dismissal, with the text joined for the current rashi.
                mainText.setText(joinSentences(sentences,codes));
                speak.setVisibility(View.VISIBLE);
                cardsButton.setEnabled(true);
            }
        });
    }

    private void speak(String text) {
        // QUEUE_FLUSH drops any speech still playing, so a second tap restarts the readout.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    @Override
    protected void onDestroy() {
        // stop halts speech in progress before shutdown releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Releases the banner's resources before the activity finishes.
        adView.destroy();
        super.onDestroy();
    }

}
