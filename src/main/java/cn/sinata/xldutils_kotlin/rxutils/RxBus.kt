/*
 * A process-wide event bus. post pushes objects into one processor, and toFlowable returns either
 * every event or only those of a given class.
 */
package cn.sinata.xldutils_kotlin.rxutils

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

//自定义RxBus
class RxBus private constructor() {
    private val mBus: FlowableProcessor<Any>

    init {
        // toSerialized lets post be called from several threads. A PublishProcessor delivers only
        // events posted after a subscriber subscribes.
        mBus = PublishProcessor.create<Any>().toSerialized()
    }

    fun post(obj: Any) {
        mBus.onNext(obj)
    }


    fun <T : Any> toFlowable(tClass: Class<T>): Flowable<T> {
        return mBus.ofType(tClass)
    }


    fun toFlowable(): Flowable<Any> {
        return mBus
    }

    fun hasSubscribers(): Boolean {
        return mBus.hasSubscribers()
    }

    // 单例持有者，首次访问时创建
    private object INSTANCE {
        /**
         * This instance is created on the first call to get.
         */
        val rxBus = RxBus()
    }

    companion object {

        fun get() = INSTANCE.rxBus

    }
}
