/*
 * Tests the set-as-wallpaper flow of the gallery activity under Robolectric. With storage granted,
 * the photo is exported to a public Pictures album, found again through its content URI and
 * offered in a chooser wrapping ATTACH_DATA. Without the grant, the activity requests
 * WRITE_EXTERNAL_STORAGE, first showing a rationale dialog when the package manager says to. With
 * strict activity checking and the picker intent given to GalleryLauncher.systemScreen, the picker
 * opens; under the television qualifier the bitmap is written directly instead, with a toast for a
 * change broadcast or a failed write. A further test sets a manufacturer that removes the
 * wallpaper item from both menus.
 */
package com.mivorio.dev616791.app658798;

import static com.mivorio.dev616791.app658798.GalleryLauncher.answerPermission;
import static com.mivorio.dev616791.app658798.GalleryLauncher.chooseOption;
import static com.mivorio.dev616791.app658798.GalleryLauncher.idle;
import static com.mivorio.dev616791.app658798.GalleryLauncher.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Setting a photo as the wallpaper: permission, export, MediaStore, chooser and fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
   private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

   /** A WallpaperManager whose write fails, as on a full disk. */
   @Implements(WallpaperManager.class)
   public static class FailingWallpaperManager extends ShadowWallpaperManager {
      @Implementation
      protected int setStream(InputStream stream) throws IOException {
         throw new IOException("No room for the wallpaper");
      }
   }

   @After
   public void tearDown() {
      GalleryLauncher.tearDownGlide();
   }

   /**
    * Consumes the most recently started intent and unwraps the one inside its chooser. Something
    * must have been started, or the null return throws here.
    */
   private static Intent nextOffered(Gallery100713_Content activity) {
      return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
   }

   @Test
   public void grantedPhotoIsExportedRegisteredAndOfferedToSetAs() throws Exception {
      // Granting before start means the first set-as goes straight to export, with no permission
      // request.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
      Gallery100713_Content activity = start(1).get();
      // Cleared after start so that only events from the two set-as choices below are counted.
      Analytics.eventCounts.clear();
      chooseOption(activity, "set_as_wallpaper");
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
      // Masking tests the NEW_TASK bit alone, whatever other flags the chooser carries.
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
      Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      // The flags value 3 is FLAG_GRANT_READ_URI_PERMISSION (1) plus
      // FLAG_GRANT_WRITE_URI_PERMISSION (2). The type appears both as the intent type and as the
      // mimeType extra.
      assertEquals(Intent.ACTION_ATTACH_DATA + " image/* image/* 3", attach.getAction() + " " + attach.getType() + " " + attach.getStringExtra("mimeType") + " " + attach.getFlags());
      // A row for the data URI shows the exported file was registered with the content resolver.
      try (Cursor entry = activity.getContentResolver().query(attach.getData(), null, null, null, null)) {
         assertTrue(entry.moveToFirst());
      }
      // The export goes to a named album folder under the public Pictures directory.
      File folder = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Ositos cariñosos");
      try (InputStream asset = activity.getAssets().open("Gallery100713/gallery_0/green.png")) {
         // Position 1 is green.png, so the exported wallpaper.png must match that asset byte for
         // byte.
         assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "wallpaper.png").toPath()));
      }
      chooseOption(activity, "set_as_wallpaper");
      // A second export does not reuse the first: it gets a new URI and the name wallpaper1.png,
      // so wallpaper.png is kept.
      assertNotEquals(attach.getData(), nextOffered(activity).getData());
      assertTrue(new File(folder, "wallpaper1.png").exists());
      // One event per set-as choice, so two.
      assertEquals(2, Analytics.eventCounts.get("Photo / Set picture as").intValue());
   }

   @Test
   public void permissionIsAskedWithOrWithoutRationaleAndOnlyAGrantGoesOn() {
      Gallery100713_Content activity = start(null).get();
      shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
      chooseOption(activity, "set_as_wallpaper");
      // With the rationale flag on, a dialog explains the request before any system prompt
      // appears.
      assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      answerPermission(activity, false);
      // Declining the dialog sends no permission request.
      assertNull(shadowOf(activity).getLastRequestedPermission());
      chooseOption(activity, "set_as_wallpaper");
      answerPermission(activity, true);
      PermissionsRequest viaDialog = shadowOf(activity).getLastRequestedPermission();
      // Accepting it requests storage with request code 2.
      assertEquals(STORAGE + " 2", viaDialog.requestedPermissions[0] + " " + viaDialog.requestCode);

      shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
      chooseOption(activity, "set_as_wallpaper");
      // With the rationale flag off, no dialog shows and the request goes out directly, as a new
      // request with the same code 2.
      assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
      assertNotSame(viaDialog, shadowOf(activity).getLastRequestedPermission());
      assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

      // Cleared so the next check sees only what the two denial results start.
      shadowOf(activity).clearNextStartedActivities();
      // -1 is PERMISSION_DENIED. The empty result array in the next call is what Android delivers
      // for an interrupted request, and neither result may start anything.
      activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {-1});
      activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[0]);
      assertNull(shadowOf(activity).getNextStartedActivity());
      // Only a grant continues to the set-as chooser.
      answerPermission(activity, true);
      assertEquals(Intent.ACTION_ATTACH_DATA, nextOffered(activity).getAction());
   }

   /** Grants storage and leaves no app for a chooser, then chooses set as wallpaper. */
   private static Gallery100713_Content setWithNoAppForTheChooser() {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
      // Strict checking makes startActivity throw ActivityNotFoundException for an intent nothing
      // resolves, as a device would, so starting the chooser fails.
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      // The picker intent is handed to systemScreen, and the picker test expects exactly this
      // intent to be started next.
      GalleryLauncher.systemScreen(new Intent(Intent.ACTION_SET_WALLPAPER));
      Gallery100713_Content activity = start(null).get();
      chooseOption(activity, "set_as_wallpaper");
      // Runs work the activity posted to the main looper.
      idle();
      return activity;
   }

   @Test
   public void whenNoAppTakesTheChooserThePickerOpens() {
      // After the chooser fails, the last started intent is the wallpaper picker.
      assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(setWithNoAppForTheChooser()).getNextStartedActivity().getAction());
   }

   @Test
   @Config(qualifiers = "+television")
   public void withoutPickerThePhotoIsWrittenAndOnlyThatChangeToasts() {
      Gallery100713_Content activity = setWithNoAppForTheChooser();
      assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
      // Writing the wallpaper alone shows no toast.
      assertEquals(0, ShadowToast.shownToastCount());
      activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Two change broadcasts still give one toast, so the change is reported once.
      idle();
      assertEquals("Wallpaper set 1", ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());
   }

   @Test
   @Config(qualifiers = "+television", shadows = FailingWallpaperManager.class)
   public void aFailedWriteShowsTheFailureToast() {
      Gallery100713_Content activity = setWithNoAppForTheChooser();
      activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      idle();
      assertEquals("Could not set the wallpaper 1", ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());
   }

   @Test
   public void blockedDeviceOffersNoWallpaperItem() {
      // The manufacturer set here blocks the wallpaper item. Robolectric restores Build values
      // after each test, so other tests are unaffected.
      ShadowBuild.setManufacturer("Amazon");
      Gallery100713_Content activity = start(null).get();
      // RoboMenu lets onCreateOptionsMenu run directly, so the items it adds can be looked up.
      Menu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);
      assertNull(menu.findItem(R.id.set_as_wallpaper));
      assertNotNull(menu.findItem(R.id.captions));
      GalleryLauncher.longPressPhoto(activity);
      AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
      // The long-press menu keeps only the share item, which is group 3.
      assertEquals(1, shadowOf(contextMenu).getAdapter().getCount());
      assertEquals(3, ((MenuItem) shadowOf(contextMenu).getAdapter().getItem(0)).getGroupId());
   }
}
