/*
 * Defines a callback base that reads its response type T from the concrete subclass's generic
 * declaration and exposes it as mType; results go to onResponse, and failures go to onError along
 * with the request.
 */
package com.tellerel.flnews.net

import com.google.gson.internal.`$Gson$Types`
import okhttp3.Request
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class ResultCallback<T> {
    /**
     * Computed lazily from the runtime class, so it reflects the subclass rather than
     * ResultCallback.
     */
    val mType: Type by lazy {
        resolveTypeArgument(javaClass)
    }

    abstract fun onError(
        request: Request,
        exception: Exception
    )

    abstract fun onResponse(response: T)

    companion object {
        // Reads the type argument that the concrete subclass declares.
        fun resolveTypeArgument(subclass: Class<*>): Type {
            val superclass = subclass.genericSuperclass
            // A plain Class means the immediate superclass was named without type arguments,
            // leaving no T to read.
            if (superclass is Class<*>)
                throw RuntimeException("Miss type parameter.")
            // For a subclass of ResultCallback<List<String>>, index 0 yields List<String>.
            return `$Gson$Types`.canonicalize(
                (superclass as ParameterizedType).actualTypeArguments[0]
            )
        }
    }
}
