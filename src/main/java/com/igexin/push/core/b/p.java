/*
 * A task whose a() passes its stored payload, transformed by g.access$7900, to g.access$6900 with
 * the number 31.
 */
package com.igexin.push.core.b;

class p extends com.igexin.push.b.d {

  final g b;

  final String a;


  p(g owner, String payload) {
    b = owner;
    a = payload;
  }

  @Override
  public void a() {
    g.access$6900(g.a(), c_3, 31, g.access$7900(b, a));
  }
}
