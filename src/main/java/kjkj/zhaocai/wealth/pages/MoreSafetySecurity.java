/*
 * Displays ten safety images in a ListView, decoding each raw resource into a Bitmap when its row
 * is shown. imageHash ties each row ImageView to the bitmap it currently holds. A reused row
 * therefore frees its previous bitmap before the next one is decoded. onClose detaches the adapter
 * and recycles every bitmap still held in the map.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

public class MoreSafetySecurity extends PageSingle {
	ListView imageList;

	/**
	 * Holds at most one bitmap per view, since a view's entry is removed before a new one is put.
	 */
	HashMap<ImageView, Bitmap> imageHash;

	@Override
	public void onBuild() {
		super.onBuild();
		imageHash = new HashMap<ImageView, Bitmap>();

		this.setContentView(R.layout.more_safetysecurity);
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		imageList = (ListView) this.findViewById(R.id.imageList);
		int[] array = { R.drawable.safetyimage_01, R.drawable.safetyimage_02,
				R.drawable.safetyimage_03, R.drawable.safetyimage_04,
				R.drawable.safetyimage_05, R.drawable.safetyimage_06,
				R.drawable.safetyimage_07, R.drawable.safetyimage_08,
				R.drawable.safetyimage_09, R.drawable.safetyimage_10 };
		ImageAdapter adapter = new ImageAdapter(array);
		imageList.setAdapter(adapter);
	}

	class ImageAdapter extends BaseAdapter {
		int[] resarray;

		public ImageAdapter(int[] resarray) {
			this.resarray = resarray;
		}

		@Override
		public int getCount() {

			return resarray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)

				convertView = new ImageView(getActivity()
						.getApplicationContext());
			int widthPixel = getResources().getDisplayMetrics().widthPixels;
			// Keeps an 80:47 aspect against the screen width. For example, a 1080-pixel screen
			// gives 1080*47/80 = 634 after integer division.
			int itemHeight = (widthPixel * 47) / 80;
			ImageView image = (ImageView) convertView;
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setMinimumHeight(itemHeight);
			
			// The old bitmap is detached from the view before it is recycled, so the view never
			// draws a recycled bitmap.
			Bitmap history = imageHash.remove(image);
			if(history != null){
				image.setImageBitmap(null);
				history.recycle();
			}
			int resid = resarray[position];
			try {
				InputStream is = getResources().openRawResource(resid);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// If decoding or closing throws, the view is left with no image and no map entry,
				// because the old entry was already removed.
				is.close();
				imageHash.put((ImageView) convertView, bitmap);
				image.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onClose(){
		
		// The adapter is detached first so no row is rebound while the loop below recycles the
		// bitmaps.
		imageList.setAdapter(null);
		
		Set<ImageView> set = imageHash.keySet();
		for(ImageView image : set){
			image.setImageBitmap(null);
			Bitmap bitmap = imageHash.get(image);
			bitmap.recycle();
		}
	}
}
