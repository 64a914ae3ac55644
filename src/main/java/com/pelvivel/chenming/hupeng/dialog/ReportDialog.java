/*
 * Same report flow shown as a grid: pick one reason from a list fetched by UserBo.report,
 * optionally blacklist, and submit through UserBo.reportId. type() sets the target, shows or hides
 * the blacklist row according to isFriend, and starts the fetch, whose successful result refills
 * list and refreshes the GridView adapter. A tap on a row checkbox leaves only that entry true in
 * states and stores its id in reasonId. Confirm dismisses the dialog, then submits with a
 * WaitDialog shown until the callback.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.entity.Report;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportDialog extends GeekDialog {

    private ArrayList<Report> list;

    @FindViewById(id = R.id.tv_title)
    private TextView tv_title;
    @FindViewById(id = R.id.checkBox)
    private CheckBox checkBox;
    @FindViewById(id = R.id.gridView)
    private GridView gridView;
    /**
     * Holds the blacklist checkbox; its visibility is set only in type().
     */
    @FindViewById(id = R.id.layout_black)
    private LinearLayout layout_black;
    @FindViewById(id = R.id.btn_yes)
    public Button btn_yes;
    @FindViewById(id = R.id.btn_no)
    public Button btn_no;

    private String type;
    private String reasonId;
    private String id;
    /**
     * Row position to checked flag. getView inserts false for each bound row, which lets the tap
     * handler's loop reset every displayed row before marking the tapped one.
     */
    HashMap<Integer, Boolean> states = new HashMap();
    private WaitDialog waitDialog;
    /**
     * "y" or "n", kept in step with the blacklist checkbox and sent with the report; starts as
     * "n".
     */
    private String isBlack="n";
    private String isFriend;

    public ReportDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_report, Window.toPx(270), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setGravity(Gravity.CENTER);

        initView();
        intiClick();
    }

    private void initData() {
        // list is cleared only on success, so after a failed fetch the grid keeps whatever reasons
        // it had.
        UserBo.report(type, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    list.clear();
                    list.addAll(result.getListObj(Report.class));
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }

        });

    }


    private void initView() {
        list = new ArrayList<>();
        waitDialog = new WaitDialog(mActivity);

        // adapter is a field initialiser, so it is already built when the constructor reaches this
        // call.
        gridView.setAdapter(adapter);

    }


    private void intiClick() {
        btn_no.setOnClickListener(clicklistener);
        btn_yes.setOnClickListener(clicklistener);
        // Blacklist toggle inside layout_black, separate from the per-cell checkboxes.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isBlack="y";
                }else{
                    isBlack="n";
                }
            }
        });

    }


    /**
     * Dismissing first is harmless to the report: ReportUser reads fields that outlive the dialog
     * and shows its own WaitDialog.
     */
    private android.view.View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:
                    ReportDialog.this.dismiss();
                    break;
                case R.id.btn_yes:
                    ReportDialog.this.dismiss();
                    ReportUser();
                    break;
                default:
                    break;
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gridview_report, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_content.setText(list.get(position).getComments());

      final ViewHolder holder=viewHolder;
            // Rebinding the listener ties a recycled checkbox to its new position; keeping the old
            // one would select the wrong reason.
            viewHolder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forcing checked undoes the toggle-off a second tap would cause, so a
                    // selection can be moved but never cleared. Example: with cell 1 selected
                    // ({0:false,1:true}), tapping cell 0 resets both to false, sets 0 true,
                    // redraws, and reasonId becomes cell 0's id.
                    holder.checkBox.setChecked(true);
                    for(int key : states.keySet())   {
                        states.put(key, false);
                    }
                    states.put(position, holder.checkBox.isChecked());
                    adapter.notifyDataSetChanged();
                    reasonId = list.get(position).getId();
                }

            });



            // The explicit setChecked below replaces any state left on a recycled view by another
            // position.
            boolean checked = false;
            if (states.get(position) == null || states.get(position) == false) {
                checked = false;
                states.put(position, false);
            } else
                checked = true;

            viewHolder.checkBox.setChecked(checked);
            return convertView;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Report; reasons are read from list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {

            LinearLayout layout_check;
            CheckBox checkBox;
            TextView tv_content;

            public ViewHolder(View convertView) {
                layout_check = convertView.findViewById(R.id.layout_check);
                checkBox = convertView.findViewById(R.id.checkBox);
                tv_content = convertView.findViewById(R.id.tv_content);
            }
        }


    };

    private void ReportUser() {
        // reasonId is null until a cell is tapped, so the empty check shows a toast and sends no
        // request.
        if (TextUtils.isEmpty(reasonId)) {
            PrintUtil.toastMakeText("请选择举报内容");
        } else {
            waitDialog.show();
            // The WaitDialog closes before the branches; the success toast's wording depends on
            // isBlack, and failures go to printErrorMsg.
            UserBo.reportId(id, reasonId, isBlack, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        if(isBlack.equals("n")){
                            PrintUtil.toastMakeText("已发送举报信息");
                        }else{
                            PrintUtil.toastMakeText("已发送举报信息并拉黑对方");
                        }

                    } else {
                        result.printErrorMsg();
                    }


                }
            });

        }
    }


    /**
     * isFriend must be non-null: "y" shows the blacklist row, and any other value hides it. Call
     * after construction. This starts the reason fetch, and states and reasonId carry over from
     * earlier calls.
     */
    public void type(String type, String id, String isFriend) {
        this.type = type;
        this.id = id;
        this.isFriend = isFriend;
        if (isFriend.equals("y")) {
            layout_black.setVisibility(View.VISIBLE);
        } else {
            layout_black.setVisibility(View.GONE);
        }
        initData();

    }


}
