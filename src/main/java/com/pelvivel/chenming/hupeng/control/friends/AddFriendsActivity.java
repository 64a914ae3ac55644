/*
 * Lets the user search for other users by keyword and shows the matches in a list. Pressing the
 * keyboard's search action calls Search, which shows a wait dialog and asks UserBo for matches. A
 * successful reply replaces searchList and refreshes the adapter. Each row has two actions: the
 * add button opens VerificationActivity with the user's id, and the avatar opens UserInfoActivity.
 * The adapter and click listener are created with the object, but searchList only exists after
 * initView runs.
 */
package com.pelvivel.chenming.hupeng.control.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Search;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

/**
 * 添加好友Activity
 */

public class AddFriendsActivity extends BaseActivity {
    @FindViewById(id = R.id.et_search)
    private EditText et_search;
    @FindViewById(id = R.id.listView)
    private ListView listView;

    /**
     * Search results behind the list. It is null until initView assigns it, so the adapter must
     * not be attached before then.
     */
    private ArrayList<Search> searchList;
    private WaitDialog waitDialog;
    /**
     * The anonymous adapter reads searchList through the outer instance, so every successful
     * search shows up as soon as notifyDataSetChanged runs.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Search entry, so callers of getItem get an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse. The ViewHolder
            // stored in the tag saves repeated findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_search, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL gets an image-processing query appended before it is loaded into the
            // image view.
            GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(31),
                    searchList.get(position).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            viewHolder.tv_nickName.setText(searchList.get(position).getNickName());

            // Listeners are set again on every call, so a recycled row always acts on its current
            // position and not on the one it was first built for.
            viewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, VerificationActivity.class);
                    // VerificationActivity reads this value back with getStringExtra("id").
                    intent.putExtra("id", searchList.get(position).getId());
                    startActivity(intent);
                }
            });
            viewHolder.img_userAvg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, UserInfoActivity.class);
                    intent.putExtra("userId", searchList.get(position).getId());
                    // Uses request code 2. No onActivityResult is defined in this class.
                    startActivityForResult(intent, 2);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img_userAvg;
            TextView tv_nickName;
            TextView tv_add;

            public ViewHolder(View convertView) {
                img_userAvg = convertView.findViewById(R.id.img_userAvg);
                tv_nickName = convertView.findViewById(R.id.tv_nickName);
                tv_add = convertView.findViewById(R.id.tv_add);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriend);
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("添加好友");
        waitDialog = new WaitDialog(mActivity);
        searchList = new ArrayList<>();
        // This must come after searchList is assigned, because getCount dereferences it.
        listView.setAdapter(adapter);
    }

    private void initData() {

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a query. Other editor actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Search(et_search.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

    }

    private void Search(String keyword) {
        // An empty keyword does nothing at all: no dialog and no request.
        if (!TextUtils.isEmpty(keyword)) {
            waitDialog.show();
            UserBo.search(keyword, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    // The dialog is dismissed before the result is checked, so it closes on
                    // failure too.
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        // The old results are replaced, not merged. On failure the previous list
                        // stays on screen.
                        searchList.clear();
                        searchList.addAll(result.getListObj(Search.class));
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }
    }

    /**
     * Only the bar's back button is handled. Other ids fall through without effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
