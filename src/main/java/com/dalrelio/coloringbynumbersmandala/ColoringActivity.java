/*
 * Runs the screen where one picture is colored by number. onCreate starts InitGameAsync, whose
 * callbacks (setMaxProgress, onProgressUpdate, startGameFromAsync) drive the progress bar and then
 * show either the palette or, for a finished picture, the share panel. Hint, wand and bomb counts
 * are read from the default SharedPreferences in initTools and written back in onPause. The
 * subscription tier kept in the application's subscribe model decides which counters are disabled
 * and whether ads show; the three SubscribeCore objects are rebuilt in onStart, and their
 * callbacks re-run initTools and initAds. Finishing the picture slides the palette down and the
 * share panel up, and clean reverses that.
 */
package com.dalrelio.coloringbynumbersmandala;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ButtonWithCounter;
import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.MovingView;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.utils.Sound;
import com.braveren.coloringlib.utils.XMLMonk;
import com.dalrelio.coloringbynumbersmandala.notification.AlarmHelper;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedListener;
import com.dalrelio.coloringbynumbersmandala.rewarded.RewardedType;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeCore;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeDialog;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeFactory;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeListener;
import com.dalrelio.coloringbynumbersmandala.subscribe.SubscribeType;
import com.dalrelio.coloringbynumbersmandala.unlock.UnlockHintsDialog;
import com.dalrelio.coloringbynumbersmandala.util.FileUtil;
import com.dalrelio.coloringbynumbersmandala.util.InterstitialManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as coloring, coloringView, palette, btnHint, imageModel and listener are assigned
 * here but not declared, so they come from ColoringLib. The interfaces let the loading task, the
 * rewarded video and the subscription cores report back to this activity.
 */
