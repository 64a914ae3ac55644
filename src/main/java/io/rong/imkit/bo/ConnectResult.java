package io.rong.imkit.bo;

import com.eldetec.android.geek.http.Result;

/**
 * 连接融云的结果：retCode "0" 为成功，data 为 userId
 */
public class ConnectResult extends Result {
}
