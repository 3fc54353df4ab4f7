package com.mivorio.dev616791.app658798;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the gallery under Robolectric as Android's launcher would, carries out the user steps
 * given in -Dsteps and prints what the screen shows after each; Robolectric plays the system
 * (permission prompts, the WALLPAPER_CHANGED broadcast). Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryLauncher {
   private ActivityController<Gallery100713_Content> controller;
   private Bitmap wallpaper;
   private TreeSet<String> files = new TreeSet<>();
   private int toasts;
   private Dialog dialog;
   private org.robolectric.shadows.ShadowActivity.PermissionsRequest request;

   @Test
   public void launch() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      if (System.getProperty("device") != null) {
         ShadowBuild.setManufacturer(System.getProperty("device"));
      }
      if (System.getProperty("uimode") != null) {
         RuntimeEnvironment.setQualifiers("+" + System.getProperty("uimode"));
      }
      if (Boolean.getBoolean("granted")) {
         shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, Boolean.getBoolean("rationale"));
      // The system's own screens are there; -Dnoapps=true leaves no app for a chooser.
      shadowOf(app).checkActivities(true);
      systemScreen(new Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage(app.getPackageManager().getPermissionControllerPackageName()));
      systemScreen(new Intent(Intent.ACTION_SET_WALLPAPER));
      if (!Boolean.getBoolean("noapps")) {
         systemScreen(new Intent(Intent.ACTION_CHOOSER));
      }
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, Gallery100713_Content.class.getName());
      if (System.getProperty("index") != null) {
         intent.putExtra("index_position", Integer.getInteger("index"));
      }
      controller = Robolectric.buildActivity(Gallery100713_Content.class, intent).setup();
      report("start" + (intent.hasExtra("index_position") ? " with index_position " + Integer.getInteger("index") : ""));
      String steps = System.getProperty("steps", "");
      for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
         String[] parts = step.trim().split(":", 2);
         String arg = parts.length > 1 ? parts[1] : "";
         Gallery100713_Content activity = controller.get();
         switch (parts[0]) {
            case "swipe":
               activity.pager.setCurrentItem(arg.isEmpty() ? activity.pager.getCurrentItem() + 1 : Integer.parseInt(arg), false);
               break;
            case "menu":
               chooseOption(activity, arg);
               break;
            case "longpress":
               longPressPhoto(activity);
               idle();
               AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
               StringBuilder items = new StringBuilder();
               for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
                  MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(i);
                  items.append(" [").append(item.getTitle()).append(", group ").append(item.getGroupId()).append("]");
                  if (item.getTitle().equals(arg.isEmpty() ? null : activity.getString(activity.getResources().getIdentifier("photo_context_menu_" + arg, "string", activity.getPackageName())))) {
                     shadowOf(menu).clickOnItem(i);
                  }
               }
               System.out.println("  context menu \"" + shadowOf(menu).getTitle() + "\":" + items);
               dialog = menu;
               break;
            case "allow":
            case "deny":
               answerPermission(activity, parts[0].equals("allow"));
               break;
            case "rotate":
               controller.recreate();
               break;
            case "back":
               if (dialog != null && dialog.isShowing()) {
                  dialog.onBackPressed();
               } else {
                  activity.onBackPressed();
               }
               break;
            default:
               throw new IllegalArgumentException("Unknown step " + step);
         }
         report(step);
      }
      String png = System.getProperty("png");
      if (png != null) {
         View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : controller.get().getWindow().getDecorView();
         Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
         screen.draw(new Canvas(shot));
         try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
         }
         System.out.println("screen saved to " + png);
      }
      tearDownGlide();
   }

   private static void systemScreen(Intent intent) {
      ResolveInfo screen = new ResolveInfo();
      screen.activityInfo = new ActivityInfo();
      screen.activityInfo.packageName = "android";
      screen.activityInfo.name = intent.getAction();
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, screen);
   }

   /** Opens the options menu as the overflow does and chooses the item with that id name. */
   static boolean chooseOption(Gallery100713_Content activity, String idName) {
      Menu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);
      MenuItem item = menu.findItem(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
      return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
   }

   static void longPressPhoto(Gallery100713_Content activity) {
      currentPage(activity).findViewById(R.id.photo).performLongClick();
   }

   /** The system's answer to the permission prompt, or the user's to the rationale dialog. */
   static void answerPermission(Gallery100713_Content activity, boolean allow) {
      AlertDialog rationale = ShadowAlertDialog_latest();
      if (rationale != null && rationale.isShowing()) {
         rationale.getButton(allow ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
         return;
      }
      String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
      org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      if (allow) {
         shadowOf(activity.getApplication()).grantPermissions(permission);
      }
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {allow ? 0 : -1});
   }

   private static AlertDialog ShadowAlertDialog_latest() {
      return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
   }

   static View currentPage(Gallery100713_Content activity) {
      return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, activity.pager.getCurrentItem())).getView();
   }

   /** Runs the main looper until the current page's photo has landed, for ten seconds at most. */
   static Drawable awaitPhoto(Gallery100713_Content activity) throws InterruptedException {
      ImageView photo = currentPage(activity).findViewById(R.id.photo);
      for (long end = System.currentTimeMillis() + 10000; photo.getDrawable() == null && System.currentTimeMillis() < end; ) {
         idle();
         Thread.sleep(10);
      }
      return photo.getDrawable();
   }

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   static void tearDownGlide() {
      Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
      ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
   }

   private void report(String step) throws Exception {
      Gallery100713_Content activity = controller.get();
      Bitmap now = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
      idle();
      if (now != null && now != wallpaper) {
         // The system tells the apps that the wallpaper changed.
         wallpaper = now;
         activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
         idle();
      }
      System.out.println("== " + step);
      if (activity.isFinishing()) {
         System.out.println("  the gallery is closed");
      } else {
         Drawable photo = awaitPhoto(activity);
         View page = currentPage(activity);
         TextView caption = page.findViewById(R.id.photo_caption);
         ViewGroup banner = activity.findViewById(R.id.contentAdLayout);
         System.out.println("  toolbar: " + activity.getActionBar().getTitle()
               + ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? " (with Up)" : ""));
         System.out.println("  page " + (activity.pager.getCurrentItem() + 1) + " of " + activity.pagerAdapter.getCount()
               + ": " + ((TextView) page.findViewById(R.id.photo_title)).getText()
               + " | caption \"" + caption.getText() + "\" " + (caption.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
         System.out.println("  photo: " + (photo == null ? "not loaded" : "loaded, " + photo.getIntrinsicWidth() + "x" + photo.getIntrinsicHeight()
               + (photo instanceof GlideBitmapDrawable ? " " + ((GlideBitmapDrawable) photo).getBitmap().getConfig() : "")));
         System.out.println("  banner: " + (banner.getChildCount() == 0 ? "none" : banner.getChildCount() + " x \"" + ((TextView) banner.getChildAt(0)).getText() + "\""));
      }
      for (; toasts < ShadowToast.shownToastCount(); toasts++) {
         System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
      }
      Dialog latest = ShadowDialog.getLatestDialog();
      if (latest != null && latest != dialog) {
         dialog = latest;
         System.out.println("  dialog: " + (latest instanceof AlertDialog ? shadowOf((AlertDialog) latest).getMessage() : texts(latest.getWindow().getDecorView())));
      }
      if (dialog != null) {
         System.out.println("  dialog " + (dialog.isShowing() ? "showing" : "closed"));
      }
      org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      if (request != null && request != this.request) {
         this.request = request;
         System.out.println("  permission asked: " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
      }
      for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
         System.out.println("  started: " + describe(started));
         Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
         if (inner != null) {
            System.out.println("    chooser for: " + describe(inner));
         }
      }
      TreeSet<String> nowFiles = new TreeSet<>();
      list(activity.getFilesDir(), nowFiles);
      list(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nowFiles);
      for (String file : nowFiles) {
         if (!files.contains(file)) {
            System.out.println("  file written: " + file);
         }
      }
      files = nowFiles;
   }

   private static String describe(Intent intent) {
      StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
      out.append(" type=").append(intent.getType()).append(" data=").append(intent.getData())
            .append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
      Bundle extras = intent.getExtras();
      if (extras != null) {
         for (String key : new TreeSet<>(extras.keySet())) {
            if (!key.equals(Intent.EXTRA_INTENT)) {
               out.append(" ").append(key).append("=").append(extras.get(key));
            }
         }
      }
      return out.toString();
   }

   private static String texts(View view) {
      if (view instanceof TextView) {
         return ((TextView) view).getText().toString();
      }
      StringBuilder out = new StringBuilder();
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
      return out.toString();
   }

   private static void list(File dir, TreeSet<String> into) {
      File[] children = dir.listFiles();
      for (File child : children == null ? new File[0] : children) {
         if (child.isDirectory()) {
            list(child, into);
         } else {
            into.add(child.getAbsolutePath() + " (" + child.length() + " bytes)");
         }
      }
   }
}
