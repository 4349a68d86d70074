package core.shared

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

typealias EventStream<T> = io.reactivex.Observable<T>
typealias StreamObserver<T> = io.reactivex.Observer<T>
typealias StreamSubscription = io.reactivex.disposables.Disposable
typealias WorkSchedulers = Schedulers

object MainSchedulers {

    fun mainThread(): Scheduler = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
}
