package app.crossword;

import p4.b_2;
import p4.d_2;
import p4.e_2;
import p4.r_2;
import p4.t_2;
import p4.u_2;

import r4.a_2;

public abstract class SchedulerTransformers {

    /**
     * Built once and returned on every call. Neither lambda keeps state between uses.
     */
    private static final u_2 singleSchedulers = single -> applySingleSchedulers(single);

    private static final e_2 maybeSchedulers = maybe -> applyMaybeSchedulers(maybe);

    public static u_2 getSingleSchedulers() {
        return singleSchedulers;
    }

    public static e_2 getMaybeSchedulers() {
        return maybeSchedulers;
    }

    private static t_2 applySingleSchedulers(r_2 s) {
        return s.j(M4.a_2.c()).f(a_2.a());
    }

    private static d_2 applyMaybeSchedulers(b_2 m) {
        return m.l(M4.a_2.c()).g(a_2.a());
    }
}
