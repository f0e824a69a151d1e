package w1;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class a_2 {
  static final Scheduler a;
  static final Scheduler b;
  static final Scheduler c;
  static final Scheduler d;
  static final Scheduler e;
  
  static {
    // Each field is filled from a nested get() whose instance lives in its own holder class, so
    // that instance is created only when get() is first called.
    a = RxJavaPlugins.initSingleScheduler(new h_2());
    b = RxJavaPlugins.initComputationScheduler(new b_2());
    c = RxJavaPlugins.initIoScheduler(new c_2());
    d = TrampolineScheduler.instance();
    e = RxJavaPlugins.initNewThreadScheduler(new f_2());
  }

  public static Scheduler b() {
    return RxJavaPlugins.onNewThreadScheduler(e);
  }

  public static Scheduler a() {
    return RxJavaPlugins.onComputationScheduler(b);
  }

  /**
   * Holder class: the JVM initializes it, and so constructs its instance, only on first access,
   * and does so once even under concurrent access.
   */
  static final class e_2 {
    static final Scheduler a = new NewThreadScheduler();
  }

  /**
   * Supplier that returns the single instance held by e_2 on every call.
   */
  static final class f_2
      implements Supplier<Scheduler> {
    @Override
    public Scheduler get() {
      return e_2.a;
    }
  }

  static final class g_2 {
    static final Scheduler a = new SingleScheduler();
  }

  static final class h_2
      implements Supplier<Scheduler> {
    @Override
    public Scheduler get() {
      return g_2.a;
    }
  }

  static final class d_2 {
    static final Scheduler a = new IoScheduler();
  }

  static final class c_2
      implements Supplier<Scheduler> {
    @Override
    public Scheduler get() {
      return d_2.a;
    }
  }

  static final class a_3 {
    static final Scheduler a = new ComputationScheduler();
  }

  static final class b_2
      implements Supplier<Scheduler> {
    @Override
    public Scheduler get() {
      return a_3.a;
    }
  }
}
