/*
 * Handles a d's connection events by message code on the main looper, so each case below runs on
 * the main thread one message at a time.
 */
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.Socket;

class i extends Handler {

  final d a;

  public i(d connection) {
    super(Looper.getMainLooper());
    this.a = connection;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 2 :
      d.access$6200(this.a, (Socket) msg.obj);
      return;
    case 3 :
      if (this.a.j()) {
        this.a.h();
        return;
      }
      return;
    case 1 :
      this.a.l = false;
      return;
    case 4 :
      this.a.l();
      // With k, j and i all null, neither h nor g is tried; the core's e is called with false
      // instead.
      if (this.a.k == null && this.a.j == null && this.a.i == null) {
        com.igexin.push.core.a.e.a().e(false);
        return;
      } else if (this.a.j()) {
        this.a.h();
        return;
      } else {
          this.a.g();
          return;
      }
    case 0:
      if (!this.a.k()) {
            this.a.f();
        return;
      }
      return;
    case 5:
      if (this.a.j()) {
        com.igexin.b.a.c.a_2.b(d.e_3 + "|tcp already close reconnect immediately");
        // Case 5 needs a Boolean in msg.obj, which reaches e only when j() is true; otherwise
        // nothing happens beyond the log line.
        com.igexin.push.core.a.e.a().e(((Boolean) msg.obj).booleanValue());
        return;
      }
      com.igexin.b.a.c.a_2.b(d.e_3 + "|reconnect will run after close");
    }
  }
}
