/*
 * Runs a swipeable intro of three guide images, with a page indicator kept in step by the pager's
 * position callback. The last page shows an enter button that marks the first start as done, opens
 * MainGroup and closes the guide.
 */
package kjkj.zhaocai.wealth.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.PageIndicator;
import kjkj.zhaocai.wealth.widget.UiPagerView;

public class GuidePage extends PageSingle implements
		UiPagerView.PositionListener {
	/**
	 * The array length sets both the adapter count and the indicator's page count, so adding an
	 * image here adds a page to both.
	 */
	int[] guideImages = { R.drawable.guide_img_1, R.drawable.guide_img_2,
			R.drawable.guide_img_3 };

	UiPagerView guideView = null;
	PageIndicator guideIndicator = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.guide_page);

		guideView = (UiPagerView) findViewById(R.id.guideView);
		guideIndicator = (PageIndicator) findViewById(R.id.guideIndicator);

		LayoutInflater inflater = this.getLayoutInflater();
		guideView.setAdapter(new GuideAdapter(inflater));
		guideView.setPositionListener(this);
		guideIndicator.setPageCount(guideImages.length);
	}

	@Override
	public void onPositionChange(int position) {
		// Called by the pager on each page change so the indicator dot follows the swipe.
		guideIndicator.setPageIndex(position);
	}

	/**
	 * Clearing the first-start flag on App before leaving lets later launches skip the guide.
	 * close() then takes this page away after MainGroup is started.
	 */
	private void startMainPage() {
		App app = (App) getApplication();
		app.setFirstStart(false);

		PageIntent intent = new PageIntent(this, MainGroup.class);
		startPagement(intent);
		close();
	}

	class GuideAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public GuideAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled views keep their old state, so the image, the button visibility and the
		 * listener are all set again on every call. Only index 2, the last of three, shows the
		 * button.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.guide_child, null);
			}

			ImageView guideImage = (ImageView) convertView
					.findViewById(R.id.guideImage);
			guideImage.setImageResource(guideImages[position]);

			Button inButton = (Button) convertView.findViewById(R.id.inButton);
			inButton.setVisibility(position == guideImages.length - 1 ? View.VISIBLE
					: View.GONE);
			inButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startMainPage();
				}
			});
			return convertView;
		}
	}
}
