/*
 * A base subscriber that holds its host Activity or Fragment only through a weak reference. It
 * adds itself to the host's compositeDisposable, so the host can dispose pending requests. onError
 * and onComplete do nothing here. Subclasses supply onNext.
 */
package cn.sinata.xldutils_kotlin.rxutils

import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import io.reactivex.subscribers.DisposableSubscriber
import java.lang.ref.WeakReference

abstract class ResultSubscriber<T> :

        DisposableSubscriber<T> {

    protected var activities: WeakReference<BaseActivity>? = null//Activity 的弱引用
    protected var fragments: WeakReference<BaseFragment>? = null//Fragment 的弱引用

    constructor(activity: BaseActivity) : super() {
        activities = WeakReference(activity)
        addToComposite(activity)
    }

    constructor(fragment: BaseFragment) : super() {
        fragments = WeakReference(fragment)
        addToComposite(fragment)
    }


    override fun onError(t: Throwable) {

    }

    override fun onComplete() {

    }


    abstract override fun onNext(t: T)

    //添加到Activity 管理器
    private fun addToComposite(activity: BaseActivity) {
        activity.compositeDisposable.add(this)

    }

    //添加到Fragment 管理器
    private fun addToComposite(fragment: BaseFragment) {
        // A detached fragment does not get the subscriber registered, so that subscription is not
        // tracked by the fragment.
        if (!fragment
                        .isDetached)
            fragment.compositeDisposable.add(this)

    }
}
