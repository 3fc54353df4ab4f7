/*
 * Builds one pager page from its arguments bundle. newInstance stores the asset path, title,
 * caption and caption visibility, and showContent reads them back whenever the view is made or
 * refreshed. setCaptionsVisible writes the new visibility into that same bundle. A page view
 * rebuilt later therefore shows the latest choice, not the value given at creation.
 */
package com.mivorio.dev616791.app658798;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the gallery: the photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {
   private static final String ASSET_PATH = "assetPath";
   private static final String TITLE = "title";
   private static final String CAPTION = "caption";
   private static final String CAPTIONS_VISIBLE = "captionsVisible";

   public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, AdHelper adHelper) {
      PhotoViewerFragment fragment = new PhotoViewerFragment();
      Bundle args = new Bundle();
      args.putString(ASSET_PATH, assetPath);
      args.putString(TITLE, title);
      args.putString(CAPTION, caption);
      args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
      fragment.setArguments(args);
      return fragment;
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
      // A long press on the photo opens the gallery's context menu.
      this.getActivity().registerForContextMenu(page.findViewById(R.id.photo));
      this.showContent(page);
      return page;
   }

   private void showContent(View page) {
      Bundle args = this.getArguments();
      Glide.with(this.getActivity()).load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).into((ImageView)page.findViewById(R.id.photo));
      ((TextView)page.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
      TextView caption = (TextView)page.findViewById(R.id.photo_caption);
      caption.setText(args.getString(CAPTION));
      // GONE rather than INVISIBLE, so a hidden caption takes no space in the layout.
      caption.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
   }

   /** Shows or hides the caption; updateContent also shows the photo, title and caption anew. */
   public void setCaptionsVisible(boolean visible, boolean updateContent) {
      // The bundle is updated before the view check, so the setting holds even when no view exists
      // yet; onCreateView applies it later.
      this.getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
      View page = this.getView();
      if(page != null) {
         // A full refresh reloads the photo through Glide as well, while the other branch only
         // toggles the caption.
         if(updateContent) {
            this.showContent(page);
         } else {
            page.findViewById(R.id.photo_caption).setVisibility(visible ? View.VISIBLE : View.GONE);
         }
      }
   }
}
