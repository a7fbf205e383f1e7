/*
 * Shows the user's feedback history as a chat list and lets them send new feedback. onBuild sets
 * up the views and listeners and calls requestMessage(true), and pull refresh and load more call
 * it again. onMessageResult rebuilds the message list from each reply: every record gives the
 * user's text and, when present, a reply. The paging counters from, show and load, along with the
 * current task, are shared by these two methods under effectLock. commitFeedbackContent posts the
 * typed text, onFeedbackResult appends it locally on success, and checkTokenResult sends the user
 * to LoginPage when the token check reports not logged in.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.CircleImage;
import kjkj.zhaocai.wealth.widget.FixedListView;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 意见反馈界面
 */
public class FeedBackPage extends UsrTokenPage {

	private String content; // 意见
	private EditText message_edit;
	private Button send_btn;
	private List<Message> content_list;
	private DataAdapter adapter;

	private LoadingDialog loadDialog;

	// 招财猫图片
	private Bitmap zhaocai_icon;

	private FixedListView content_listView;// 数据展示的列表
	private TextView feedback_hint_tv;// 有紧急情况请拨打电话
	private final int pagecount = 10;// 每页大小
	private HttpSubtask currentTask;// 下载意见内容的任务

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.feedback_page);
		loadDialog = new LoadingDialog(FeedBackPage.this);
		// The launcher icon is decoded once here and reused as the avatar for every reply row in
		// DataAdapter; the stream is closed right after decoding.
		InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
		zhaocai_icon = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		feedback_hint_tv = (TextView) findViewById(R.id.feedback_hint_tv);
		String phone = "400-000-0000";
		String feedbackHint = "请提出您的意见或建议,我们会尽快处理,如有紧急情况请拨打电话\t\t\t"
				+ phone;
		// Wrapping the phone text in a font tag and passing the result through Html.fromHtml
		// colours only that part of the hint.
		String temp = feedbackHint.replace(phone, "<font color=#E84744>"
				+ phone + "</font>");
		feedback_hint_tv.setText(Html.fromHtml(temp));
		content_listView = (FixedListView) findViewById(R.id.content_listview);
		content_listView.setPullLoadEnable(true);

		message_edit = (EditText) findViewById(R.id.edit_content);
		send_btn = (Button) findViewById(R.id.send_btn);
		hideInputOnEnter(message_edit);

		// 拨打电话
		feedback_hint_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:4000000000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		});

		// 提交意见信息
		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = message_edit.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if (0 == content.length())
					doToast("请输入您的意见");
				else {
					hideInputMethod();
					commitFeedbackContent();
				}
			}
		});

		// 点击列表，收起软键盘
		content_listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				View v = getActivity().getWindow().peekDecorView();
				if (v != null) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// Returning false leaves the touch for the list to handle, so scrolling and pull
				// gestures still work after the keyboard is hidden.
				return false;
			}
		});
		content_listView.setXListViewListener(new FixedListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestMessage(true);
			}

			@Override
			public void onLoadMore() {
				requestMessage(false);
			}
		});
		requestMessage(true);
	}

	@Override
	public void checkTokenResult(int actionId, LoginStatus result) {
		// Reacts only to a non-null result whose getLoginornot is 0; the dialog's button opens
		// LoginPage and then closes this page.
		if (result != null && result.getLoginornot() == 0) {
			AlertDialog dialog = new AlertDialog(getActivity());
			dialog.setMessage(R.string.token_expired);
			dialog.setButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dialog.dismiss();
					PageIntent intent = new PageIntent(FeedBackPage.this,
							LoginPage.class);
					startPagement(intent);
					close();
				}
			});
			dialog.show();
		}
	}

	/**
	 * from is the first page number and show is the last page whose result is displayed, with 0
	 * meaning none. load is the page of the request most recently sent.
	 */
	Object effectLock = new Object();
	// init value from=1,show=load=from-1
	int from = 1, show = from - 1, load = from - 1;

	/**
	 * 获取详细信息
	 * 
	 * @param isFresh
	 */
	private void requestMessage(boolean isFresh) {
		synchronized (effectLock) {
			if (currentTask != null) {
				currentTask.cancle();
			}
			// A refresh asks for page from, and a load more asks for the page after show. Starting
			// from from=1, show=0 and load=0, a refresh sends page 1; after it succeeds show is 1,
			// so load more sends page 2.
			final int i = isFresh ? from : (show + 1);
			// Page from is always sent. Any other page is skipped when it equals load, so a second
			// load more for page 2 while load is 2 sends nothing.
			if (i != load || i == from) {
				load = i;
				JSONObject obj = new JSONObject();
				App app = (App) getApplication();
				UserData user = app.getUserData();
				try {
					obj.put("userid", user.getUserId());
					obj.put("token", user.getUserToken());
					obj.put("pageno", load);
					obj.put("pagepercount", pagecount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				currentTask = HttpRequest
						.getInstance()
						.executePost(
								false,
								"https://server.example//index.php?m=newfeedback&a=feedbacks",
								obj, new HttpRequest.ResultListener() {
									@Override
									public void onRightResult(String response) {
										onMessageResult(i, response);
									}

									@Override
									public void onErrorResult(String errorMsg) {
										onMessageResult(i, null);
									}
								});
			}
		}
	}

	private void onMessageResult(int i, String response) {
		synchronized (effectLock) {
			// A reply for a page that is neither the first page nor the one in load is dropped,
			// such as an older load more overtaken by a newer one.
			if (i != from && i != load) {
				return;
			}
			boolean result = true;
			List<Message> list = new ArrayList<Message>();
			// A first-page result starts from an empty list and so replaces the history. Any other
			// page is appended to a copy of the current list, which leaves content_list untouched
			// until the reply parses.
			if (content_list != null && i != from) {
				list.addAll(content_list);
			}
			try {
				JSONObject obj = new JSONObject(response);
				// A statu of 0 means success; a null response or malformed JSON throws here and is
				// treated as a failure below.
				result = obj.getInt("statu") == 0;

				if (result) {
					JSONArray array = obj.getJSONArray("data");
					for (int j = 0; j < array.length(); j++) {
						Object temp = array.get(j);
						// Entries that are not objects are skipped. Each object adds a type 1
						// message, followed by a type 2 message only when reply is present and not
						// empty, so one record can give two rows.
						if (temp instanceof JSONObject) {
							JSONObject obj1 = (JSONObject) temp;
							Message msg = new Message();
							msg.setContent(obj1.getString("content"));
							msg.setTime(obj1.getString("tijiaotime"));
							msg.setType(1);
							list.add(msg);
							if (!obj1.isNull("reply")
									&& !obj1.getString("reply").equals("")) {
								Message msg1 = new Message();
								msg1.setContent(obj1.getString("reply"));
								msg1.setTime(obj1.getString("replytime"));
								msg1.setType(2);
								list.add(msg1);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

			if (result) {
				content_list = list;
				// show moves to the loaded page only on success; on failure load falls back to
				// show. With show at 1, a failed page 2 sets load back to 1, so the next load more
				// asks for page 2 again.
				show = load;
				if (adapter == null) {
					adapter = new DataAdapter(getLayoutInflater(), content_list);
					content_listView.setAdapter(adapter);
				} else {
					adapter.updateList(content_list);
				}
			} else {
				load = show;
			}
			// Both the header and footer indicators are stopped whichever request finished; only a
			// first-page result also updates the refresh time label.
			if (i == from) {
				content_listView.stopRefresh();
				content_listView.stopLoadMore();
				content_listView.setRefreshTime("刚刚");
			} else {
				content_listView.stopRefresh();
				content_listView.stopLoadMore();
			}
		}
	}

	/**
	 * 提交意见信息
	 */
	private void commitFeedbackContent() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest
				.getInstance()
				.executePost(
						false,
						"https://server.example/index.php?m=newmember&a=fankui",
						obj, new HttpRequest.ResultListener() {
							@Override
							public void onRightResult(String response) {
								onFeedbackResult(response);
							}

							@Override
							public void onErrorResult(String errorMsg) {
								onFeedbackResult(null);
							}
						});
	}

	public void onFeedbackResult(String response) {
		loadDialog.hide();
		// statu starts at -1, so any parse failure counts as an error and shows the toast. The
		// toast names a network failure when response is null and a JSON failure otherwise.
		int statu = -1;
		String message;
		try {
			JSONObject json = new JSONObject(response);
			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			if (content_list == null) {
				content_list = new ArrayList<Message>();
			}
			Message msg = new Message();
			msg.setType(1);
			// The row text is read from the edit box, which is only cleared after the list has
			// been updated below.
			msg.setContent(message_edit.getText().toString());

			SimpleDateFormat sDateFormat = new SimpleDateFormat(

			"yyyy-MM-dd HH:mm");

			// The local row is stamped with the device's current time in yyyy-MM-dd HH:mm form,
			// without waiting for a refresh.
			String date = sDateFormat.format(new Date());

			msg.setTime(date);
			content_list.add(msg);

			// The new message is appended to content_list in place; a later first-page result
			// replaces the whole list.
			if (adapter == null) {
				adapter = new DataAdapter(getLayoutInflater(), content_list);
				content_listView.setAdapter(adapter);
			} else {
				adapter.updateList(content_list);
			}
			// 刷新数据到最后
			content_listView.setSelection(content_listView.getBottom());
			// 清空输入框数据
			message_edit.setText("");

		} else {
			doToast(message);
		}
	}

	/**
	 * 获取的意见反馈内容
	 */
	class DataAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Message> datalist;

		public DataAdapter(LayoutInflater inflater, List<Message> contents) {
			this.inflater = inflater;
			this.datalist = contents;
		}

		public void updateList(List<Message> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message msg = datalist.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message_view, null);
			}

			RelativeLayout type_right_layout = (RelativeLayout) convertView
					.findViewById(R.id.type_right_layout);
			RelativeLayout type_left_layout = (RelativeLayout) convertView
					.findViewById(R.id.type_left_layout);
			// Type 1 rows show the right-hand layout and type 2 rows the left; the image, title
			// and time ids are picked from the same side.
			type_right_layout.setVisibility((msg.getType() == 1) ? View.VISIBLE
					: View.GONE);
			type_left_layout.setVisibility((msg.getType() == 2) ? View.VISIBLE
					: View.GONE);

			int imageId = (msg.getType() == 1) ? R.id.type_right_image
					: R.id.type_left_image;
			int titleId = (msg.getType() == 1) ? R.id.type_right_title
					: R.id.type_left_title;
			int timeId = (msg.getType() == 1) ? R.id.time_right_tv
					: R.id.time_left_tv;
			CircleImage image = (CircleImage) convertView
					.findViewById(imageId);
			TextView title = (TextView) convertView.findViewById(titleId);
			TextView time = (TextView) convertView.findViewById(timeId);
			
			App app = (App) getApplication();

			if(msg.getType() == 1) {
				UserData user = app.getUserData();
				// Own messages load the user's picture URL, or an empty URL when there is no user
				// data, with user_photo_selected as the placeholder; replies show the bundled icon
				// instead.
				String url = user!=null?user.getUserPicurl():"";
				ImagePool.getInstance().displayCloudImage(image, url, R.drawable.user_photo_selected);
			} else {
				image.setImageBitmap(zhaocai_icon);
			}
			
			title.setText(msg.getContent());
			time.setText(msg.getTime());
			return convertView;
		}

	}

	/**
	 * 消息实体类
	 */
	class Message {
		private int type;// 数据类型 1 自己的 2 招财猫回复的
		private String content;// 意见
		private String time;// 时间

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

	}
}
