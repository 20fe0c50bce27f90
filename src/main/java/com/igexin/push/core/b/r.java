package com.igexin.push.core.b;

class r extends com.igexin.push.b.d {

  final g b;

  final String a;


  r(g owner, String payload) {
    b = owner;
    a = payload;
  }

  @Override
  public void a() {
    g.access$6900(g.a(), c_3, 23, g.access$7900(b, a));
  }
}
