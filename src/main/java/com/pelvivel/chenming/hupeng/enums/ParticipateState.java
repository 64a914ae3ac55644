/*
 * Describes how a viewer relates to an activity. Each constant holds a key, a role label, an
 * action-button caption, a clickable flag and a background drawable. A screen hands its buttons to
 * the constant. The constant applies its flag or visibility rule at that moment, then keeps weak
 * references that getBtn and getBtn2 read later.
 */
package com.pelvivel.chenming.hupeng.enums;

import android.view.View;
import android.widget.Button;

import com.pelvivel.chenming.hupeng.R;

import java.lang.ref.WeakReference;

public enum ParticipateState {
    hasparticipate("hasparticipate", "已参与", "邀请朋友", true, R.drawable.bg_login_button),
    publisher("publisher", "发起者", "邀请朋友", true, R.drawable.bg_login_button),
    tourist("tourist", "游客", "申请加入", true, R.drawable.bg_login_button),
    invitation("invitation", "参与者邀请", "申请加入", true, R.drawable.bg_login_button),
    publisherinvitation("publisherinvitation", "发布者邀请", "接受邀请", true, R.drawable.bg_login_button),
    hasapply("hasapply", "已申请", "已申请", false, R.drawable.bg_time_button);
    private String participateState;
    private String text;
    private String btnText;
    /**
     * Only hasapply has false here. setBtn copies this flag onto the button it receives.
     */
    private boolean isClickable;
    /**
     * A drawable resource id for the button background, not a color value. Only hasapply uses a
     * different drawable from the rest.
     */
    private int btnColor;
    /**
     * The buttons are held on the shared constant, so the last button set wins for every user of
     * this state. They are held weakly, so the constant does not keep a destroyed screen alive.
     */
    private WeakReference<Button> btn;
    private WeakReference<Button> btn2;

    private ParticipateState(String participateState, String text, String btnText, boolean isClickable, int btnColor) {
        this.participateState = participateState;
        this.text = text;
        this.btnText = btnText;
        this.isClickable = isClickable;
        this.btnColor = btnColor;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public String getParticipateState() {
        return participateState;
    }

    public void setParticipateState(String participateState) {
        this.participateState = participateState;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(int btnColor) {
        this.btnColor = btnColor;
    }

    public Button getBtn() {
        // Returns null both when no button was ever set and when the held button has been garbage
        // collected, so callers must check the result.
        return btn == null ? null : btn.get();
    }

    public void setBtn(Button btn) {
        // A null button throws NullPointerException here, before any reference is stored. The flag
        // is applied only once, at this call, so a later setClickable on the constant does not
        // reach a button that is already stored.
        btn.setClickable(isClickable());
        this.btn = new WeakReference<>(btn);
    }

    public Button getBtn2() {
        return btn2 == null ? null : btn2.get();
    }

    public void setBtn2(Button btn2) {
        // Only publisherinvitation makes the button visible. For every other state, the visibility
        // is left as the layout or the caller set it and is never hidden here.
        if (getParticipateState().equals("publisherinvitation"))
            btn2.setVisibility(View.VISIBLE);
        this.btn2 = new WeakReference<>(btn2);
    }

}
