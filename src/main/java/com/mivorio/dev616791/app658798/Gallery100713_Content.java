/*
 * Full-screen photo viewer that pages through the photos listed in a string-array resource, with
 * one PhotoViewerFragment per page built from that entry's asset path, title and caption. Caption
 * visibility is toggled from the options menu, saved under "CaptionState", and pushed to live
 * pages through weak references kept by the adapter. Setting a wallpaper goes from a menu item
 * through ensureWritePermission, then setAsWallpaper. That either writes the asset straight to
 * WallpaperManager or, in setAsPicture, exports it to the public Pictures folder, resolves a
 * MediaStore Uri and opens an ATTACH_DATA chooser. The wallpaperSetPending flag is shared with
 * WallpaperReceiver so a success toast appears only for changes started here. Sharing copies the
 * asset into internal storage and sends it through a FileProvider Uri.
 */
package com.mivorio.dev616791.app658798;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100713_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
   PhotoViewPager pager;
   Gallery100713_Content.PhotoPagerAdapter pagerAdapter;
   int selectedPosition = -1;
   /**
    * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
    */
   private boolean readIndexFromIntent = true;
   /**
    * False when DeviceInfo reports wallpapers blocked; it hides the wallpaper menu entries and
    * makes setAsWallpaper and setAsPicture return without acting.
    */
   private boolean wallpaperEnabled = !DeviceInfo.isWallpaperBlocked();
   private boolean shareEnabled = true;
   private boolean captionsEnabled = true;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
   /**
    * Set just before a WallpaperManager write and cleared on IOException or by WallpaperReceiver
    * after its toast, so wallpaper changes made elsewhere show no toast.
    */
   private boolean wallpaperSetPending = false;
   /**
    * Passed to each new page fragment and saved across recreation; onCreate and
    * onRestoreInstanceState overwrite the constructor's value.
    */
   private boolean captionsVisible;
   private AdHelper adHelper;
   /**
    * Holds 2, the code onRequestPermissionsResult checks; the rationale dialog's listener reads it
    * when it requests permission.
    */
   private int storagePermissionRequestCode;
   private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();

   public Gallery100713_Content() {
      this.captionsVisible = this.captionsEnabled;
      this.adHelper = null;
   }

   private Uri exportPhoto(int position, boolean forWallpaper) {
      String assetPath = this.getPhotoAssetPath(position);
      String nameExt = "";
      Uri resultUri = null;
      File destinationFile = null;
      if(assetPath != "") {
         Uri assetUri = Uri.parse(assetPath);
         if(assetUri != null) {
            String assetFilename = assetUri.getLastPathSegment();
            String assetExt = assetFilename.substring(assetFilename.lastIndexOf("."));
            if(forWallpaper) {
               if(assetFilename != null && !"".equals(assetFilename)) {
                  nameExt = assetFilename.substring(assetFilename.lastIndexOf("."));
                  assetFilename = "wallpaper";
               } else {
                  assetFilename = "wallpaper";
                  nameExt = ".jpg";
               }
            } else if(assetFilename != null && !"".equals(assetFilename)) {
               nameExt = assetExt;
            } else {
               assetFilename = "image";
               nameExt = ".jpg";
            }

            File savedPicDirectory;
            // Both branches give the same folder; API 8 added getExternalStoragePublicDirectory,
            // so older builds assemble the path by hand.
            if(Build.VERSION.SDK_INT >= 8) {
               savedPicDirectory = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Ositos cariñosos");
            } else {
               savedPicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ositos cariñosos");
            }

            if(!savedPicDirectory.exists()) {
               savedPicDirectory.mkdirs();
            }

            String dirPath = savedPicDirectory.getAbsolutePath();
            String validatedName = null;
            if(dirPath != null) {
               validatedName = uniqueFileName(dirPath, assetFilename, nameExt);
            }

            if(validatedName != null) {
               resultUri = Uri.parse(validatedName);
               if(resultUri != null) {
                  destinationFile = new File(resultUri.getPath());
               }
            }

            if(destinationFile != null) {
               try {
                  // openFd works only on assets stored uncompressed in the APK; for others it
                  // throws IOException, which lands in the catch below.
                  AssetFileDescriptor assetFile = this.getResources().getAssets().openFd(assetPath);
                  copyStream(assetFile, destinationFile);
                  // The scanner broadcast lets MediaStore and gallery apps see the new file.
                  Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", resultUri);
                  this.sendBroadcast(mediaScanIntent);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
            return resultUri;
         }
      }

      return null;
   }

   // Looks up the MediaStore entry for the file, inserting one if it is missing
   private static Uri findMediaUri(Context c, File imageFile) {
      String imageFilePath = imageFile.getAbsolutePath();
      ContentResolver resolver = c.getContentResolver();
      Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      String idColName = "_id";
      String[] projection = new String[]{idColName};
      String selection = "_data=? ";
      String[] selectionArgs = new String[]{imageFilePath};
      // Matches the MediaStore row whose _data column equals the file's absolute path; only the
      // _id column is read.
      Cursor cur = resolver.query(imageUri, projection, selection, selectionArgs, (String)null);
      if(cur != null && cur.moveToFirst()) {
         int columnIndex = cur.getColumnIndex(idColName);
         int id = cur.getInt(columnIndex);
         cur.close();
         // The found id is appended to the images collection Uri to form that row's content Uri.
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }
      if(cur != null) {
         cur.close();
      }
      if(imageFile.exists()) {
         ContentValues values = new ContentValues();
         // From API 29 MediaStore refuses a path in _data: the entry names the file by its name and
         // its folder under Pictures, and MediaStore fills in _data.
         values.put("_display_name", imageFile.getName());
         // Only the parent folder's name is used, so a file in Pictures/X is registered with
         // relative path Pictures/X. The insert returns the new row's Uri, or null if the resolver
         // refuses it.
         values.put("relative_path", "Pictures" + File.separator + imageFile.getParentFile().getName());
         return c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
         return null;
      }
   }

   /**
    * Copies the asset to the file in 8 KB chunks and closes both streams in the finally block.
    * Copy and close failures are logged and rethrown; per Java rules, an exception thrown while
    * closing replaces one thrown by the copy.
    */
   private static void copyStream(AssetFileDescriptor assetFile, File destinationFile) throws IOException {
      BufferedInputStream in = null;
      OutputStream out = null;

      try {
         byte[] buffer = new byte[8192];
         in = new BufferedInputStream(assetFile.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(destinationFile));

         int read;
         while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
         }
      } catch (IOException copyException) {
         copyException.printStackTrace();
         throw copyException;
      } finally {
         try {
            if(in != null) {
               in.close();
            }

            if(out != null) {
               out.close();
            }
         } catch (IOException closeException) {
            closeException.printStackTrace();
            throw closeException;
         }

      }

   }

   // Appends a counter to the name until no file with that name exists
   private static String uniqueFileName(String path, String filename, String extension) {
      String fullFileName = filename + extension;
      File f = new File(path, fullFileName);
      int appendix = 0;

      // With filename "wallpaper" and extension ".jpg", wallpaper.jpg is tried first, then
      // wallpaper1.jpg, wallpaper2.jpg and so on until a name is free.
      for(boolean isExisting = f.exists(); isExisting; isExisting = f.exists()) {
         ++appendix;
         fullFileName = filename + appendix + extension;
         f = new File(path, fullFileName);
      }

      return "file://" + path + File.separator + fullFileName;
   }

   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }

   /**
    * Code 2 is the storage request from ensureWritePermission; on a grant, the wallpaper is set
    * from the page shown now. A denial does nothing.
    */
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode == 2) {
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            int currentPosition = this.pager.getCurrentItem();
            this.setAsWallpaper(currentPosition);
         }
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   /**
    * Gate before setting a wallpaper. If write permission is already held, it sets the wallpaper
    * at once. If Android says a rationale should be shown, a dialog explains the request first.
    * Otherwise the permission is requested directly, and the flow resumes in
    * onRequestPermissionsResult.
    */
   private void ensureWritePermission() {
      this.storagePermissionRequestCode = 2;
      int permissionCheck = this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
      if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
         if(this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            String message = this.getString(R.string.file_save_permission_request);
            this.showPermissionRationale(message, new DialogInterface.OnClickListener() {
               public final void onClick(DialogInterface dialog, int which) {
                  // OK and Cancel share this listener; only the positive button requests the
                  // permission.
                  switch(which) {
                     case DialogInterface.BUTTON_POSITIVE:
                        Gallery100713_Content.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100713_Content.this.storagePermissionRequestCode);
                  }

               }
            });
         } else {
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
         }
      } else {
         int currentPosition = this.pager.getCurrentItem();
         this.setAsWallpaper(currentPosition);
      }

   }

   private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
      (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
   }

   /**
    * Items are told apart by group id, 1 for wallpaper and 3 for share, while every item id is 0;
    * onContextItemSelected switches on the group.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      if(this.wallpaperEnabled) {
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }

      if(this.shareEnabled) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }

   }

   public boolean onContextItemSelected(MenuItem item) {
      int currentPosition = this.pager.getCurrentItem();
      if(currentPosition != -1) {
         switch(item.getGroupId()) {
            case 1:
               if(this.wallpaperEnabled) {
                  this.ensureWritePermission();
               }

               return true;
            // Group 2 is consumed without any action.
            case 2:
               return true;
            default:
               return super.onContextItemSelected(item);
            case 3:
               if(this.shareEnabled) {
                  Intent shareIntent = this.createShareChooser(currentPosition);
                  if(shareIntent != null) {
                     this.startActivity(shareIntent);
                  }
               }

               return true;
         }
      } else {
         return super.onContextItemSelected(item);
      }
   }

   /**
    * Does nothing for an index outside the adapter's range, so callers may pass position + 1 on
    * the last page. instantiateItem returns the page's existing fragment or creates one, and the
    * override also records it in pageFragments. The second argument is the visibility value
    * itself, not a flag.
    */
   private void refreshFragment(int index, boolean updateCaptionVisibility, boolean updateContent) {
      if(index >= 0 && index < this.pagerAdapter.getCount()) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, index);
         if(fragment != null) {
            fragment.setCaptionsVisible(updateCaptionVisibility, updateContent);
         }
      }

   }

   /**
    * Copies the asset into the app's internal files directory under a name built from the current
    * time in milliseconds plus the asset's extension. It then shares that copy through a
    * FileProvider Uri with authority packageName + ".provider" and grants the receiver read
    * access. Any exception yields null, so the share action silently does nothing.
    */
   private Intent createShareIntent(int currentItemIndex) {
      if(!this.shareEnabled) {
         return null;
      } else {
         Intent shareIntent = new Intent("android.intent.action.SEND");
         shareIntent.setType("image/*");
         String assetPath = this.getPhotoAssetPath(currentItemIndex);
         String nameExt;
         if(assetPath != "") {
            File file = null;
            nameExt = assetPath.substring(assetPath.lastIndexOf("."));

            try {
               String fileName = System.currentTimeMillis() + nameExt;
               file = new File(this.getFilesDir(), fileName);
               try(InputStream input = this.getAssets().open(assetPath); FileOutputStream fout = new FileOutputStream(file)) {
                  byte[] buffer = new byte[1024];
                  int bytesRead;
                  while((bytesRead = input.read(buffer, 0, 1024)) > 0) {
                     fout.write(buffer, 0, bytesRead);
                  }
               }
               Uri photoUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
               shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               shareIntent.putExtra("android.intent.extra.STREAM", photoUri);
               return shareIntent;
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }
   }

   /**
    * A null from createShareIntent passes through unchanged; callers start the chooser only when
    * it is non-null.
    */
   private Intent createShareChooser(int currentItemIndex) {
      if(!this.shareEnabled) {
         return null;
      } else {
         Intent shareIntent = this.createShareIntent(currentItemIndex);
         if(shareIntent != null) {
            String shareChooserText = this.getString(R.string.share_using);
            shareIntent = Intent.createChooser(shareIntent, shareChooserText);
         }

         return shareIntent;
      }
   }

   /**
    * Returns "" when the position is out of range or the resource entry is blank; callers test for
    * that return to skip work. For example, entry "a.jpg" at position 0 becomes
    * "Gallery100713/gallery_0/a.jpg".
    */
   private String getPhotoAssetPath(int position) {
      Resources r = this.getResources();
      String[] photoFiles = r.getStringArray(R.array.Gallery100713_photo_files);
      if(position >= 0 && position < photoFiles.length) {
         String photoFile = photoFiles[position];
         if(!photoFile.isEmpty()) {
            String photoAssetPath = "Gallery100713/gallery_0/" + photoFiles[position];
            return photoAssetPath;
         }
      }

      return "";
   }

   /**
    * Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight into
    * WallpaperManager. In every other case the work goes to setAsPicture, which lets the user pick
    * the app that applies the image.
    */
   private void setAsWallpaper(int position) {
      if(this.wallpaperEnabled) {
         if(Build.VERSION.SDK_INT < 9 && !WallpaperHelper.prefersSetAsChooser()) {
            String photoFile = this.getPhotoAssetPath(position);
            if(photoFile != "") {
               try {
                  // Set before the write so the WALLPAPER_CHANGED broadcast that follows triggers
                  // the success toast.
                  this.wallpaperSetPending = true;
                  try(InputStream stream = this.getResources().getAssets().open(photoFile)) {
                     WallpaperManager.getInstance(this).setStream(stream);
                  }
                  // Analytics are recorded only after setStream returned without an exception.
                  Analytics.trackEvent(this.getActivityTypeForAnalytics(), "Set as wallpaper", photoFile);
                  Analytics.trackEventCount(this.getActivityTypeForAnalytics(), "Set as wallpaper");
               } catch (IOException e) {
                  this.wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }

               return;
            }
         } else {
            this.setAsPicture(position);
         }

      }
   }

   /**
    * Exports the photo to shared storage, resolves its MediaStore content Uri and opens an
    * ATTACH_DATA chooser for it. Nothing happens when the position has no asset or no MediaStore
    * Uri is found.
    */
   private void setAsPicture(int position) {
      if(this.wallpaperEnabled) {
         String photoFile = this.getPhotoAssetPath(position);
         if(photoFile == "") {
            return;
         }

         Uri sourceUri = this.exportPhoto(position, this.wallpaperEnabled);
         File imageFile = new File(sourceUri.getPath());
         Uri imageUri = findMediaUri(this, imageFile);
         if(imageUri != null) {
            Intent chooser = new Intent("android.intent.action.ATTACH_DATA");
            chooser.setDataAndType(imageUri, "image/*");
            chooser.putExtra("mimeType", "image/*");
            // Read and write grants let the chosen app open the MediaStore entry it is handed.
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String chooserTitle = this.getString(R.string.set_as_chooser_title);
            Intent imageChooser = Intent.createChooser(chooser, chooserTitle);
            // NEW_TASK starts the chosen app in a task of its own, apart from this activity's back
            // stack.
            imageChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Analytics.trackEvent(this.getActivityTypeForAnalytics(), "Set picture as", photoFile);
            Analytics.trackEventCount(this.getActivityTypeForAnalytics(), "Set picture as");

            try {
               this.startActivity(imageChooser);
            } catch (ActivityNotFoundException notFound) {
               if(WallpaperHelper.hasWallpaperFallback()) {
                  WallpaperHelper.openWallpaperFallback(this);
               } else {
                  try {
                     photoFile = this.getPhotoAssetPath(position);
                     if(photoFile != "") {
                        try {
                           this.wallpaperSetPending = true;
                           try(InputStream stream = this.getResources().getAssets().open(photoFile)) {
                              WallpaperManager.getInstance(this).setStream(stream);
                           }
                           Analytics.trackEvent(this.getActivityTypeForAnalytics(), "Set as wallpaper", photoFile);
                           Analytics.trackEventCount(this.getActivityTypeForAnalytics(), "Set as wallpaper");
                        } catch (IOException e) {
                           this.wallpaperSetPending = false;
                           Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                     }
                  } catch (NullPointerException e) {
                     ;
                  }
               }
            }

         }
      }
   }

   public final void onPageScrollStateChanged(int state) {
   }

   /**
    * Mid-swipe both the current page and the next one are on screen, so both get the current
    * caption state.
    */
   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      this.refreshFragment(position, this.captionsVisible, false);
      this.refreshFragment(position + 1, this.captionsVisible, false);
   }

   public final void onPageSelected(int position) {
      this.pager.d = null;
      this.refreshFragment(position, this.captionsVisible, false);
   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Gallery100713_activity_title);
   }

   /**
    * Swaps the unpinned detail styles for their pinned counterparts; any other style id is
    * returned unchanged.
    */
   protected int getDetailOverridesResId() {
      int result = super.getDetailOverridesResId();
      if(result == R.style.DetailOverrides_UnpinnedNoImage) {
         result = R.style.DetailOverrides_PinnedNoImage;
      } else if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         result = R.style.DetailOverrides_PinnedWithBackgroundImage;
      }

      return result;
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return true;
   }

   protected boolean isParentReachable() {
      return navigationHelper.canReachParent(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   /**
    * captionsVisible is settled before the adapter is created, because getItem passes it to every
    * new fragment. The receiver registered here is unregistered in onDestroy.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setToolbarTitle(R.string.Gallery100713_activity_title);
      if(savedInstanceState != null) {
         this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      } else {
         this.captionsVisible = this.captionsEnabled;
      }

      this.adHelper = AdHelper.forActivity(this);
      IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
      this.registerReceiver(this.wallpaperReceiver, filter);
      this.pagerAdapter = new Gallery100713_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
      this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
      // The 16 dp gap between pages is converted to pixels for this screen's density.
      this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
      this.pager.setAdapter(this.pagerAdapter);
      this.pager.setOnPageChangeListener(this);
      if(this.readIndexFromIntent) {
         Bundle extras = this.getIntent().getExtras();
         int destination = -1;
         if(extras != null) {
            destination = extras.getInt("index_position", -1);
         }

         // The default of -1 means no extra was given, and the pager stays on its first page; the
         // jump is made without animation.
         if(destination != -1) {
            this.pager.setCurrentItem(destination, false);
         }
      }

      LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
      AdManager.loadBannerAd(this, adLayout, AdSettings.Placement.CONTENT);
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
      if(menu != null) {
         if(!this.captionsEnabled) {
            menu.removeItem(R.id.captions);
         }

         if(!this.wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      // Share is added in code rather than inflated, and is always shown as a toolbar icon.
      if(this.shareEnabled) {
         MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
         if(shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
      AdManager.loadBannerAd(this, adLayout, AdSettings.Placement.CONTENT);
   }

   public void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      switch(item.getItemId()) {
      // Only the current page also updates its content; every other live page just takes the new
      // visibility. Positions missing from pageFragments, or whose fragment was already collected,
      // are skipped.
      case R.id.captions:
         this.captionsVisible = !this.captionsVisible;
         int currentPosition = this.pager.getCurrentItem();
         this.refreshFragment(currentPosition, this.captionsVisible, true);

         for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
            Fragment frag = null;
            WeakReference<Fragment> weakRef = this.pagerAdapter.pageFragments.get(index);
            if(weakRef != null) {
               frag = weakRef.get();
            }

            PhotoViewerFragment pvf = (PhotoViewerFragment)frag;
            if(index != currentPosition && pvf != null) {
               pvf.setCaptionsVisible(this.captionsVisible, false);
            }
         }

         return true;
      case R.id.set_as_wallpaper:
         this.ensureWritePermission();
         return handled;
      case R.id.share:
         Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
         if(shareChooser != null) {
            this.startActivity(shareChooser);
         }
         return handled;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   public void onPause() {
      super.onPause();
   }

   public void onResume() {
      super.onResume();
   }

   /**
    * A missing key falls back to visible captions.
    */
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if(savedInstanceState != null) {
         this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }

      super.onRestoreInstanceState(savedInstanceState);
   }

   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      if(savedInstanceState != null) {
         savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
      }

   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   protected void setContentView() {
      this.setContentView(R.layout.photo_main);
   }

   /**
    * Reacts to every WALLPAPER_CHANGED broadcast, but toasts only while wallpaperSetPending is
    * set, then clears the flag so one change gives one toast.
    */
   final class WallpaperReceiver extends BroadcastReceiver {
      private WallpaperReceiver() {
      }

      public final void onReceive(Context context, Intent intent) {
         if(Gallery100713_Content.this.wallpaperSetPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery100713_Content.this.wallpaperSetPending = false;
         }

      }
   }

   /**
    * Besides building pages, it keeps a weak reference per position to the fragment last created
    * there, so the caption toggle can reach live pages without keeping destroyed ones in memory.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

      public PhotoPagerAdapter(FragmentManager m) {
         super(m);
      }

      /**
       * The map entry stays, but its reference is cleared, so later lookups see null for a
       * destroyed page.
       */
      public final void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         WeakReference<Fragment> soonToBeDeadFragmentRef = this.pageFragments.get(position);
         if(soonToBeDeadFragmentRef != null) {
            soonToBeDeadFragmentRef.clear();
         }

      }

      public final int getCount() {
         return Gallery100713_Content.this.getResources().getStringArray(R.array.Gallery100713_photo_files).length;
      }

      /**
       * The file, title and caption arrays are read at the same index, so they must have equal
       * lengths; getCount uses the file array's length.
       */
      public final Fragment getItem(int position) {
         Resources r = Gallery100713_Content.this.getResources();
         if(r != null) {
            String[] photoFiles = r.getStringArray(R.array.Gallery100713_photo_files);
            String[] photoTitles = r.getStringArray(R.array.Gallery100713_photo_titles);
            String[] photoCaptions = r.getStringArray(R.array.Gallery100713_photo_captions);
            if(photoFiles != null && photoTitles != null && photoCaptions != null) {
               String assetPath = "Gallery100713/gallery_0/" + photoFiles[position];
               return PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], Gallery100713_Content.this.captionsVisible, Gallery100713_Content.this.adHelper);
            }
         }

         return null;
      }

      public final Object instantiateItem(ViewGroup container, int position) {
         Object obj = super.instantiateItem(container, position);
         if(obj != null) {
            PhotoViewerFragment frag = (PhotoViewerFragment)obj;
            // An older reference at this position is cleared before the new fragment replaces it.
            WeakReference<Fragment> oldFragRef = this.pageFragments.get(position);
            if(oldFragRef != null) {
               oldFragRef.clear();
            }

            this.pageFragments.put(position, new WeakReference<Fragment>(frag));
         }

         return obj;
      }
   }
}
