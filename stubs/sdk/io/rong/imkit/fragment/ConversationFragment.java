// Stand-in for the RongCloud IMKit SDK's conversation fragment (io.rong.imkit.fragment.ConversationFragment):
// the app's conversation activity holds it in its layout; it reads the conversation from the activity's
// rong:// address and shows which one it is. No messages are exchanged here.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(uri.getLastPathSegment() + " · " + uri.getQueryParameter("targetId"));
        return view;
    }
}
