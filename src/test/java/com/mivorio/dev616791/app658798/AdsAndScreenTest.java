/*
 * Starts the gallery through GalleryLauncher and checks the banner, the interstitial, the
 * audio-pause receiver, Glide's bitmap format and the base screen's theme, toolbar and analytics.
 * tearDown resets the interstitial state and Glide's singleton after each test, because both are
 * static and would otherwise leak into the next test. runsFor turns one showAdThen call into a
 * short string of run counts, so each AdState case fits in one assertion.
 */
package com.mivorio.dev616791.app658798;

import static com.mivorio.dev616791.app658798.GalleryLauncher.idle;
import static com.mivorio.dev616791.app658798.GalleryLauncher.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The banner, the interstitial, the audio-pause receiver, Glide's options and the base screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndScreenTest {
   @After
   public void tearDown() {
      // Tests change this static setting; ON_CLOSE is restored because it is the value AdSettings
      // starts with.
      AdSettings.interstitialState = AdState.ON_CLOSE;
      GalleryLauncher.tearDownGlide();
   }

   @Test
   public void delayedLoadReplacesTheBannerWithoutAddingOne() {
      // Only create runs here, so the child read next is whatever the creation step placed. The
      // later start, post and idle must replace it with a different view while leaving exactly one
      // child.
      ActivityController<Gallery100713_Content> controller = Robolectric.buildActivity(Gallery100713_Content.class).create();
      ViewGroup adLayout = controller.get().findViewById(R.id.contentAdLayout);
      View first = adLayout.getChildAt(0);
      controller.start().postCreate(null).resume().visible();
      idle();
      assertEquals(1, adLayout.getChildCount());
      assertNotSame(first, adLayout.getChildAt(0));
   }

   /** Counts how often the guarded action ran: after the call, after the ad opened, after it closed. */
   private static String runsFor(int adState, boolean adLoaded) {
      AdSettings.interstitialState = adState;
      // Before its start the screen has loaded no interstitial.
      Gallery100713_Content activity = adLoaded ? start(null).get() : Robolectric.buildActivity(Gallery100713_Content.class).create().get();
      int[] runs = new int[1];
      AdHelper.forActivity(activity).showAdThen(() -> runs[0]++);
      Dialog ad = ShadowDialog.getLatestDialog();
      // No showing dialog means the action had to run directly; ON_CLOSE without a load gives "1
      // no ad".
      if (ad == null || !ad.isShowing()) {
         return runs[0] + " no ad";
      }
      // The count is written twice because the ad dialog is already open when showAdThen returns.
      // For ON_CLOSE this gives "0 0", and the dismiss below raises it to "0 0 1".
      String opened = runs[0] + " " + runs[0];
      ad.dismiss();
      // Idling lets the close callbacks and AdManager's reload run before the count and load state
      // are read.
      idle();
      // Once the ad is done the next one is loaded.
      return opened + " " + runs[0] + (AdHelper.forActivity(activity).isAdLoaded() ? " reloaded" : "");
   }

   @Test
   public void guardedActionRunsOnceWhenEachAdStateSays() {
      assertEquals("1 1 1 reloaded", runsFor(AdState.IMMEDIATE, true));
      assertEquals("1 1 1 reloaded", runsFor(AdState.NO_WAIT, true));
      assertEquals("1 1 1 reloaded", runsFor(AdState.ON_OPEN, true));
      // Only ON_CLOSE holds the action back until the ad is dismissed; the other three states have
      // run it once before the ad is closed.
      assertEquals("0 0 1 reloaded", runsFor(AdState.ON_CLOSE, true));
      assertEquals("1 no ad", runsFor(AdState.ON_CLOSE, false));
   }

   @Test
   public void backShowsTheInterstitialAndLeavesWhenItCloses() {
      Gallery100713_Content activity = start(null).get();
      idle();
      activity.onBackPressed();
      Dialog ad = ShadowDialog.getLatestDialog();
      // Back shows the ad but does not finish yet, since ON_CLOSE, restored by tearDown, defers
      // leaving until the ad closes.
      assertTrue(ad.isShowing() && !activity.isFinishing());
      ad.onBackPressed();
      idle();
      assertTrue(activity.isFinishing());
   }

   private static void sendPaused(AudioItem item) {
      // The broadcast goes out synchronously, so the receiver has already run when sendPaused
      // returns.
      Intent paused = new Intent("").putExtra("", AudioServiceMessage.MessageType.Paused.name());
      LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext).sendBroadcastSync(paused);
   }

   @Test
   public void audioPauseIsRecordedOnceAndOnlyWhenAsked() {
      // Clearing the receiver makes this test's first helper register a new one and store its own
      // application context, which is checked next.
      InterstitialHelperBase.audioServiceReceiver = null;
      Gallery100713_Content activity = start(null).get();
      assertSame(activity.getApplicationContext(), InterstitialHelperBase.appContext);
      AudioItem playing = new AudioItem("song.mp3", 1200);
      InterstitialHelperBase.lastAudioItem = playing;
      sendPaused(playing);
      // Without a pending pause request, a Paused message leaves lastAudioItem untouched.
      assertSame(playing, InterstitialHelperBase.lastAudioItem);

      idle();
      activity.onBackPressed();
      // Back with a loaded ad goes through showAdThen, which sets the pending flag before showing
      // the ad.
      assertTrue(InterstitialHelperBase.audioPausePending);
      sendPaused(playing);
      // The receiver reads the item under the same hidden extra name as the message type.
      assertNull(InterstitialHelperBase.lastAudioItem);
      // The flag is cleared on use, so the next Paused message leaves the item alone again; that
      // is what makes the pause count once.
      assertFalse(InterstitialHelperBase.audioPausePending);
      InterstitialHelperBase.lastAudioItem = playing;
      sendPaused(playing);
      assertSame(playing, InterstitialHelperBase.lastAudioItem);

      Parcel parcel = Parcel.obtain();
      playing.writeToParcel(parcel, 0);
      // The parcel is rewound so createFromParcel reads from the first written value.
      parcel.setDataPosition(0);
      AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
      assertEquals("song.mp3 1200", copy.source + " " + copy.positionMillis);
   }

   @Test
   public void glideDecodesThePhotoWithTheConfiguredFormat() throws Exception {
      GlideBitmapDrawable photo = (GlideBitmapDrawable) GalleryLauncher.awaitPhoto(start(null).get());
      assertEquals(Bitmap.Config.ARGB_8888, photo.getBitmap().getConfig());
   }

   @Test
   public void baseScreenUsesTheGalleryOverrides() {
      Gallery100713_Content activity = start(null).get();
      // The gallery returns the pinned style, not the base class's unpinned default for detail
      // screens. Pinned shows up as windowActionBarOverlay being false.
      assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());
      assertFalse(activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowActionBarOverlay}).getBoolean(0, true));
      assertEquals("Photo gallery", activity.getActionBar().getTitle());
      // Up stays off because the gallery reports no reachable parent.
      assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
      // MivorioActivity.onCreate logs "type / Open / title", so this line proves the open event
      // was tracked.
      assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("Photo / Open / Photo gallery")));
   }
}
