/*
 * Forwards callbacks to its d: an exception is logged before d.b() runs, a packet is handed to d,
 * and an e posts message 3 to d.o.
 */
package com.igexin.b.a.b.a.a;

class g implements com.igexin.b.a.b.a.a.a.c {

  final d a;

  g(d connection) {
    this.a = connection;
  }

  @Override
  public void a(Exception exception) {
    com.igexin.b.a.c.a_2.b(d.e_3 + "|w ex = " + exception.toString());
    this.a.b();
  }

  @Override
  public void a(k packet) {
    d.access$6100(this.a, packet);
  }

  @Override
  public void a(com.igexin.b.a.b.e type) {
    this.a.o.sendEmptyMessage(3);
  }
}
