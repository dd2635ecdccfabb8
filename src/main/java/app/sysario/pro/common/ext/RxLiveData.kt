/*
 * Lets Rx streams feed LiveData. An Observable is first made a Flowable that keeps only the latest
 * item when the observer falls behind.
 */
package app.sysario.pro.common.ext

import androidx.lifecycle.LiveData
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import androidx.lifecycle.toLiveData as publisherToLiveData

fun <T : Any> Flowable<T>.toLiveData(): LiveData<T> = publisherToLiveData()
fun <T : Any> Observable<T>.toLiveData(): LiveData<T> = toFlowable(BackpressureStrategy.LATEST).publisherToLiveData()
