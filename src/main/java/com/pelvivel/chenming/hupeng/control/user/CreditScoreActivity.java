/*
 * Shows a user's credit score history. A header is filled from the UserHomePage passed as the
 * "userInfo" extra, and below it a list of Credit records is fetched from UserBo.creditHistory
 * page by page. initData loads the first page behind a wait dialog and leaves pageNum at 1. Each
 * load-more then asks for page pageNum and moves it on by one on success. The help icon opens
 * WebViewActivity with WHAT set to "3".
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Credit;
import com.pelvivel.chenming.hupeng.entity.UserHomePage;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;

import java.util.ArrayList;

//信用分记录
public class CreditScoreActivity extends BaseActivity {

    @FindViewById(id = R.id.img_avg)
    private ImageView img_avg;//头像

    @FindViewById(id = R.id.img_sex)
    private ImageView img_sex;//性别标

    @FindViewById(id = R.id.tv_nickName)
    private TextView tv_nickName;//昵称

    @FindViewById(id = R.id.tv_num)
    private TextView tv_num;//信用积分

    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;

    private WaitDialog waitDialog;
    private ArrayList<Credit> list;
    /**
     * Next page to request, sent as a string; it starts at 0 for initData.
     */
    private int pageNum = 0;
    private UserHomePage userHomePage;

    @FindViewById(id = R.id.line)
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_score);
        // initView reads this object, so it is taken from the intent before initView runs.
        userHomePage = (UserHomePage) getIntent().getSerializableExtra("userInfo");
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.TRANSPARENT);
        line.setVisibility(View.GONE);
        bar_title.setText("信用分记录");
        bar_right.setVisibility(View.GONE);
        img_right.setImageResource(R.mipmap.ic_help);
        img_right.setVisibility(View.VISIBLE);


        waitDialog = new WaitDialog(mActivity);
        list = new ArrayList<>();


        GeekBitmap.display(img_avg, Window.toPx(47.0F), userHomePage.getAvatarUrl());
        tv_nickName.setText(userHomePage.getNickName());
        // Any value other than "male" shows the girl icon.
        if (userHomePage.getSex().equals("male")) {
            img_sex.setImageResource(R.mipmap.ic_boy);
        } else {
            img_sex.setImageResource(R.mipmap.ic_girl);
        }
        // For example, a score of 80 shows as "80分".
        tv_num.setText(userHomePage.getCreditScore() + "分");
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(addHeaderView());
        listView.setAdapter(adapter);


        // The load-more handler passes its DefaultLoadMore to upLoadMore, which reports back once
        // the request has ended.
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });

    }

    /**
     * 上拉加载更多
     *
     * @param loadMore
     */
    private void upLoadMore(final DefaultLoadMore loadMore) {
        // After initData pageNum is 1, so the first load-more asks for "1", the next for "2", and
        // so on; a failed page is asked for again next time because pageNum does not move.
        UserBo.creditHistory("" + pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    list.addAll(result.getListObj(Credit.class));

                    adapter.notifyDataSetChanged();

                    pageNum++;
                } else {
                    if (pageNum != 0) {
                        result.printErrorMsg();
                    }
                }
                // loadComplete runs on success and failure alike, so the list can ask for more
                // again.
                loadMore.loadComplete();
            }
        });
    }

    private View addHeaderView() {
        return mInflater.inflate(R.layout.view_credit_list_header, null);
    }

    private void initData() {
        waitDialog.show();
        // pageNum is 0 here, so the first page is requested as "0".
        UserBo.creditHistory("" + pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {

                    list.addAll(result.getListObj(Credit.class));

                    adapter.notifyDataSetChanged();

                    pageNum++;
                } else {
                    result.printErrorMsg();
                }
                // Whatever the result, the callback leaves pageNum at 1: on success 0 becomes 1
                // and this keeps it, and on failure this sets it.
                pageNum = 1;
            }
        });
    }


    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.img_right:

                    Intent intent = new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    // Only the "WHAT" extra is passed to WebViewActivity.
                    intent.putExtra("WHAT", "3");
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Rows are recycled: a ViewHolder is made once per inflated row and kept in its tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_credit, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row icon comes from the record's companion type.
            viewHolder.img_type.setImageResource(list.get(position).getCompanionType().getIcoId());
            viewHolder.tv_title.setText(list.get(position).getComments());
            viewHolder.tv_createTime.setText(list.get(position).getTime());
            // Only "add" gives a plus sign and any other value a minus, so a score of 5 reads "+5"
            // with "add" and "-5" otherwise.
            if (list.get(position).getScoreAddSubtract().equals("add")) {
                viewHolder.tv_num.setText("+" + list.get(position).getScore());
            } else {
                viewHolder.tv_num.setText("-" + list.get(position).getScore());
            }


            return convertView;
        }

        class ViewHolder {
            ImageView img_type;
            TextView tv_title;
            TextView tv_createTime;
            TextView tv_num;

            public ViewHolder(View convertView) {
                img_type = convertView.findViewById(R.id.img_type);
                tv_title = convertView.findViewById(R.id.tv_title);
                tv_createTime = convertView.findViewById(R.id.tv_createTime);
                tv_num = convertView.findViewById(R.id.tv_num);
            }
        }
    };
}
