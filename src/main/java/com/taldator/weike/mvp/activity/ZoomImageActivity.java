/*
 * Shows a swipeable full-screen pager of image URLs, opened at a chosen index, with a
 * "current/total" counter. start passes the index and the URL list as intent extras, and onCreate
 * reads them back. The screen opens and closes with no transition animation. The pager adapter can
 * close the screen through the finishs callback.
 */
package com.taldator.weike.mvp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.mvp.adapter.ZoomPagerAdapter;
import com.taldator.weike.mvp.widget.ViewPagerFixed;
import com.taldator.weike.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ZoomImageActivity extends Activity implements ZoomPagerAdapter.IUIEventListener {
   private TextView index;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.zoom_image_activity);
      final ViewPagerFixed viewpager = (ViewPagerFixed) findViewById(R.id.zoom_pager);
      index = (TextView) findViewById(R.id.zoom_index);
      // Example: an index of 2 with five URLs opens the third image and shows "3/5". If the extra
      // is absent, -1 is used.
      int imagIndex = getIntent().getIntExtra("imagIndex", -1);
      ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("imgList");
      // With no URLs there is nothing to page through, so the screen closes before any views are
      // bound.
      if (imageUrls==null||imageUrls.size()<=0){
         finish();
         return;
      }
      viewpager.setAdapter(new ZoomPagerAdapter(this, imageUrls));
      viewpager.setCurrentItem(imagIndex);

      viewpager.setPageMargin(Utility.dp2px(this, 15));

      final int size = imageUrls.size();
      index.setText((imagIndex + 1) + "/" + size);
      viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            index.setText((position + 1) + "/" + size);
         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }
      });


   }
   @Override
   protected void onPause() {
      super.onPause();
      // The transition is suppressed only when the screen is closing, matching the zero-animation
      // open in start.
      if(isFinishing()){
         overridePendingTransition(0, 0);
      }
   }

   /**
    * imgList must really be an ArrayList of strings, because the cast below throws
    * ClassCastException for any other List type.
    */
   public static void start(BaseActivity activity, int imgIndex, List imgList) {
      Intent intent = new Intent(activity, ZoomImageActivity.class);
      intent.putExtra("imagIndex", imgIndex);
      intent.putStringArrayListExtra("imgList", (ArrayList<String>) imgList);
      activity.startActivity(intent);
      activity.overridePendingTransition(0, 0);
   }

   /**
    * ZoomPagerAdapter callback that closes the viewer.
    */
   @Override public void finishs() {
      finish();
   }
}
