/*
 * When run, a() passes q_2 as text, encrypted by EncryptUtils.getBytesEncrypted, to g.access$6900
 * with 1, then r transformed by g.access$7900 with 20, and then calls util.e.a().
 */
package com.igexin.push.core.b;

import com.igexin.push.util.EncryptUtils;

class z extends com.igexin.push.b.d {
  final g a;

  z(g owner) {
    a = owner;
  }

  @Override
  public void a() {
    g.access$6900(g.a(), c_3, 1,
        EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.g.q_2).getBytes()));
    g.access$6900(g.a(), c_3, 20, g.access$7900(a, com.igexin.push.core.g.r));
    com.igexin.push.util.e.a();
  }
}
