/*
 * When run, a() transforms the stored payload with g.access$7900 and passes the result to
 * g.access$6900 with the number 30.
 */
package com.igexin.push.core.b;

class q extends com.igexin.push.b.d {

  final g b;

  final String a;


  q(g owner, String payload) {
    this.b = owner;
    this.a = payload;
  }

  @Override
  public void a() {
    g.access$6900(g.a(), c_3, 30, g.access$7900(b, a));
  }

}
