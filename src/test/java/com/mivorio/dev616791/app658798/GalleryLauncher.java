/*
 * Runs the gallery the way Android's launcher would, then works through it step by step. launch
 * turns -D system properties into device setup, registers fake system screens and starts the
 * gallery. It then applies each comma-separated step and calls report after every one. report
 * idles the main looper, plays the system's wallpaper-changed broadcast and prints the screen plus
 * anything new: toasts, dialogs, permission requests, started intents and written files. The
 * instance fields remember what was last reported, so each report shows only what changed. start,
 * idle, awaitPhoto and tearDownGlide are static because AdsAndScreenTest reuses them.
 */
package com.mivorio.dev616791.app658798;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the gallery under Robolectric as Android's launcher would, carries out the
 * steps in -Dsteps and prints what the screen shows after each (options: README). It plays the
 * system too: the permission prompt and the WALLPAPER_CHANGED broadcast. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryLauncher {
   private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
   private ActivityController<Gallery100713_Content> controller;
   /**
    * The last wallpaper bitmap seen; a different instance triggers one WALLPAPER_CHANGED
    * broadcast.
    */
   private Bitmap wallpaper;
   /**
    * Each entry is a path plus its byte size, so a file rewritten with a new size is reported as
    * written again.
    */
   private TreeSet<String> files = new TreeSet<>();
   /**
    * How many toasts have been reported so far.
    */
   private int toasts;
   /**
    * The dialog last reported. The "back" step closes it, and the screenshot draws it while it
    * shows.
    */
   private Dialog dialog;
   /**
    * The permission request last printed; it is compared by identity so each new request prints
    * once.
    */
   private PermissionsRequest request;

   @Test
   public void launch() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      // The maker defaults to "Google"; -Ddevice makes Build.MANUFACTURER, which DeviceInfo reads,
      // report another maker.
      ShadowBuild.setManufacturer(System.getProperty("device", "Google"));
      if (System.getProperty("uimode") != null) {
         // The leading "+" adds the qualifier to the ones in @Config. For example,
         // -Duimode=television changes uiMode so that WallpaperHelper.hasWallpaperFallback returns
         // false.
         RuntimeEnvironment.setQualifiers("+" + System.getProperty("uimode"));
      }
      if (Boolean.getBoolean("granted")) {
         shadowOf(app).grantPermissions(STORAGE);
      }
      // This decides whether the gallery should show its explaining dialog before the system
      // prompt.
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, Boolean.getBoolean("rationale"));
      // The system's own screens are there; -Dnoapps=true leaves no app for a chooser.
      shadowOf(app).checkActivities(true);
      // With checkActivities on, starting an intent that nothing resolves throws. These fake
      // screens are therefore the only system targets that can open.
      systemScreen(new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage(app.getPackageManager().getPermissionControllerPackageName()));
      systemScreen(new Intent(Intent.ACTION_SET_WALLPAPER));
      if (!Boolean.getBoolean("noapps")) {
         systemScreen(new Intent(Intent.ACTION_CHOOSER));
      }
      System.out.println("== start, index_position " + System.getProperty("index"));
      controller = start(Integer.getInteger("index"));
      report();
      // With no -Dsteps, the split yields one empty step that matches no branch, so the start is
      // reported twice.
      for (String step : System.getProperty("steps", "").split(",")) {
         // This strips the leading lowercase word and an optional colon: "swipe:3" gives "3",
         // "longpress:share" gives "share" and a bare "swipe" gives "".
         String arg = step.replaceFirst("^[a-z]*:?", "");
         Gallery100713_Content activity = controller.get();
         System.out.println("== " + step);
         if (step.startsWith("swipe")) {
            // A bare swipe moves one page forward, while a number jumps to that zero-based page.
            // Passing false skips the smooth scroll so the page settles at once.
            activity.pager.setCurrentItem(arg.isEmpty() ? activity.pager.getCurrentItem() + 1 : Integer.parseInt(arg), false);
         } else if (step.startsWith("menu:")) {
            chooseOption(activity, arg);
         } else if (step.startsWith("longpress")) {
            longPressPhoto(activity);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The menu is remembered so "back" can close it and the screenshot can draw it.
            dialog = menu;
            for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
               MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(i);
               System.out.println("  context menu \"" + shadowOf(menu).getTitle() + "\": " + item.getTitle() + ", group " + item.getGroupId());
               // The title is lowercased but arg is not, so arg must be typed in lowercase. Every
               // matching item is clicked, and an empty arg searches for "-", so a plain longpress
               // usually only lists the menu.
               if (item.getTitle().toString().toLowerCase().contains(arg.isEmpty() ? "-" : arg)) {
                  shadowOf(menu).clickOnItem(i);
               }
            }
         } else if (step.equals("allow") || step.equals("deny")) {
            answerPermission(activity, step.equals("allow"));
         } else if (step.equals("rotate")) {
            // Recreate rebuilds the activity as a configuration change would; this is why the
            // activity is re-read from the controller at the start of each step.
            controller.recreate();
         } else if (step.equals("back") && dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
         } else if (step.equals("back")) {
            activity.onBackPressed();
         } else if (!step.isEmpty()) {
            // An unknown step stops the run instead of being skipped.
            throw new IllegalArgumentException("Unknown step " + step);
         }
         report();
      }
      if (System.getProperty("png") != null) {
         View screen = (dialog != null && dialog.isShowing() ? dialog.getWindow() : controller.get().getWindow()).getDecorView();
         // The bitmap matches the decor view's size; NATIVE graphics mode makes draw produce real
         // pixels.
         Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
         screen.draw(new Canvas(shot));
         try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
         }
         System.out.println("screen saved to " + System.getProperty("png"));
      }
      // This resets Glide's singleton so a later run starts with fresh state.
      tearDownGlide();
   }

   /** Starts the gallery as Android's launcher does, on page index when it is given. */
   static ActivityController<Gallery100713_Content> start(Integer index) {
      // An explicit MAIN/LAUNCHER intent, matching what a home-screen tap sends.
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), Gallery100713_Content.class.getName());
      if (index != null) {
         intent.putExtra("index_position", index);
      }
      // setup drives the activity through create, start, postCreate, resume and visible in one
      // call.
      return Robolectric.buildActivity(Gallery100713_Content.class, intent).setup();
   }

   static void systemScreen(Intent intent) {
      // Each fake screen belongs to the "android" package and is named after its intent action, so
      // the package manager resolves the intent to it.
      ResolveInfo screen = new ResolveInfo();
      screen.activityInfo = new ActivityInfo();
      screen.activityInfo.packageName = "android";
      screen.activityInfo.name = intent.getAction();
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, screen);
   }

   /** Opens the options menu as the overflow does and chooses the item with that id name. */
   static void chooseOption(Gallery100713_Content activity, String idName) {
      // onCreateOptionsMenu fills an empty RoboMenu. Selecting through FEATURE_OPTIONS_PANEL then
      // reaches onOptionsItemSelected as an overflow tap would.
      Menu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);
      activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())));
   }

   static void longPressPhoto(Gallery100713_Content activity) {
      // The long click opens the context menu that PhotoViewerFragment registered; idling lets its
      // dialog appear.
      currentPage(activity).findViewById(R.id.photo).performLongClick();
      idle();
   }

   /** The user's answer to the explaining dialog, else the system's to the permission prompt. */
   static void answerPermission(Gallery100713_Content activity, boolean allow) {
      // If the explaining dialog is up, the answer is a click on its button; otherwise the answer
      // goes to the system prompt.
      AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
      if (rationale != null && rationale.isShowing()) {
         rationale.getButton(allow ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
         idle();
      } else {
         PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
         if (allow) {
            // The permission is granted before the callback so the gallery's permission check
            // agrees with the result it receives.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
         }
         // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, one per requested permission.
         activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {allow ? 0 : -1});
      }
   }

   static View page(Gallery100713_Content activity, int position) {
      return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, position)).getView();
   }

   static View currentPage(Gallery100713_Content activity) {
      return page(activity, activity.pager.getCurrentItem());
   }

   /** Runs the main looper until the current page's photo has landed, for ten seconds at most. */
   static Drawable awaitPhoto(Gallery100713_Content activity) throws InterruptedException {
      ImageView photo = currentPage(activity).findViewById(R.id.photo);
      // The loop polls, idling and then sleeping 10 ms until a drawable appears or ten seconds
      // pass. On timeout it returns null, which report prints as "not loaded".
      for (long end = System.currentTimeMillis() + 10000; photo.getDrawable() == null && System.currentTimeMillis() < end; ) {
         idle();
         Thread.sleep(10);
      }
      return photo.getDrawable();
   }

   static void idle() {
      // Runs every task queued on the main looper, including posts such as the delayed ad load.
      shadowOf(Looper.getMainLooper()).idle();
   }

   static void tearDownGlide() {
      Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
      ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
   }

   private void report() throws Exception {
      Gallery100713_Content activity = controller.get();
      idle();
      // The bitmap is compared by identity, so the broadcast fires only when a new bitmap has been
      // set since the last report.
      Bitmap now = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
      if (now != null && now != wallpaper) {
         wallpaper = now;
         // The gallery's own code sets the wallpaper, and this broadcast, which the system would
         // send, follows it; the idle after it lets receivers react.
         activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
         idle();
      }
      // Once back has closed the gallery, its page is not printed.
      if (activity.isFinishing()) {
         System.out.println("  the gallery is closed");
      } else {
         Drawable photo = awaitPhoto(activity);
         TextView caption = currentPage(activity).findViewById(R.id.photo_caption);
         LinearLayout banner = activity.findViewById(R.id.contentAdLayout);
         System.out.println("  toolbar: " + activity.getActionBar().getTitle() + ", Up " + activity.isParentReachable()
               + "\n  page " + (activity.pager.getCurrentItem() + 1) + " of " + activity.pagerAdapter.getCount() + ": "
               + ((TextView) currentPage(activity).findViewById(R.id.photo_title)).getText()
               + ", caption \"" + caption.getText() + "\" " + (caption.isShown() ? "shown" : "hidden")
               + "\n  photo: " + (photo instanceof GlideBitmapDrawable ? "loaded, " + photo.getIntrinsicWidth() + "x"
                     + photo.getIntrinsicHeight() + " " + ((GlideBitmapDrawable) photo).getBitmap().getConfig() : "not loaded")
               + "\n  banner: " + banner.getChildCount() + " x " + ((TextView) banner.getChildAt(0)).getText());
      }
      // Only toasts shown since the last report add lines.
      for (; toasts < ShadowToast.shownToastCount(); toasts++) {
         System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
      }
      if (ShadowDialog.getLatestDialog() != dialog) {
         dialog = ShadowDialog.getLatestDialog();
         // Any dialog that is not an AlertDialog is reported as the full-screen ad.
         System.out.println("  dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "full-screen ad"));
      }
      if (dialog != null) {
         System.out.println("  dialog " + (dialog.isShowing() ? "showing" : "closed"));
      }
      PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
      if (asked != null && asked != request) {
         request = asked;
         System.out.println("  permission asked: " + Arrays.toString(request.requestedPermissions) + ", code " + request.requestCode);
      }
      // Drains every started intent. The inner loop follows EXTRA_INTENT, so a chooser is printed
      // together with the intent it wraps.
      for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
         for (String label = "  started: "; started != null; label = "    chooser for: ") {
            System.out.println(label + started.getAction() + ", type " + started.getType() + ", data " + started.getData()
                  + ", flags 0x" + Integer.toHexString(started.getFlags()) + ", extras " + started.getExtras());
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
         }
      }
      // Both the private files dir and public Pictures are listed, and only entries absent from
      // the last listing are printed.
      TreeSet<String> nowFiles = new TreeSet<>();
      list(activity.getFilesDir(), nowFiles);
      list(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nowFiles);
      nowFiles.stream().filter(file -> !files.contains(file)).forEach(file -> System.out.println("  file written: " + file));
      files = nowFiles;
   }

   private static void list(File dir, TreeSet<String> into) {
      // listFiles returns null for a missing directory, which is treated as empty.
      for (File child : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
         if (child.isDirectory()) {
            list(child, into);
         } else {
            into.add(child + " (" + child.length() + " bytes)");
         }
      }
   }
}
