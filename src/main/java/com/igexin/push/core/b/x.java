/*
 * When run, a() hands core.g.y to g.access$6500 with 2, then q_2 as text and r, each transformed
 * by g.access$7900, to g.access$6900 with 1 and 20, and finally calls f() on its owner.
 */
package com.igexin.push.core.b;

class x extends com.igexin.push.b.d {
  final g a;

  x(g owner) {
    a = owner;
  }

  @Override
  public void a() {
    g core = g.a();
    g.access$6500(core, c_3, 2, com.igexin.push.core.g.y);
    g.access$6900(core, c_3, 1, g.access$7900(a, String.valueOf(com.igexin.push.core.g.q_2)));
    g.access$6900(core, c_3, 20, g.access$7900(a, com.igexin.push.core.g.r));
    this.a.f();
  }
}
