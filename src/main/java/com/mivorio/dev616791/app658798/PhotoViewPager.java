package com.mivorio.dev616791.app658798;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The gallery's pager. */
public class PhotoViewPager extends ViewPager {
   /** Cleared by the gallery whenever a page is selected. */
   Object d;

   /**
    * Inflating the pager from a layout calls this two-argument constructor.
    */
   public PhotoViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
