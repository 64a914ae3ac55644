package com.pelvivel.chenming.hupeng.control;

import android.os.Bundle;
import android.view.View;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;

/**
 * 会话: the screen the chat SDK opens for rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=..;
 * the SDK's ConversationFragment in the layout shows the conversation.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        initBar();
        bar_title.setText(getIntent().getData().getQueryParameter("title"));
        bar_right.setVisibility(View.GONE);
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
