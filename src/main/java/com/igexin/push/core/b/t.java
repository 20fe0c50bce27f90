/*
 * When run, a() passes the payload, transformed by g.access$7900, to g.access$6900 with the number
 * 22.
 */
package com.igexin.push.core.b;

class t extends com.igexin.push.b.d {

  final g b;

  final String a;


  t(g owner, String payload) {
    b = owner;
    a = payload;
  }

  @Override
  public void a() {
    g.access$6900(g.a(), c_3, 22, g.access$7900(b, a));
  }
}
