/*
 * Screen that lists users who may be invited to a journey (companionId) and invites the ones
 * ticked. initData fetches the list through UserBo.invitation, counts the rows still in state
 * "notinvitation" and refreshes the adapter; each bind shows such rows with a checkbox driven by
 * the selected id list and all others as already invited. Row taps and the select-all/cancel
 * action in the title bar edit selected and keep the submit button and the bar label in step.
 * Submit joins the selected ids, calls UserBo.applyJoin, then clears the selection and reloads the
 * list so newly invited users show as invited.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Invitation;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.List;

public class InvitationFriendsListActivity extends BaseActivity {
    @FindViewById(id = R.id.btn_submit) private Button btn_submit;
    @FindViewById(id = R.id.listView) private ListView listView;

    private String companionId;   // 旅程id
    /**
     * Compared with "publisher" in Submit to pick the invitation type sent to the server.
     */
    private String invitation;  // 旅程身份
    private String applyUserId;  // 申请用户id
    /**
     * Set by select-all and cleared by cancel. On every bind, each selectable row's checkbox
     * shows whether its id is in selected, not this flag.
     */
    private boolean isCheck = false; //判断是否选中，实现全选功能

    /**
     * Number of rows in state "notinvitation"; when the selection reaches this count the bar label
     * flips to cancel, e.g. with 3 such rows, ticking the third one shows "取消".
     */
    private int  canSelectNum = 0; //可以选中的人数

    private ArrayList<Invitation> userList;
    /**
     * Ids of ticked users; it is the single source of truth for checkbox state, so recycled rows
     * show the right tick on every bind.
     */
    private List<String> selected;
    private WaitDialog waitDialog;
    /**
     * Semicolon-joined ids built in Submit and reset after a successful invite.
     */
    private String id = ""; //多个id拼接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitaation_goodfriends);
        companionId = getIntent().getStringExtra("companionId");
        invitation = getIntent().getStringExtra("invitation");
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("邀请好友");
        bar_right.setText("全选");
        waitDialog = new WaitDialog(mActivity);
        userList= new ArrayList<>();
        selected = new ArrayList<>();
        listView.setAdapter(adapter);

    }

    private void initData() {
        waitDialog.show();
        UserBo.invitation(companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // Clears before adding so a reload after Submit replaces the list instead of
                    // appending a second copy.
                    userList.clear();
                    userList.addAll(result.getListObj(Invitation.class));
                    // Recounted on each load, since a successful invite moves users out of
                    // "notinvitation".
                    countSelectable();
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return userList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Invitation; the adapter itself reads userList
            // directly by position.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            // Row views are recycled through convertView, so every bind must set each widget's
            // visibility and state again, which both branches below do.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_invitation_mine_friends, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Appends image-processing parameters to the avatar URL so the service returns a
            // 175x175 fill-cropped picture at quality 90.
            GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(31), userList.get(position).getAvatarUrl()
                    + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            viewHolder.tv_nickName.setText(userList.get(position).getNickName());

            // Only users not yet invited get a checkbox and a tap handler; the else branch shows
            // the invited badge instead.
            if (userList.get(position).getInvitationState().equals("notinvitation")){

                viewHolder.img_hadiva.setVisibility(View.GONE);
                viewHolder.tv_state.setVisibility(View.GONE);
                // The tick comes from selected rather than from the checkbox, so a recycled row
                // never keeps another user's tick.
                if (selected.contains(userList.get(position).getId())){
                    viewHolder.checkBox.setChecked(true);
                }else {
                    viewHolder.checkBox.setChecked(false);
                }
                viewHolder.checkBox.setVisibility(View.VISIBLE);

                // A new listener is installed on each bind because it captures this row's position
                // and holder.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the box and the id together so selected and what is shown stay
                        // in step.
                        if (viewHolder.checkBox.isChecked()){
                            viewHolder.checkBox.setChecked(false);
                            selected.remove(userList.get(position).getId());
                        }else {
                            viewHolder.checkBox.setChecked(true);
                            selected.add(userList.get(position).getId());
                        }
                        // Submit is yellow and tappable only while at least one user is ticked;
                        // otherwise it turns gray and ignores taps.
                        if (selected.size()>0){
                            btn_submit.setBackgroundColor(Color.parseColor("#ffdd00"));
                            btn_submit.setClickable(true);
                        }else {
                            btn_submit.setBackgroundColor(Color.parseColor("#eeeeee"));
                            btn_submit.setClickable(false);
                        }
                        // Shows cancel once every selectable user is ticked, and goes back to
                        // select-all as soon as one is unticked.
                        if (selected.size() == canSelectNum){
                            bar_right.setText("取消");
                        }else{
                            if (bar_right.getText().toString().equals("取消")){
                                bar_right.setText("全选");
                            }
                        }
                    }
                });

            }else {

                viewHolder.tv_state.setText("已邀请");
                viewHolder.tv_state.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.img_hadiva.setVisibility(View.VISIBLE);
                convertView.setClickable(false);

            }

            return convertView;
        }


        // Caches a row's child views so binding does not search the layout again for recycled
        // rows.
        class ViewHolder {
            ImageView img_hadiva;
            CheckBox checkBox;
            ImageView img_userAvg;
            TextView tv_nickName, tv_state;
            public ViewHolder(View convertView) {
                img_hadiva = convertView.findViewById(R.id.img_hadiva);
                checkBox = convertView.findViewById(R.id.checkBox);
                img_userAvg = convertView.findViewById(R.id.img_userAvg);
                tv_nickName = convertView.findViewById(R.id.tv_nickName);
                tv_state = convertView.findViewById(R.id.tv_state);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.bar_right:
                    // The current label decides the action: select-all puts every "notinvitation"
                    // id into selected, cancel empties it.
                    if (bar_right.getText().toString().equals("全选")){
                        selected.clear();
                        for (int i=0 ;i< userList.size();i++){
                            if(userList.get(i).getInvitationState().equals("notinvitation")){
                                selected.add(userList.get(i).getId());
                            }
                        }
                        bar_right.setText("取消");
                        isCheck = true;
                    }else {
                        selected.clear();
                        bar_right.setText("全选");
                        isCheck = false;
                    }
                    // Rebinds all rows so their checkboxes pick up the new selection.
                    adapter.notifyDataSetChanged();
                    // Same submit-button rule as a row tap, applied to the new selection size.
                    if (selected.size()>0){
                        btn_submit.setBackgroundColor(Color.parseColor("#ffdd00"));
                        btn_submit.setClickable(true);
                    }else {
                        btn_submit.setBackgroundColor(Color.parseColor("#eeeeee"));
                        btn_submit.setClickable(false);
                    }

                    break;
                case R.id.btn_submit:
                    // Recounts the selectable rows on every submit tap, the same count
                    // countSelectable makes after each load.
                    canSelectNum = 0;
                    for (int i=0 ;i< userList.size();i++){
                        if(userList.get(i).getInvitationState().equals("notinvitation")){
                            canSelectNum ++;
                        }
                    }

                    if (selected.size()==0){
                        PrintUtil.toastMakeText("请选择好友");
                    }else {
                        Submit();
                    }

                    break;
            }
        }
    };

    /**
     * Counts the rows still in state "notinvitation" into canSelectNum; called after every load so
     * the select-all label logic uses current data.
     */
    private void countSelectable(){
        canSelectNum = 0;
        for (int i = 0;i<userList.size(); i++){
            if (userList.get(i).getInvitationState().equals("notinvitation")){
                canSelectNum ++;
                Log.i("----canSelectNum","" + canSelectNum);
            }
        }
    }

    private void Submit(){
            id = "";
            // Joins ids with ";" and later drops the trailing one, e.g. ids 7 and 9 give "7;9;"
            // then "7;9".
            for (int g=0;g<selected.size();g++){
                applyUserId = selected.get(g);
                id = id + applyUserId + ";";
            }

        // An empty join means nothing is selected, so no request is sent.
        if (!TextUtils.isEmpty(id)){
            id = id.substring(0, id.length() - 1);
            String invitationType;
            // A publisher sends "publishinvitation"; any other role sends "beinvite".
            if (invitation.equals("publisher")){
                invitationType = "publishinvitation";
            }else {
                invitationType = "beinvite";
            }

            waitDialog.show();
            UserBo.applyJoin(invitationType, companionId, id, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()){
                        // After a successful invite the selection and label reset, and the list
                        // reloads so those users now show as invited.
                        selected.clear();
                        id = "";
                        bar_right.setText("全选");
                        initData();
                    }else {
                        result.printErrorMsg();
                    }
                }
            });
        }

    }
}
