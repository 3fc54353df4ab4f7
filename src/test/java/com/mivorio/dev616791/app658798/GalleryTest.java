package com.mivorio.dev616791.app658798;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
   @Test
   public void opensOnIndexPosition() throws Exception {
      Intent intent = new Intent().putExtra("index_position", 1);
      Gallery100713_Content activity = Robolectric.buildActivity(Gallery100713_Content.class, intent).setup().get();
      assertEquals(1, activity.pager.getCurrentItem());
      View page = ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, 1)).getView();
      assertEquals("Green", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
      ImageView photo = page.findViewById(R.id.photo);
      long end = System.currentTimeMillis() + 10000;
      while (photo.getDrawable() == null && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      assertNotNull(photo.getDrawable());
      System.out.println(photo.getDrawable() + " " + photo.getDrawable().getIntrinsicWidth()+ " " + activity.getActionBar().getTitle());
   }
}
