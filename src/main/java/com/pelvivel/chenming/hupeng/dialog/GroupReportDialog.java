/*
 * Lets the user pick one report reason from a server-supplied list and submit a report, optionally
 * also blacklisting the target. type() stores the target and calls UserBo.report, whose successful
 * result refills list and refreshes the ListView adapter. Tapping a row's checkbox makes that row
 * the only checked entry in the shared states map and stores its id in reasonId. The confirm
 * button dismisses the dialog, then sends id, reasonId and isBlack through UserBo.reportId while a
 * WaitDialog is shown.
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
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class GroupReportDialog extends GeekDialog {

    /**
     * Reasons read by the adapter; created once in initView and refilled in place on each
     * successful fetch, so the adapter keeps pointing at the same list.
     */
    private ArrayList<Report> list;

    @FindViewById(id = R.id.tv_title)
    private TextView tv_title;
    @FindViewById(id = R.id.checkBox)
    private CheckBox checkBox;
    @FindViewById(id = R.id.listView)
    private ListView listView;
    @FindViewById(id = R.id.btn_yes)
    public Button btn_yes;
    @FindViewById(id = R.id.btn_no)
    public Button btn_no;

    private String type;
    private String reasonId;
    private String id;
    /**
     * Row position to checked flag. getView adds a false entry for every row it binds, so the
     * click handler's reset loop reaches each row that has been displayed, and after a tap only
     * the tapped entry is true.
     */
    HashMap<Integer, Boolean> states = new HashMap();
    private WaitDialog waitDialog;
    /**
     * Sent to the server as "y" or "n"; mirrors the blacklist checkBox through its change listener
     * and starts as "n".
     */
    private String isBlack = "n";


    public GroupReportDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_group_report, Window.toPx(270), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setGravity(Gravity.CENTER);

        initView();
        intiClick();
    }

    private void initData() {
        // The list is cleared only inside the success branch, so a failed fetch leaves the
        // previously loaded reasons on screen.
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

        // Field initialisers run before the constructor body, so adapter is already built when
        // initView is called from the constructor.
        listView.setAdapter(adapter);

    }


    private void intiClick() {
        btn_no.setOnClickListener(clicklistener);
        btn_yes.setOnClickListener(clicklistener);
        // This checkBox is the dialog's blacklist toggle, separate from the per-row checkboxes
        // created by the adapter.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isBlack = "y";
                } else {
                    isBlack = "n";
                }
            }
        });

    }


    /**
     * The dialog is dismissed before ReportUser runs; the report reads fields that survive
     * dismissal, and progress appears in the separate WaitDialog.
     */
    private android.view.View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:
                    GroupReportDialog.this.dismiss();
                    break;
                case R.id.btn_yes:
                    GroupReportDialog.this.dismiss();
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
                convertView = mInflater.inflate(R.layout.item_listview_report, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_content.setText(list.get(position).getComments());

      final ViewHolder holder=viewHolder;
            // A new listener is set each time because a recycled checkbox would otherwise still
            // act on the position it showed before.
            viewHolder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forcing checked means a second tap on the selected row cannot clear it, so
                    // the choice can change but not be removed. Example: with
                    // {0:true,1:false,2:false}, tapping row 2 sets all three false, then 2 true,
                    // and the refresh redraws only row 2 as checked while reasonId becomes row 2's
                    // id.
                    holder.checkBox.setChecked(true);
                    for(int key : states.keySet())   {
                        states.put(key, false);
                    }
                    states.put(position, holder.checkBox.isChecked());
                    adapter.notifyDataSetChanged();
                    reasonId = list.get(position).getId();
                }

            });



            // The explicit setChecked below overrides any checked state a recycled view carried
            // over from another position.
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
            // Returns the position, not the Report; code needing the reason reads list directly.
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
        // reasonId stays null until a reason is tapped; in that case a toast is shown and no
        // request is made.
        if (TextUtils.isEmpty(reasonId)) {
            PrintUtil.toastMakeText("请选择举报内容");
        } else {
            waitDialog.show();
            // The WaitDialog is closed before either branch; the success toast's wording depends
            // on isBlack, and failures go to printErrorMsg.
            UserBo.reportId(id, reasonId, isBlack, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        if (isBlack.equals("n")) {
                            PrintUtil.toastMakeText("已发送举报信息");
                        } else {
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
     * Call after construction. This sets the report target and starts the reason fetch, and the
     * list stays empty until it returns. A reason chosen for an earlier target is cleared here.
     */
    public void type(String type, String id) {
        this.type = type;
        this.id = id;
        states.clear();
        reasonId = null;
        initData();

    }


}
