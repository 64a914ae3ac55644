/*
 * Lists four progress states. Each has a key string equal to its constant name, a Chinese status
 * label and a mipmap icon resource id for its badge.
 */
package com.pelvivel.chenming.hupeng.enums;

import com.pelvivel.chenming.hupeng.R;

public enum Progress {
    recruiting("recruiting", "招募中", R.mipmap.ic_hadgot),
    ongoing("ongoing", "进行中", R.mipmap.ic_hadgone),
    complete("complete", "已完成", R.mipmap.ic_hadcomplete),
    cancel("cancel", "已取消", R.mipmap.ic_hadcanceled);
    /**
     * Each setter changes the shared constant itself, so the new value applies everywhere that
     * constant is read afterward.
     */
    private String progress;
    private String text;
    private int icoId;

    private Progress(String progress, String text, int icoId) {
        this.progress = progress;
        this.text = text;
        this.icoId = icoId;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcoId() {
        return icoId;
    }

    public void setIcoId(int icoId) {
        this.icoId = icoId;
    }
}