public class ColoringActivity extends ColoringLib implements
        RewardedListener,
        LoadingPictureObserver,
        SubscribeListener {

    private static final String TAG = "ColoringActivityLog";

    /**
     * showInterstitial reassigns both, and saveCounters writes through the shared editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Only one of these two panels is meant to be visible at a time: startGame, endGame and clean
     * each show one and hide or slide away the other.
     */
    MovingView paletteLayout;
    MovingView shareLayout;

    private ProgressBar progressBar;
    private ImageButton backButton;

    /**
     * Kept so that cancelTask can stop the load when the user leaves; every retry replaces it.
     */
    private InitGameAsync initGameAsync;

    private RewardedCore rewardedHint;

    private SubscribeCore subscribeBronze;
    private SubscribeCore subscribeSilver;
    private SubscribeCore subscribeGold;
    /**
     * Set by the subscribe dialog to the tier the user picked, so that onActivityResult can hand
     * the purchase result to that core.
     */
    private SubscribeCore currentSubscribe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);

        // Registered as a lifecycle observer, so the helper follows this activity's lifecycle
        // events.
        getLifecycle().addObserver(AlarmHelper.getInstance(this));

        // These two values are also written to the saved state and restored in
        // onRestoreInstanceState.
        setDirectoryNameSaveMin("online_bitmaps");
        setXmlOfflinePrefix("online_");

        // Taken from the application singleton before the load task starts. showInterstitial below
        // reads imageModel, so this must come first.
        imageModel = MyApplication.getInstance().getImageModel();
        api = MyApplication.getInstance().getCurrentApi();

        progressBar = findViewById(R.id.loadingProgress);

        // The load starts before prefs is assigned; everything below runs on the main thread while
        // the task works in the background.
        initGame();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply with no pending edits writes nothing; it only leaves an editor ready for later
        // puts.
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        showInterstitial();

        initTools();
        initAds();

        initRewarded();

        // The screen size is passed to both MovingView wrappers.
        displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);

        paletteLayout = new MovingView(palette, displaySize);

        // The clean, share, rate and save buttons are registered as children of the share panel,
        // so they move with it.
        shareLayout = new MovingView(findViewById(R.id.shareContainer), displaySize);
        shareLayout.AddChild(findViewById(R.id.cleanBtn));
        shareLayout.AddChild(findViewById(R.id.shareBtn));
        shareLayout.AddChild(findViewById(R.id.rateBtn));
        shareLayout.AddChild(findViewById(R.id.saveBtn));

        backButton = findViewById(R.id.back);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Skipped when the layout has no coloring view.
        if (null != coloringView) {
            this.coloringView.setZoom(0.999f);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Saves the folder name and prefix, so a recreated activity keeps the same storage names.
        super.onSaveInstanceState(savedState);
        savedState.putString("directoryName", getDirectoryNameSaveMin());
        savedState.putString("offlinePrefix", getXmlOfflinePrefix());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String dirName = savedInstanceState.getString("directoryName");
        String prefix = savedInstanceState.getString("offlinePrefix");
        // A bundle without directoryName falls back to the same defaults that onCreate sets, and
        // the prefix is replaced together with it.
        if (dirName == null) {
            dirName = "online_bitmaps";
            prefix = "online_";
        }
        setDirectoryNameSaveMin(dirName);
        setXmlOfflinePrefix(prefix);
    }

    /**
     * Shows an interstitial only when ads are on and the picture is offline or already rewarded.
     * The rewarded flag is read before it is set below, so in this call a not-yet-rewarded online
     * picture shows no ad. In every case the picture is then marked rewarded, both in the model
     * and in prefs under the key "<picName>_rewarded".
     */
    private void showInterstitial(){
        if(MyApplication.getInstance().getShowAds() && imageModel != null){
            if(!imageModel.isOnline() || imageModel.isRewarded()) {
                InterstitialManager.getInstance(this).showInterstitial();
            }
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        if(imageModel != null) {
            imageModel.setRewarded(true);
            prefsEditor.putString(imageModel.getPicName() + "_rewarded", "true");
        }
        prefsEditor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; initSubscribe releases the previous cores before it creates new
        // ones.
        initSubscribe();
    }

    /**
     * Progress is saved only once loading has completed, because coloring and imageModel are
     * needed for it. The counters are saved in every case. The XML file name is the prefix
     * followed by the zone name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isLoadComplete()) {
            coloring.hideHighlight();
            saveMiniBitmap();
            if (imageModel.isOnline()) {
                WriteXML("online_");
            } else {
                WriteXML("online_");
            }
        }
        saveCounters();
    }

    /**
     * Each call creates a new task. THREAD_POOL_EXECUTOR lets it run in parallel instead of
     * queuing behind other AsyncTasks on the default serial executor.
     */
    private void initGame() {
        initGameAsync = new InitGameAsync(this, this);
        initGameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On failure the fallback image replaces the progress bar. If isTryLoadFromOnline returns
     * true, the two are swapped back and the load is retried; this can repeat for as long as that
     * check stays true.
     */
    @Override
    public void startGameFromAsync(boolean success) {
        if (success) {
            startGame();
        } else {
            ImageView loadingBackView = findViewById(R.id.loadingBackImage);
            loadingBackView.setVisibility(View.VISIBLE);
            findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
            if (isTryLoadFromOnline()) {
                loadingBackView.setVisibility(View.INVISIBLE);
                findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                initGame();
            }
        }
    }

    /**
     * values[0] is always applied as the progress. Because the checks are nested, only values of
     * 1000 or more have any further effect. For example, 250 only sets the bar, while 1000 also
     * turns indeterminate mode off.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressBar != null) {
            progressBar.setProgress(values[0]);
        }
        if (values[0] >= 100) {
            if (values[0] >= 1000) {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }
            }
        }
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    /**
     * Called from onCreate and again from each subscription callback. Every call rebuilds the
     * three counter buttons and the listener and reloads the counts from prefs, which saveCounters
     * writes only in onPause.
     */
    private void initTools() {
        btnZoom = findViewById(R.id.zoomBtn);

        btnHint = new ButtonWithCounter(
                findViewById(R.id.hintBtn),
                findViewById(R.id.buttonH),
                findViewById(R.id.counterBackH),
                findViewById(R.id.counterH)
        );

        btnWand = new ButtonWithCounter(
                findViewById(R.id.magicWandBtn),
                findViewById(R.id.buttonMW),
                findViewById(R.id.counterBackMW),
                findViewById(R.id.counterMW)
        );

        btnBomb = new ButtonWithCounter(
                findViewById(R.id.colorBombBtn),
                findViewById(R.id.buttonB),
                findViewById(R.id.counterBackB),
                findViewById(R.id.counterB)
        );

        // A missing key gives 3. The cast to short wraps stored values above 32767.
        btnHint.setCount((short) prefs.getInt("hintsCount", 3));
        btnBomb.setCount((short) prefs.getInt("bombsCount", 3));
        btnWand.setCount((short) prefs.getInt("wandsCount", 3));

        coloringView = findViewById(R.id.coloringView);
        palette = findViewById(R.id.selectionPalette);

        // Library callbacks. Only some have bodies: the start callback hides the loading overlay,
        // disabling all colors ends the game, and tapping an active tool with a zero count opens a
        // dialog. The others take no action.
        listener = new ColoringListener() {
            @Override
            public void onColoringStart() {
                (findViewById(R.id.loadingBack)).setVisibility(View.GONE);
            }

            @Override
            public void onAllColorsDisabled() {
                endGame();
            }

            @Override
            public void onColoringLoadFailed(String errorMessage) {
                Log.i(TAG, "onColoringLoadFailed: " + errorMessage);
            }

            @Override
            public void onEmptyHint() {
                showToast(getResources().getString(R.string.choose_color));
            }

            @Override
            public void onHint() {

            }

            @Override
            public void onWand() {

            }

            @Override
            public void onBomb() {

            }

            @Override
            public void onHintZeroCount() {

            }

            @Override
            public void onWandZeroCount() {

            }

            @Override
            public void onBombZeroCount() {

            }

            @Override
            public void onEmptyWand() {

            }

            @Override
            public void onEmptyBomb() {

            }

            @Override
            public void onActiveHintZeroCount() {
                // A hint at zero offers a choice between a rewarded video and a subscription,
                // while bomb and wand go straight to the subscription dialog.
                showUnlockSubscribeDialog();
            }

            @Override
            public void onActiveBombZeroCount() {
                FlurryAgent.logEvent("Subscribe_Bomb_Click");
                showSubscribeDialog(null);
            }

            @Override
            public void onActiveWandZeroCount() {
                FlurryAgent.logEvent("Subscribe_Wand_Click");
                showSubscribeDialog(null);
            }
        };

        // Silver and bronze disable only the hint counter, gold disables all three, and any other
        // tier (NONE included) leaves every counter as built above.
        SubscribeType subscribeType = MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType();
        switch (subscribeType){
            case SILVER:
            case BRONZE:{
                btnHint.disableCounter();
                break;
            }
            case GOLD:{
                btnHint.disableCounter();
                btnBomb.disableCounter();
                btnWand.disableCounter();
                break;
            }
        }
    }

    /**
     * commit writes synchronously after each put. These three keys are the ones initTools reads
     * back.
     */
    private void saveCounters() {
        prefsEditor.putInt("hintsCount", btnHint.getCount());
        prefsEditor.commit();
        prefsEditor.putInt("wandsCount", btnWand.getCount());
        prefsEditor.commit();
        prefsEditor.putInt("bombsCount", btnBomb.getCount());
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A color value of 0 is not passed to coloring.
        int currentColor = palette.getCurrColor();
        if (currentColor != 0) {
            coloring.colorSet(currentColor);
        }
        // Runs after the color is restored.
        updateImage();
    }

    @Override
    protected void onDestroy() {
        // Releases the picture bitmap and all three subscription cores.
        super.onDestroy();
        if (this.coloring != null) {
            this.coloring.recycleBitmap();
        }
        subscribeRelease();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, and then the pending load is cancelled.
        super.onBackPressed();
        cancelTask();
    }

    private void cancelTask() {
        if (initGameAsync == null) {
            return;
        }
        // cancel(false) does not interrupt the worker thread; it only marks the task cancelled.
        initGameAsync.cancel(false);
    }

    /**
     * Click handler: plays the click sound, stops the load and closes the screen.
     */
    public void goBack(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        cancelTask();
        finish();
    }

    protected void WriteXML(String prefix) {
        ArrayList nodes = buildXMLNodes();
        // The file name is the prefix followed by the picture's zone name, so the prefix passed in
        // fixes which file is written.
        new XMLMonk().writeXML(this, prefix + imageModel.getZoneName(), null, nodes);
    }

    /**
     * A picture whose colors are all done opens straight into the finished state: share panel up,
     * tools hidden, drawing disabled and the end-of-game back button.
     */
    private void startGame() {
        if (coloring.checkColorsEnd()) {
            shareLayout.Show();
            shareLayout.MoveUp();
            coloringView.setEnabled(false);

            btnHint.hide();
            btnBomb.hide();
            btnWand.hide();
            backButton.setBackgroundResource(R.drawable.home_end_selector);
        } else {
            coloringView.setEnabled(true);
            paletteLayout.Show();
            paletteLayout.MoveUp();

            btnHint.show();
            btnBomb.show();
            btnWand.show();
        }
    }

    /**
     * The panels switch in sequence: the palette slides down and is disabled while it moves. When
     * that animation ends the palette is hidden, and the share panel shows and slides up. The
     * share panel is enabled only when its own animation ends.
     */
    protected void endGame() {
        onZoomButtonClick(btnZoom);
        btnHint.hide();
        btnBomb.hide();
        btnWand.hide();
        backButton.setBackgroundResource(R.drawable.home_end_selector);
        coloringView.setEnabled(false);

        paletteLayout.SetListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                paletteLayout.Disable();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paletteLayout.Hide();
                shareLayout.Show();

                shareLayout.SetListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.Enable();
                    }
                });

                shareLayout.MoveUp();
            }
        });
        paletteLayout.MoveDown();
    }

    /**
     * After confirmation this resets the picture and undoes endGame's layout. The share panel
     * slides down, then the palette is shown and slides up, and it is enabled only when that
     * animation ends. The panel animation and the toast run even if coloring is null.
     */
    public void clean(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ColoringActivity.this);
        builder.setMessage(R.string.reset_message);
        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (coloring != null) {
                    coloringView.setEnabled(true);

                    btnHint.show();
                    btnBomb.show();
                    btnWand.show();

                    resetColoring();

                    updColoringView();
                    backButton.setBackgroundResource(R.drawable.home_selector);
                }

                shareLayout.SetListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        shareLayout.Disable();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.Hide();

                        paletteLayout.SetListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                paletteLayout.Enable();
                            }
                        });

                        paletteLayout.Show();
                        paletteLayout.MoveUp();
                    }

                });

                shareLayout.MoveDown();

                dialog.dismiss();

                Toast.makeText(getApplicationContext(),
                        getString(R.string.reset_done_message),
                        Toast.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * When the check passes, the flag that saveImage tests is set and the image is saved at once.
     */
    public void save(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        if(FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this)){
            FileUtil.setPermissionWriteDenied(true);
            saveImage(coloring.getBitmap());
        }
    }

    /**
     * Only request code 456 is handled here; other codes go to the superclass. A grant sets the
     * flag and saves the image. A denial, or an empty result, clears the flag and shows the
     * permission message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 456) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileUtil.setPermissionWriteDenied(true);
            saveImage(coloring.getBitmap());
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.permission_message,
                    Toast.LENGTH_SHORT).show();
            FileUtil.setPermissionWriteDenied(false);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new file from FileUtil, then broadcasts a
     * media-scan request so the system media index picks it up. A null bitmap throws
     * IllegalArgumentException, which the IOException catch does not handle.
     */
    private void saveImage(Bitmap bitmap) {
        if(FileUtil.isPermissionWriteDenied()){
            String saveFolderName = getString(R.string.saveFolderName);
            File file = FileUtil.getNewFile(getApplicationContext(), saveFolderName);
            if(file != null){
                if (bitmap == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                }

                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                    Toast.makeText(this, "saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.permission_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the share with the picture name, then builds the share text from the share_comment
     * string and the app's store page address for this package.
     */
    public void share(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        Map<String, String> flurryMap = new HashMap<>();
        flurryMap.put("picId", imageModel.getPicName());
        FlurryAgent.logEvent("Coloring_Share_Click", flurryMap);
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String shareBody = getString(R.string.share_comment) + " " + link;
        shareImage(coloring.getBitmap(), "ColoringActivity", shareBody);
    }

    /**
     * Always writes to the same cache file, images/ColoringActivity.png, so each share overwrites
     * the previous one. FileProvider needs a provider declared with the authority
     * "<package>.fileprovider" that covers this cache path. The read-URI flag lets the receiving
     * app open the file.
     */
    private void shareImage(Bitmap bitmap, String fileName, String shareBody) {
        try {
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file + "/" + fileName + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }

            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, fileName + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-step prompt: "no" leads to an offer to send mail, and "yes" leads to an offer to open
     * the store page. Each outer dialog is dismissed after its follow-up dialog is shown.
     */
    public void rate(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        FlurryAgent.logEvent("Selection_Rate_Click");

        final AlertDialog.Builder builder = new AlertDialog.Builder(ColoringActivity.this);
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, (dialog, which) -> {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(ColoringActivity.this);
            builder1.setMessage(R.string.rate_mail);
            builder1.setNegativeButton(R.string.rate_mail_no, (dialog1, which1) -> {
                dialog1.dismiss();
            });
            builder1.setPositiveButton(R.string.rate_mail_yes, (dialog1, which1) -> {
                showMail(
                        getString(R.string.mail_email),
                        getString(R.string.mail_subject),
                        getString(R.string.mail_body)
                );
                dialog1.dismiss();
            });
            builder1.create().show();
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.rate_like_yes, (dialog, which) -> {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(ColoringActivity.this);
            builder1.setMessage(R.string.rate_market);
            builder1.setNegativeButton(R.string.rate_market_no, (dialog1, which1) -> {
                dialog1.dismiss();
            });
            builder1.setPositiveButton(R.string.rate_market_yes, (dialog1, which1) -> {
                showMarket(getPackageName());
                dialog1.dismiss();
            });
            builder1.create().show();
            dialog.dismiss();
        });

        builder.create().show();
    }

    /**
     * Ads are switched on only for the NONE tier. The banner is made visible and loaded only in
     * that case.
     */
    private void initAds(){
        SubscribeType subscribeType = MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType();
        switch (subscribeType){
            case NONE:{
                MyApplication.getInstance().setShowAds(true);
                break;
            }
            default:{
                MyApplication.getInstance().setShowAds(false);
                break;
            }
        }
        if(MyApplication.getInstance().getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(MyApplication.getInstance().getAdRequest());
        }
    }
    /**
     * With ads on, a rewarded hint video is prepared. Otherwise the hint counter is disabled and
     * rewardedHint stays null, which showUnlockSubscribeDialog checks.
     */
    private void initRewarded(){
        if(MyApplication.getInstance().getShowAds()) {
            rewardedHint = RewardedFactory.getRewarded(this, this, RewardedType.HINT);
            return;
        }
        btnHint.disableCounter();
    }

    /**
     * A completed video adds 3 hints; the new count reaches prefs at the next onPause.
     */
    @Override
    public void onRewardedComplete(RewardedType type, boolean completed) {
        if(completed) {
            FlurryAgent.logEvent("Hint_Rewarded_Complete");
            btnHint.incCount((short) 3);
        }
    }

    /**
     * Each of the three cores is created and initialised with the same license key and with this
     * activity as listener. Releasing first keeps repeated onStart calls from leaving earlier
     * cores alive.
     */
    private void initSubscribe(){
        subscribeRelease();

        subscribeBronze = SubscribeFactory.getSubscribe(SubscribeType.BRONZE, this);
        subscribeBronze.init(getString(R.string.license_key), this);

        subscribeSilver = SubscribeFactory.getSubscribe(SubscribeType.SILVER, this);
        subscribeSilver.init(getString(R.string.license_key), this);

        subscribeGold = SubscribeFactory.getSubscribe(SubscribeType.GOLD, this);
        subscribeGold.init(getString(R.string.license_key), this);
    }

    /**
     * Both branches rebuild the tools and the ads. On success the tier and id are stored first, so
     * initTools and initAds read the new tier.
     */
    @Override
    public void checkSubscribedOnInitialized(boolean result, SubscribeType type, String subscribeId) {
        if(result){
            MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeType(type);
            MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeId(subscribeId);
            MyApplication.getInstance().setShowAds(false);
            initTools();
            initAds();
        } else {
            initTools();
            initAds();
        }
    }

    @Override
    public void onSubscribedCallback(SubscribeType type) {
        FlurryAgent.logEvent("Coloring_Screen_Subscribe_Success " + type);
        MyApplication.getInstance().getSubscribeModel().setCurrentSubscribeType(type);
        MyApplication.getInstance().setShowAds(false);
        initTools();
        showToast(getString(R.string.subscribe_text));
        initSubscribe();
    }

    /**
     * initSubscribe assigns all three cores together, so checking bronze is enough to release the
     * other two.
     */
    private void subscribeRelease(){
        if(subscribeBronze != null){
            subscribeBronze.release();
            subscribeSilver.release();
            subscribeGold.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // The result goes to the core picked in the subscribe dialog; the superclass gets it only
        // when that core reports it was not handled.
        if(!currentSubscribe.handelResult(requestCode, responseCode, data)){
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    /**
     * Choosing a video plays the rewarded hint only if one was prepared, and the dialog closes in
     * either case. Choosing a subscription opens the tier dialog.
     */
    private void showUnlockSubscribeDialog(){
        UnlockHintsDialog unlockHintsDialog = UnlockHintsDialog.showDialog(this);
        unlockHintsDialog.setUnlockHintsDialogCallback(unlockPictureType -> {
            Sound.playSound(Sound.SoundType.CLICK);
            switch (unlockPictureType) {
                case VIDEO: {
                    if (null != rewardedHint) {
                        rewardedHint.showRewardedVideo();
                    }
                    unlockHintsDialog.dismiss();
                    break;
                }
                case SUBSCRIBE: {
                    showSubscribeDialog(null);
                    unlockHintsDialog.dismiss();
                    break;
                }
            }
        });
    }

    /**
     * Both callers pass null as the type list. For the picked tier, exactly one of the two
     * conditions holds. A user who holds a different paid tier gets updateSubscribe with the
     * current id; for example, silver to gold becomes an update. A user with no tier, or the same
     * tier, gets subscribe.
     */
    private void showSubscribeDialog(ArrayList<SubscribeType> subscribeTypes){
        SubscribeDialog subscribeDialog = SubscribeDialog.showDialog(this);
        subscribeDialog.setSubscribeTypeArrayList(subscribeTypes);
        subscribeDialog.setSubscribeDialogCallback(type -> {
            Sound.playSound(Sound.SoundType.CLICK);
            SubscribeType currentSubscribeType = MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeType();
            String currentSubscribeId = MyApplication.getInstance().getSubscribeModel().getCurrentSubscribeId();

            switch (type) {
                case BRONZE: {
                    currentSubscribe = subscribeBronze;
                    if((currentSubscribeType != SubscribeType.NONE) && (currentSubscribeType != type)){
                        FlurryAgent.logEvent("Update_Subscribe_To_Bronze_Click");
                        subscribeBronze.updateSubscribe(this, currentSubscribeId);
                    }
                    if((currentSubscribeType == SubscribeType.NONE || currentSubscribeType == type)){
                        FlurryAgent.logEvent("Subscribe_Bronze_Click");
                        subscribeBronze.subscribe(this);
                    }
                    subscribeDialog.dismiss();
                    break;
                }
                case SILVER:{
                    currentSubscribe = subscribeSilver;
                    if((currentSubscribeType != SubscribeType.NONE) && (currentSubscribeType != type)){
                        FlurryAgent.logEvent("Update_Subscribe_To_Silver_Click");
                        subscribeSilver.updateSubscribe(this, currentSubscribeId);
                    }
                    if((currentSubscribeType == SubscribeType.NONE || currentSubscribeType == type)){
                        FlurryAgent.logEvent("Subscribe_Silver_Click");
                        subscribeSilver.subscribe(this);
                    }
                    subscribeDialog.dismiss();
                    break;
                }
                case GOLD:{
                    currentSubscribe = subscribeGold;
                    if((currentSubscribeType != SubscribeType.NONE) && (currentSubscribeType != type)){
                        FlurryAgent.logEvent("Update_Subscribe_To_Gold_Click");
                        subscribeGold.updateSubscribe(this, currentSubscribeId);
                    }
                    if((currentSubscribeType == SubscribeType.NONE || currentSubscribeType == type)){
                        FlurryAgent.logEvent("Subscribe_Gold_Click");
                        subscribeGold.subscribe(this);
                    }
                    subscribeDialog.dismiss();
                    break;
                }
            }
        });
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing needs to be set up before the load task starts.
     */
    @Override
    public void onPreExecute() {

    }
}
