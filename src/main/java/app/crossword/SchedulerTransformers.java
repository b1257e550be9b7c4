/*
 * Supplies shared RxJava transformers, for use with compose(), that run Single, Maybe and
 * Completable work on the io scheduler and deliver results on the Android main thread. Each
 * transformer is created once as a static raw-typed instance, and the generic getters return that
 * same instance for any T.
 */
package app.crossword;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class SchedulerTransformers {

    private static final SingleTransformer singleSchedulers = single -> applySingleSchedulers(single);

    private static final MaybeTransformer maybeSchedulers = maybe -> applyMaybeSchedulers(maybe);

    private static final CompletableTransformer completableSchedulers = completable -> applyCompletableSchedulers(completable);

    /**
     * An unchecked return of the raw instance for every T, which holds because the transformer
     * changes only the schedulers, never the element type.
     */
    public static <T> SingleTransformer<T, T> getSingleSchedulers() {
        return singleSchedulers;
    }

    public static <T> MaybeTransformer<T, T> getMaybeSchedulers() {
        return maybeSchedulers;
    }

    public static CompletableTransformer getCompletableSchedulers() {
        return completableSchedulers;
    }

    private static SingleSource applySingleSchedulers(Single s) {
        // subscribeOn picks where the subscription and upstream work run, and observeOn moves
        // downstream emissions, errors included, to the main thread.
        return s.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static MaybeSource applyMaybeSchedulers(Maybe m) {
        return m.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static CompletableSource applyCompletableSchedulers(Completable c) {
        return c.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
