package w1;

import io.reactivex.rxjava3.internal.schedulers.i_2;

public final class a_2 {
  static final p1.h_2 a;
  static final p1.h_2 b;
  static final p1.h_2 c;
  static final p1.h_2 d;
  static final p1.h_2 e;
  
  static {
    // Each field is filled from a nested get() whose instance lives in its own holder class, so
    // that instance is created only when get() is first called.
    a = v1.a_2.h(new h_2());
    b = v1.a_2.e(new b_2());
    c = v1.a_2.f(new c_2());
    d = i_2.e();
    e = v1.a_2.g(new f_2());
  }

  public static p1.h_2 b() {
    return v1.a_2.p(e);
  }

  public static p1.h_2 a() {
    return v1.a_2.n(b);
  }

  /**
   * Holder class: the JVM initializes it, and so constructs its instance, only on first access,
   * and does so once even under concurrent access.
   */
  static final class e_2 {
    static final p1.h_2 a = new io.reactivex.rxjava3.internal.schedulers.d_2();
  }

  /**
   * Supplier that returns the single instance held by e_2 on every call.
   */
  static final class f_2
      implements q1.i_2<p1.h_2> {
    @Override
    public p1.h_2 get() {
      return e_2.a;
    }
  }

  static final class g_2 {
    static final p1.h_2 a = new io.reactivex.rxjava3.internal.schedulers.h_2();
  }

  static final class h_2
      implements q1.i_2<p1.h_2> {
    @Override
    public p1.h_2 get() {
      return g_2.a;
    }
  }

  static final class d_2 {
    static final p1.h_2 a = new io.reactivex.rxjava3.internal.schedulers.c_2();
  }

  static final class c_2
      implements q1.i_2<p1.h_2> {
    @Override
    public p1.h_2 get() {
      return d_2.a;
    }
  }

  static final class a_3 {
    static final p1.h_2 a = new io.reactivex.rxjava3.internal.schedulers.a_2();
  }

  static final class b_2
      implements q1.i_2<p1.h_2> {
    @Override
    public p1.h_2 get() {
      return a_3.a;
    }
  }
}
