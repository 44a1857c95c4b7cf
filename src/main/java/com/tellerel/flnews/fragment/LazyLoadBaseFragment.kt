/*
 * Runs a subclass's first-load work on the fragment's first resume, once per created view. A
 * lifecycle observer added after the activity is created forwards every resume to
 * onFragmentVisible, where a flag lets only the first one through; onDestroyView removes the
 * observer and resets the flag.
 */
package com.tellerel.flnews.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

abstract class LazyLoadBaseFragment : Fragment() {


    /**
     * 加载布局
     */
    @LayoutRes
    protected abstract fun getContentViewRes(): Int

    /**
     * Fragment第一次加载，Fragment onResume 时回调一次
     */
    protected abstract fun onFragmentFirstVisible()


    /**
     * The lazy delegate keeps one observer instance, so removeObserver gets the same object that
     * addObserver registered.
     */
    private val observerDelegate = lazy {
        object : LifecycleObserver {
            @Keep
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                onFragmentVisible()
            }
        }
    }

    /**
     * Fragment 是否第一次可见
     */
    private var mIsFirstVisible = true

    private fun getObserver(): LifecycleObserver {
        return observerDelegate.value
    }

    /**
     * Fragment visible
     */
    private fun onFragmentVisible() {
        if (mIsFirstVisible) {
            onFragmentFirstVisible()
            mIsFirstVisible = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        lifecycle.addObserver(getObserver())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getContentViewRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lifecycle.removeObserver(getObserver())
        // Reset so that the next view's first resume calls onFragmentFirstVisible again.
        mIsFirstVisible = true
    }
}
