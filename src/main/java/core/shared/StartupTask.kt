/*
 * Fetches the remote server list on the io scheduler and delivers it on the main thread. The
 * listener hears onTaskStart first. On success, the cached list is replaced, then onSuccess and
 * onTaskComplete follow in that order. A failure goes to onError with the throwable's text, and
 * onTaskComplete is not called.
 */
package core.shared

import com.Amoled
import com.RemoteConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

interface CorTaskListener<T> {

    fun onTaskStart(task: CorTaskSign)

    fun onTaskComplete(task: CorTaskSign)

    fun onCancel()

    fun onError(reason: String)

    fun onSuccess(data: T)
}

class CorTaskSign(private val name: String) {

    fun name() = name
}

/** fetch_vpn: reads the server list of the remote config off the main thread into the cache. */
class StartupTask(private val listener: CorTaskListener<Any>, private val config: RemoteConfig) {

    fun execute(params: Any?) {
        val sign = CorTaskSign("fetch_vpn")
        listener.onTaskStart(sign)
        Observable.fromCallable { config.servers() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ servers ->
                    Amoled.instance.vpnCache.allVpnServerList.apply { clear(); addAll(servers) }
                    listener.onSuccess(servers)
                    listener.onTaskComplete(sign)
                }, { listener.onError(it.toString()) })
    }
}
