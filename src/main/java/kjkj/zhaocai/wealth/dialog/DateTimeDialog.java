/*
 * Shows a date picker anchored at the bottom, with year, month and day columns kept within the
 * limits given to setDateLimit. The year list is built on the first show. A year pick rebuilds the
 * month column, a month pick rebuilds the day column, and a day pick shows the day count from the
 * minimum date in time_tv. These steps and the close button share the three pick fields; the close
 * button reports them to the OnDateChangeListener and then hides the dialog. setDateLimit must be
 * called before the first show, because the year list is not rebuilt afterwards.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.PickListView;

public class DateTimeDialog extends PageDialog {

	private TextView time_tv;
	private TextView close_dialog;
	private PickListView yListView;
	private PickListView mListView;
	private PickListView dListView;
	private OnDateChangeListener mListener;

	/**
	 * These start at 0 and hold the last value each column reported; the close button reports them
	 * as they are, even if a column never reported.
	 */
	private int pickYear;
	private int pickMonth;
	private int pickDay;

	private List<Datedata> yearList;
	private List<Datedata> monthList;
	private List<Datedata> day_list;
	private YearAdapter yAdapter;
	/**
	 * The defaults give an empty range: with minYear 0 and maxYear -1 the year loop adds nothing.
	 */
	private int minYear = 0, minMonth = 0, minDay = 0;
	private int maxYear = -1, maxMonth = -1, maxDay = -1;

	public DateTimeDialog(PageSingle context) {
		super(context);
		setContentView(R.layout.dialog_datatime);
		setCloseTouchOutSide(false);

		time_tv = (TextView) findViewById(R.id.time_tv);
		close_dialog = (TextView) findViewById(R.id.close_dialog);
		yListView = (PickListView) findViewById(R.id.yListView);
		mListView = (PickListView) findViewById(R.id.mListView);
		dListView = (PickListView) findViewById(R.id.dListView);

		close_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mListener != null) {
					mListener.onDateChange(pickYear, pickMonth, pickDay);
				}
				hide();
			}
		});

		yListView.setOnPickChangeListener(new PickListView.OnPickChangeListener() {
			public void onPickChange(int position) {
				Datedata data = yearList.get(position);
				// Stored first because updateDay_list later reads pickYear for the leap-year test
				// and the limit checks.
				pickYear = data.code;
				updateMonthList(pickYear);
			}
		});

		mListView.setOnPickChangeListener(new PickListView.OnPickChangeListener() {
			public void onPickChange(int position) {
				Datedata data = monthList.get(position);
				pickMonth = data.code;
				updateDay_list(pickMonth);
			}
		});

		dListView.setOnPickChangeListener(new PickListView.OnPickChangeListener() {
			public void onPickChange(int position) {
				Datedata data = day_list.get(position);
				pickDay = data.code;
				// Both dates go through setDataTime and strToDateLong, so getGapCount sees dates
				// at midnight; for example, a minimum of 2024-05-01 and a pick of 2024-05-04 give
				// 3.
				int gapCount = getGapCount(strToDateLong(setDataTime(minYear, minMonth, minDay)),strToDateLong(setDataTime(pickYear, pickMonth, pickDay)));
				setTimeTitle(gapCount);
			}

		});
	}

	@Override
	public int getDefaultLayoutGravity() {
		return Gravity.BOTTOM;
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mListener = listener;
	}

	public void setDateLimit(int minYear, int minMonth, int minDay,
			int maxYear, int maxMonth, int maxDay) {
		this.minYear = minYear;
		this.minMonth = minMonth;
		this.minDay = minDay;

		this.maxYear = maxYear;
		this.maxMonth = maxMonth;
		this.maxDay = maxDay;
	}

	private void setupYearList() {
		yearList = new ArrayList<Datedata>();
		for (int i = minYear; i <= maxYear; i++) {
			yearList.add(new Datedata(i, String.valueOf(i)));
		}
	}

	@Override
	public void show() {
		// Built only once, on the first show, so later setDateLimit calls do not change the year
		// column.
		if (yAdapter == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			setupYearList();
			yAdapter = new YearAdapter(inflater, yearList);
			yListView.setAdapter(yAdapter);
		}

		super.show();
	}

	private void setTimeTitle(int day) {
		// Shows the gap plus 7 followed by 天, so a gap of 3 shows 10天.
		time_tv.setText(new StringBuilder(String.valueOf(day + 7)).append("天")
				.toString());
	}

	/* 根据选中的年份更新月 */
	private void updateMonthList(int selYear) {
		// Months are clamped only in the boundary years. With limits 2024-05-10 to 2025-03-20, the
		// year 2024 gives months 5 to 12, 2025 gives 1 to 3, and any year between gives 1 to 12.
		int min = selYear == minYear ? minMonth : 1;
		int max = selYear == maxYear ? maxMonth : 12;

		monthList = new ArrayList<DateTimeDialog.Datedata>();
		for (int i = min; i <= max; i++) {
			monthList.add(new Datedata(i, String.valueOf(i)));
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mListView.setAdapter(new MonthAdapter(inflater, monthList));
	}

	/**
	 * pickIndex is the month number (1 to 12), not a list position; the leap-year test and both
	 * limit checks read the pickYear and pickMonth fields.
	 */
	private void updateDay_list(int pickIndex) {
		int min = 1;
		int max = 0;
		/* 根据大小月的情况确定最大日期 31 30 29 28 */
		if (pickIndex == 1 || pickIndex == 3 || pickIndex == 5 || pickIndex == 7
				|| pickIndex == 8 || pickIndex == 10 || pickIndex == 12) {
			max = 31;
		} else if (pickIndex == 2) {
			boolean leapyear = false;
			// Gregorian rule: a century year is a leap year only when it divides by 400, so
			// February has 28 days in 1900, 29 in 2000 and 29 in 2024.
			if (pickYear % 100 == 0) {
				if (pickYear % 400 == 0) {
					leapyear = true;
				}
			} else {
				if (pickYear % 4 == 0) {
					leapyear = true;
				}
			}
			max = leapyear ? 29 : 28;
		} else {
			max = 30;
		}

		// With the limits above, 2025-03 ends at day 20 and 2024-05 starts at day 10; if min is
		// greater than max, the day list comes out empty.
		if (pickYear == maxYear && pickMonth == maxMonth) {
			max = Math.min(max, maxDay);
		}

		if (pickYear == minYear && pickMonth == minMonth) {
			min = minDay;
		}

		day_list = new ArrayList<DateTimeDialog.Datedata>();
		for (int i = min; i <= max; i++) {
			day_list.add(new Datedata(i, String.valueOf(i)));
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		dListView.setAdapter(new DayAdapter(inflater, day_list));
	}

	/**
	 * 算出两个日期的日期间隔
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int getGapCount(Date start, Date end) {
		// Calendar.getInstance uses the default time zone; clearing the time fields compares the
		// two dates at local midnight.
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(start);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(end);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// The span is rounded to whole days, so a daylight saving hour does not change the
		// count. 2024-03-01 to 2024-03-11 gives 10, and an end before the start gives a
		// negative count.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (double) (1000 * 60 * 60 * 24));
	}

	/**
	 * Pads month and day to two digits to match the yyyy-MM-dd pattern, so (2024, 3, 5) gives
	 * "2024-03-05"; the year is not padded.
	 */
	private static String setDataTime(int year, int month, int day) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(String.valueOf(year));
		if (month < 10) {
			sBuilder.append("-0" + month);
		} else {
			sBuilder.append("-" + month);
		}

		if (day < 10) {
			sBuilder.append("-0" + day);
		} else {
			sBuilder.append("-" + day);
		}
		return sBuilder.toString();
	}

	/**
	 * 将短时间格式字符串转换为时间 yyyy-MM-dd
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date strToDateLong(String strDate) {
		// The ParsePosition form of parse returns null instead of throwing when the text does not
		// parse.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/* 定义内部类 */
	class Datedata {
		/**
		 * code is the numeric year, month or day, and name is the text the adapters show for it.
		 */
		public Datedata(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public final int code;
		public final String name;
	}

	/**
	 * The three adapters differ only in class name, and each shows one Datedata name per row; the
	 * dialog finds picks by position in its own lists, not through getItem.
	 */
	class YearAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Datedata> datalist;

		public YearAdapter(LayoutInflater inflater, List<Datedata> list) {
			this.inflater = inflater;
			this.datalist = list;
		}

		public void updateList(List<Datedata> list) {
			this.datalist = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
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
			// A row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listpick, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			String name = datalist.get(position).name;
			// Pads one-character names so 5 shows as 05; longer names, such as years, are shown as
			// they are.
			if (name.length() < 2) {
				name = "0" + name;
			}
			title.setText(name);
			return convertView;
		}
	}

	class MonthAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Datedata> datalist;

		public MonthAdapter(LayoutInflater inflater, List<Datedata> list) {
			this.inflater = inflater;
			this.datalist = list;
		}

		public void updateList(List<Datedata> list) {
			this.datalist = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listpick, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			String name = datalist.get(position).name;
			if (name.length() < 2) {
				name = "0" + name;
			}
			title.setText(name);
			return convertView;
		}
	}

	class DayAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Datedata> datalist;

		public DayAdapter(LayoutInflater inflater, List<Datedata> list) {
			this.inflater = inflater;
			this.datalist = list;
		}

		public void updateList(List<Datedata> list) {
			this.datalist = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listpick, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			String name = datalist.get(position).name;
			if (name.length() < 2) {
				name = "0" + name;
			}
			title.setText(name);
			return convertView;
		}
	}

	public interface OnDateChangeListener {
		void onDateChange(int year, int month, int day);
	}
}
