/*
 * Shows a paged record list for one of two account kinds, chosen from a dropdown under the title.
 * Kind 1 starts selected and kind 2 is the alternative. Each kind has its own FreshLayout and
 * ListView, but both share datalist, adapter and the paging counters. requestData checks
 * connectivity and calls initAccountTask, which cancels any pending request and posts the page
 * number. onResult decodes the reply, replaces or extends datalist, tells the visible FreshLayout
 * how loading ended and advances curr_page. An error_code of 2 clears the token and opens
 * LoginPage, and a successful login return triggers a fresh load.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemandAccountDetials extends PageSingle {
    /**
     * One list row. Kind 1 rows take account from "pamount" and leave havadays, earnings and
     * annualrate at 0. Kind 2 rows take "ramount" and fill all three.
     */
    class DemandObject {
        int id;
        String setime;
        int status;
        String uid;
        String styleName;
        int account;
        int havadays;
        float earnings;
        float annualrate;

        public DemandObject(int id,String setime,int status,String uid,String styleName,int account,int havadays,float earnings,float annualrate) {
            this.id=id;
            this.setime=setime;
            this.status=status;
            this.uid=uid;
            this.styleName=styleName;
            this.account=account;
            this.havadays=havadays;
            this.earnings=earnings;
            this.annualrate=annualrate;
        }
    }

    /**
     * styleId decides which JSON fields are parsed, which list is visible and how amounts are
     * shown. url is the endpoint posted to and name is the page title.
     */
    class ItemObject {
        int styleId;
        String url, name;

        public ItemObject(int styleId, String url, String name) {
            this.styleId = styleId;
            this.url = url;
            this.name = name;
        }
    }

    class DetailsAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<DemandObject> datalist;

        public DetailsAdapter(LayoutInflater inflater, List<DemandObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Stores the list reference as given. Passing the same datalist again just redraws it.
         */
        public void setUpdateData(List<DemandObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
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
            // A recycled row view is reused as is; a new one is inflated only when none is
            // supplied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_accdetials, null);
            }
            final DemandObject data = datalist.get(position);
            TextView Statu = (TextView) convertView.findViewById(R.id.Statu);
            TextView Time = (TextView) convertView.findViewById(R.id.Time);
            TextView AccountText = (TextView) convertView.findViewById(R.id.Account);

            Statu.setText(data.styleName);
            Time.setText(data.setime);
            // Reads the page's current accData, not the row. Kind 1 shows the bare amount;
            // otherwise account 1000 with earnings 2.5 shows "1000+2.5".
            AccountText.setText(accData.styleId == 1 ? String
                    .valueOf(data.account)
                    : String.valueOf(data.account) + "+" + data.earnings);

            return convertView;
        }

    }

    final int REQUEST_LOGIN = 1;

    private FreshLayout freshLayout1,freshLayout2;
    private ListView listview1,listview2;
    private LinearLayout no_product_ll;
    List<DemandObject> datalist;
    HttpSubtask mRequest;
    ItemObject accData;
    DetailsAdapter adapter;
    /**
     * Lock held both while a request is started and while its result is handled, so mRequest and
     * the page counters are not changed from both sides at once.
     */
    Object syncObject;
    /**
     * The loading animation appears only until the first result, success or failure.
     */
    boolean isFirst = true;
    ImageView loadImage = null;
    /**
     * Pages count from PAGE_FROM = 1. load_page and curr_page start at 0: load_page is the page
     * being fetched and curr_page the last one shown.
     */
    int PAGE_FROM = 1, load_page = PAGE_FROM - 1, curr_page = PAGE_FROM - 1,
            PAGE_SIZE = 10;

    @Override
    public void onBuild() {
        super.onBuild();
        setContentView(R.layout.demand_accountdetials);
        syncObject = new Object();
        datalist = new ArrayList<DemandObject>();

        ImageView pageBack = (ImageView) findViewById(R.id.appBack);
        pageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        final LinearLayout titleFrame = (LinearLayout) findViewById(R.id.titleFrame);
        final TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        final FrameLayout dialogFrame = (FrameLayout) findViewById(R.id.dialogFrame);
        final TextView dialogText = (TextView) findViewById(R.id.dialogText);

        loadImage = (ImageView) findViewById(R.id.loadImage);

        final List<ItemObject> itemList = new ArrayList<ItemObject>();
        itemList.add(new ItemObject(1,
                "https://app.example//index.php?m=Huoqibao&a=transferred", "转入"));
        itemList.add(new ItemObject(2,
                "https://app.example//index.php?m=Huoqibao&a=turnout", "转出"));

        // Toggles the dropdown, which always offers the other kind: with kind 1 selected it shows
        // item 1's name, and vice versa.
        titleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleFrame.isSelected()) {
                    titleFrame.setSelected(false);
                    dialogFrame.setVisibility(View.GONE);
                } else {
                    titleFrame.setSelected(true);
                    dialogFrame.setVisibility(View.VISIBLE);
                    ItemObject data = accData.styleId == 1 ? itemList.get(1)
                            : itemList.get(0);
                    dialogText.setText(data.name);
					if(accData.styleId==1){
						StatService.onEvent(getApplicationContext(), "huo_into", "pass", 1);
					} else if(accData.styleId==2){
						StatService.onEvent(getApplicationContext(), "huo_out", "pass", 1);
					}
                }
            }
        });

        // Switches to the other kind, closes the dropdown and empties the shared list first, so
        // the old kind's rows disappear before the refresh returns.
        dialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleFrame.isSelected()) {
                    titleFrame.setSelected(false);
                    dialogFrame.setVisibility(View.GONE);
                }
                accData = accData.styleId == 1 ? itemList.get(1) : itemList
                        .get(0);
                pageTitle.setText(accData.name);
                datalist.clear();
                if (adapter != null) {
                    adapter.setUpdateData(datalist);
                }
                requestData(true);
            }
        });
        accData = itemList.get(0);
        pageTitle.setText(accData.name);

        no_product_ll = (LinearLayout) findViewById(R.id.no_product_ll);
        freshLayout1 = (FreshLayout) findViewById(R.id.freshLayout1);
        listview1 = (ListView) findViewById(R.id.listView1);
        freshLayout2 = (FreshLayout) findViewById(R.id.freshLayout2);
        listview2 = (ListView) findViewById(R.id.listView2);
        // Both layouts feed the same loader. Only the layout matching the current kind is visible,
        // so only it can trigger loads.
        freshLayout1.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }

            @Override
            public void onGetmore() {
                requestData(false);
            }
        });
        freshLayout2.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }

            @Override
            public void onGetmore() {
                requestData(false);
            }
        });
        // The empty/error panel doubles as a retry button that reloads from page 1.
        no_product_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(true);
            }
        });
        requestData(true);
    }

    private void requestData(boolean refresh) {
        if (!RegHelper.isNetworkConnected(getApplicationContext())) {
            freshLayout1.setVisibility(View.GONE);
            freshLayout2.setVisibility(View.GONE);

            no_product_ll.setVisibility(View.VISIBLE);
            // The message text is expected at child index 1 of the panel; the same lookup is used
            // for the empty and retry texts in onResult.
            TextView nullStr = (TextView) no_product_ll.getChildAt(1);
            nullStr.setText(getResources().getString(R.string.network_falied));
        } else {
            no_product_ll.setVisibility(View.GONE);
            // Shows only the FreshLayout belonging to the current kind.
            freshLayout1.setVisibility(accData.styleId == 1 ? View.VISIBLE : View.GONE);
            freshLayout2.setVisibility(accData.styleId == 2 ? View.VISIBLE : View.GONE);
            initAccountTask(refresh);
        }
    }

    private void initAccountTask(final boolean refresh) {
        if (isFirst) {
            AnimationDrawable drawable = (AnimationDrawable) getResources()
                    .getDrawable(R.drawable.ui_loading);
            loadImage.setImageDrawable(drawable);
            loadImage.setVisibility(View.VISIBLE);
            drawable.start();
        }
        synchronized (syncObject) {
            if (mRequest != null) {
                // Cancels the earlier request so that only the latest one is pending when paging
                // or switching kinds quickly.
                mRequest.cancle();
            }
            // For example, with curr_page 2 a get-more asks for page 3, while a refresh always
            // asks for page 1.
            load_page = refresh ? PAGE_FROM : curr_page + 1;
            App app = (App) getApplication();
            final UserData user = app.getUserData();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", user.getUserId());
                json.put("token", user.getUserToken());
                json.put("page", load_page);
                json.put("num", PAGE_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRequest = HttpRequest.getInstance().executePost(true, accData.url, json,
                    new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String result) {
                            // Callbacks take the same lock as the sender, so a result cannot be
                            // handled while a newer request is being set up.
                            synchronized (syncObject) {
                                onResult(result, refresh);
                            }
                        }

                        @Override
                        public void onErrorResult(String error) {
                            synchronized (syncObject) {
                                onResult(null, refresh);
                            }
                        }
                    });
        }
    }

    public void onResult(String result, boolean refresh) {
        if (isFirst) {
            loadImage.setImageDrawable(null);
            loadImage.setVisibility(View.GONE);
            isFirst = false;
        }
        // ignore responses that belong to an outdated page request
        if (load_page != PAGE_FROM && load_page != curr_page + 1) {
            return;
        }
        // Start as failure markers. count stays -1 unless a data array is parsed, and the
        // all-loaded check also requires error_code 0.
        int error_code = -1;
        String reason = null;
        int count = -1;
        try {
            JSONObject rootJson = new JSONObject(JSONUtils.removeBOM(result));
            String safejson = (String) rootJson.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            final JSONObject root = new JSONObject(safejson);
            error_code = root.getInt("error_code");
            reason = root.getString("message");
            if (error_code == 0) {
                // A refresh replaces the list with page 1; a get-more appends to what is already
                // there.
                if (refresh) {
                    datalist.clear();
                }
                String datastr = JSONUtils.getJSONArrayText(root, "data");
                JSONArray arr = new JSONArray(datastr);
                count = arr.length();
                for (int i = 0; i < count; i++) {
                    final JSONObject ii = arr.getJSONObject(i);
                    // earnings and annualrate are read as strings and converted with
                    // Float.valueOf. A missing key or a non-numeric value throws and is handled
                    // like a parse failure.
                    DemandObject data = accData.styleId == 1 ? new DemandObject(
                            ii.getInt("id"),
                            ii.getString("setime"),
                            ii.getInt("status"),
                            ii.getString("uid"),
                            "活期宝转入",
                            ii.getInt("pamount"),
                            0, 0, 0) : new DemandObject(ii.getInt("id"),
                            ii.getString("setime"),
                            ii.getInt("status"),
                            ii.getString("uid"),
                            "活期宝转出",
                            ii.getInt("ramount"),
                            ii.getInt("havadays"),
                            Float.valueOf(ii.getString("earnings")),
                            Float.valueOf(ii.getString("annualrate")));
                    datalist.add(data);
                }
            }
        } catch (Exception e) {
            // Any exception is treated as code 1, which shows a toast. The message depends on
            // whether the response was null or merely unparsable.
            error_code = 1;
            reason = result == null ? "网络加载异常" : "数据解析异常";
            e.printStackTrace();
        }
        // Notifies only the current kind's layout. Fewer rows than PAGE_SIZE marks the end: 7 rows
        // of 10 stops further get-more, while exactly 10 allows another page.
        if (accData.styleId == 1) {
            freshLayout1.noticeGetmoreDone(error_code == 0);
            freshLayout1.noticeRefreshDone(error_code == 0);
            freshLayout1.noticeDataAllLoad(error_code == 0 && count < PAGE_SIZE);
        } else {
            freshLayout2.noticeGetmoreDone(error_code == 0);
            freshLayout2.noticeRefreshDone(error_code == 0);
            freshLayout2.noticeDataAllLoad(error_code == 0 && count < PAGE_SIZE);
        }
        if (error_code == 0) {
            // A successful empty result hides both lists and shows "暂无数据"; curr_page is not
            // advanced in that case.
            if (datalist.size() == 0) {
                freshLayout1.setVisibility(View.GONE);
                freshLayout2.setVisibility(View.GONE);

                no_product_ll.setVisibility(View.VISIBLE);
                TextView nullStr = (TextView) no_product_ll.getChildAt(1);
                nullStr.setText("暂无数据");
            } else {

                // A get-more with an existing adapter only redraws. A refresh, or the first load,
                // builds a new adapter bound to the current kind's ListView.
                if (!refresh && adapter != null) {
                    adapter.setUpdateData(datalist);
                } else if (accData.styleId == 1) {
                    adapter = new DetailsAdapter(
                            getLayoutInflater(), datalist);
                    listview1.setAdapter(adapter);
                } else {
                    adapter = new DetailsAdapter(
                            getLayoutInflater(), datalist);
                    listview2.setAdapter(adapter);
                }
                // The only place curr_page advances, and only after rows were shown, so a failed
                // or empty load keeps the next get-more on the same page.
                curr_page = load_page;
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Every failure shows the panel with the text "点击加载" for retry. Code 1 also shows a
            // toast, code 2 forces a new login, and any other code shows only the panel.
            no_product_ll.setVisibility(View.VISIBLE);
            TextView nullStr = (TextView) no_product_ll.getChildAt(1);
            nullStr.setText("点击加载");
            if (error_code == 1) {
                doToast(reason);
            } else if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserToken(null);
                PageIntent intent = new PageIntent(this, LoginPage.class);
                startPagementForResult(intent, REQUEST_LOGIN);
            }
        }
    }

    @Override
    public void onPagementResult(int requestCode, int resultCode, Bundle data) {
        // A successful login return reloads from page 1 with the new credentials.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBoolean("login")) {
                requestData(true);
            }
        }
    }

}
