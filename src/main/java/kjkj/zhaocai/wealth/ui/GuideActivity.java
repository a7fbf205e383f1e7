/*
 * Shows four guide images in a paged view whose indicator follows the current page through
 * onPositionChange. Each page's bitmap is decoded when the page is built and kept in the image's
 * tag, so recycle can free it when the page is dropped. The last page shows a button that saves
 * isFirstIn as false in "first_pref", the flag LoadingActivity reads, then opens MainActivity and
 * closes the guide.
 */
package kjkj.zhaocai.wealth.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.android.library.view.PagerView;

import java.io.InputStream;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.PageIndicator;

public class GuideActivity extends PageSingle implements PagerView.OnPositionListener {
	/**
	 * Must match the name LoadingActivity reads isFirstIn from.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	PagerView pagerView;
	PageIndicator indicator;
	ItemAdapter mAdapter;

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.guide_loading);
		int[] datalist = new int[] {
			R.drawable.guide_img_1,
			R.drawable.guide_img_2,
			R.drawable.guide_img_3,
			R.drawable.guide_img_4,
		};
		pagerView = (PagerView) findViewById(R.id.pagerView);
		indicator = (PageIndicator) findViewById(R.id.indicator);
		indicator.setPageCount(datalist.length);
		LayoutInflater inflater = activity.getLayoutInflater();
		mAdapter = new ItemAdapter(inflater, datalist);
		pagerView.setOnPositionListener(this);
		pagerView.setAdapter(mAdapter);
	}

	@Override
    public void onClose() {
		// Detaching the adapter on close lets the pager give back its pages.
		pagerView.setAdapter(null);
    }

	@Override
	public void onPositionChange(int position) {
		indicator.setPageIndex(position);
	}
	
	class ItemAdapter implements PagerView.PageAdapter {
		LayoutInflater inflater;
		int[] datalist;
		
		public ItemAdapter(LayoutInflater inflater, int[] datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		@Override
		public int pageSize() {
			return datalist.length;
		}

		/**
		 * Any failure while opening or decoding returns null, leaving that page's image empty.
		 */
		public Bitmap getBitmap(int resid){
		    Bitmap bitmap = null;
		    try {
		        InputStream is = activity.getResources().openRawResource(resid);  
		        bitmap = BitmapFactory.decodeStream(is);  
		        is.close();  
		    } catch (Exception e) {
		        bitmap = null;
		    }
		    return bitmap;  
		}
		
		@Override
		public void recycle(int index, View cache) {
			ImageView image = (ImageView)cache.findViewById(R.id.image);
			image.setImageBitmap(null);
			Bitmap bitmap = (Bitmap)image.getTag();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		@Override
		public View getPage(int index, View cache) {
			if (cache == null) {
				cache = inflater.inflate(R.layout.guide_child, null);
			}
			ImageView image = (ImageView)cache.findViewById(R.id.image);
			Bitmap  bitmap = getBitmap(datalist[index]);
			image.setImageBitmap(bitmap);
			image.setTag(bitmap);
			Button button = (Button) cache.findViewById(R.id.button);
			// Only the last page shows the button; with four images that is index 3.
			button.setVisibility((index == datalist.length - 1)?View.VISIBLE:View.GONE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//记录已经访问过，不在进入欢迎界面
					SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();        
					editor.putBoolean("isFirstIn", false);
					// commit writes synchronously, so the flag is stored before navigation starts.
					editor.commit();
					
					//进入主界面
					PageIntent intent = new PageIntent(GuideActivity.this, MainActivity.class);
					intent.setAnim(5, 17);
					start(intent);
					close();
				}
			});
			return cache;
		}
	}
}
