/*
 * Hosts the friend list under the shared title bar, with the right-hand icon used for adding
 * friends. One click listener, keyed on the view id, handles both bar buttons, and the hardware
 * back key is handled separately so both ways out set the same result.
 */
package com.pelvivel.chenming.hupeng.control.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.fragment.FriendsFragment;

/**
 * 好友: the friend list (FriendsFragment) with an add button that opens AddFriendsActivity. It
 * always finishes with RESULT_OK, so the caller refreshes its friend badge.
 */
public class GoodFriendsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_friends);
        initBar();
        bar_title.setText("好友");
        // bar_right and img_right share one slot, so the text button is hidden before the icon is
        // shown.
        bar_right.setVisibility(View.GONE);
        img_right.setImageResource(R.mipmap.ic_add);
        img_right.setVisibility(View.VISIBLE);
        bar_left.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The fragment goes into layout_content, which activity_good_friends must contain; the
            // transaction commits asynchronously, so the list appears after onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, new FriendsFragment()).commit();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.img_right:
                    // Started without a request code, so nothing comes back to this screen when
                    // the add-friend screen closes.
                    startActivity(new Intent(mActivity, AddFriendsActivity.class));
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without this override the default back handling would finish with the result unset;
        // returning true consumes the key so it is not handled twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
