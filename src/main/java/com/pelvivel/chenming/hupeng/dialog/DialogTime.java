/*
 * Shows a list of time slots fetched from the server for the project and begin time held in the
 * application singleton. The constructor creates an empty list and attaches the adapter, then
 * starts the request. When the response holds a list, that list replaces listData and the adapter
 * is notified so the ListView redraws. Each row shows only the hour and minute part of the slot
 * text, and the close image dismisses the dialog.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.entity.Time;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择
 */
public class DialogTime extends GeekDialog {

    @FindViewById(id = R.id.listView)
    public ListView listView;
    @FindViewById(id = R.id.img_cancel)
    private ImageView img_cancel;

    /**
     * Backing list for the adapter. It starts empty, so getCount is 0 until the response arrives,
     * and on success it is replaced rather than appended to.
     */
    public List<Time> listData;

    public DialogTime(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_time, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                false);
        setGravity(Gravity.CENTER);
        initView();
        // initView must run first, because it creates listData and sets the adapter that the
        // response callback notifies.
        initData();
        intiListenenr();
    }

    // 获取所有时间段数据
    private void initData() {
        UserBo.datetime(BaseApplication.getInstance().projectId, BaseApplication.getInstance().beginTime, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    List<Time> list = result.getListObj(Time.class);
                    // A null list keeps the earlier empty data, so getCount never reads a null
                    // list.
                    if(list != null){
                        listData = list;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initView() {
        listData = new ArrayList<>();
        listView.setAdapter(adapter);
    }

    private void intiListenenr() {
        img_cancel.setOnClickListener(clicklistener);
    }

    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:// 取消
                    dismiss();
                    break;
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Time entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated only when no convertView is offered, and
            // its ViewHolder is kept in the tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_time, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Splits on colons and keeps the first two parts, so "09:30:00" shows as 09:30. A
                // slot with no colon throws ArrayIndexOutOfBoundsException, which is caught, and
                // the row keeps whatever text it last held.
                String[] time = listData.get(position).getTimeQuantum().split(":");
                viewHolder.tv_time.setText(time[0] + ":" + time[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_time;

            public ViewHolder(View convertView) {
                tv_time = convertView.findViewById(R.id.tv_time);
            }
        }
    };
}
