/*
 * Drives the gallery activity through Robolectric. Each test starts it at a pager position with
 * GalleryLauncher.start, then acts through the options menu, a long press or recreation. It then
 * inspects the held pages, the dialogs and the intents the activity started. Positions 0, 1 and 2
 * hold red.png, green.png and blue.png from the gallery_0 assets. The share and context-menu tests
 * check the chooser with assertSharesPhoto, which consumes the started intent it reads, so later
 * checks in the same test see only what was started after it.
 */
package com.mivorio.dev616791.app658798;

import static com.mivorio.dev616791.app658798.GalleryLauncher.awaitPhoto;
import static com.mivorio.dev616791.app658798.GalleryLauncher.chooseOption;
import static com.mivorio.dev616791.app658798.GalleryLauncher.page;
import static com.mivorio.dev616791.app658798.GalleryLauncher.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browsing, captions, share and the context menu. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
   @After
   public void tearDown() {
      // JUnit runs this after every test, passed or failed, so a failing assertion never skips the
      // Glide teardown.
      GalleryLauncher.tearDownGlide();
   }

   /**
    * Only VISIBLE counts as shown, so a caption that is INVISIBLE and one that is GONE both read
    * as hidden.
    */
   private static boolean captionShown(Gallery100713_Content activity, int position) {
      return page(activity, position).findViewById(R.id.photo_caption).getVisibility() == View.VISIBLE;
   }

   @Test
   public void opensOnIndexPositionWithTitleCaptionAndPhoto() throws Exception {
      // start(1) opens on index position 1, which holds the green photo.
      Gallery100713_Content activity = start(1).get();
      assertEquals("Photo gallery", activity.getActionBar().getTitle());
      assertEquals(1, activity.pager.getCurrentItem());
      assertEquals("Green", ((TextView) page(activity, 1).findViewById(R.id.photo_title)).getText().toString());
      assertEquals("A plain green photo", ((TextView) page(activity, 1).findViewById(R.id.photo_caption)).getText().toString());
      assertTrue(captionShown(activity, 1));
      assertNotNull(awaitPhoto(activity));
   }

   @Test
   public void captionsToggleOnEveryHeldPageAndSurviveRecreation() {
      // start(null) gives no position and the test expects page 0. Pages 0 and 1 are both checked
      // because toggling must reach every held page, not only the one on screen.
      ActivityController<Gallery100713_Content> controller = start(null);
      chooseOption(controller.get(), "captions");
      assertTrue(!captionShown(controller.get(), 0) && !captionShown(controller.get(), 1));
      chooseOption(controller.get(), "captions");
      assertTrue(captionShown(controller.get(), 0) && captionShown(controller.get(), 1));
      // A third toggle hides captions again before recreating, so the recreated activity must
      // carry the hidden state rather than fall back to shown.
      chooseOption(controller.get(), "captions");
      Gallery100713_Content recreated = controller.recreate().get();
      assertTrue(!captionShown(recreated, 0));
      // Page 2 is built only after recreation, so this checks that the setting also applies to
      // pages created later.
      recreated.pager.setCurrentItem(2, false);
      assertTrue(!captionShown(recreated, 2));
   }

   /** Checks the share chooser that the activity started last: it serves the photo's bytes. */
   private static void assertSharesPhoto(Gallery100713_Content activity, String photo) throws Exception {
      // Robolectric's getNextStartedActivity consumes the most recently started intent, so this
      // reads the chooser and removes it from the queue.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("image/*", send.getType());
      // Without the read grant, the receiving app could not open the content URI.
      assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
      // The last path segment must name a file directly in the files folder, so the shared photo
      // is a copy kept there.
      assertTrue(new File(activity.getFilesDir(), stream.getLastPathSegment()).exists());
      try (InputStream shared = activity.getContentResolver().openInputStream(stream);
           InputStream asset = activity.getAssets().open("Gallery100713/gallery_0/" + photo)) {
         // Byte equality with the asset shows the provider serves the photo unchanged.
         assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
      }
   }

   @Test
   public void shareOffersTheCurrentPhotoThroughTheProvider() throws Exception {
      // Position 2 holds blue.png.
      Gallery100713_Content activity = start(2).get();
      chooseOption(activity, "share");
      assertSharesPhoto(activity, "blue.png");
   }

   @Test
   public void longPressOpensContextMenuWhoseItemsRunTheirActions() throws Exception {
      Gallery100713_Content activity = start(null).get();
      // Granting storage first lets the wallpaper item go straight to its chooser instead of
      // asking for permission.
      shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
      // Share (item 1) runs first. assertSharesPhoto consumes its chooser, so the assertion after
      // the loop reads the wallpaper item's chooser.
      for (int choice = 1; choice >= 0; choice--) {
         GalleryLauncher.longPressPhoto(activity);
         AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
         assertEquals("Photo", shadowOf(menu).getTitle());
         MenuItem wallpaper = (MenuItem) shadowOf(menu).getAdapter().getItem(0);
         MenuItem share = (MenuItem) shadowOf(menu).getAdapter().getItem(1);
         // Titles and group ids are joined into one string, so a single assertion covers the order
         // and grouping of both items: wallpaper is group 1, share is group 3.
         assertEquals("Set as wallpaper / 1, Share / 3", wallpaper.getTitle() + " / " + wallpaper.getGroupId() + ", " + share.getTitle() + " / " + share.getGroupId());
         shadowOf(menu).clickOnItem(choice);
         if (choice == 1) {
            // start(null) shows position 0, so the shared photo is red.png.
            assertSharesPhoto(activity, "red.png");
         }
      }
      // The wallpaper item's chooser wraps an ATTACH_DATA intent.
      assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
   }
}
