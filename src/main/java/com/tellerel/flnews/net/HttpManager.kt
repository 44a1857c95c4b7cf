/*
 * Wraps one shared OkHttp client for GET, form POST and JSON POST requests and hands results back
 * on the Android main thread. The async methods build a Request and pass it to enqueue, which runs
 * it on OkHttp's worker threads. A 200 reply whose body passes JsonValidator becomes a BaseData
 * holding that text. A network error, or a 200 with invalid JSON, goes to onError. Any other
 * status still goes to onResponse. sendSuccess and sendFailure deliver through the main-looper
 * handler, while the sync methods block the calling thread.
 */
package com.tellerel.flnews.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.tellerel.flnews.model.BaseData
import com.tellerel.flnews.utils.JsonValidator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpManager {
    /**
     * Built once on first use with 40-second connect, read and write timeouts and the CustomDns
     * resolver. Every request in this object shares it and its connection pool.
     */
    val client by lazy {
        val builder = OkHttpClient().newBuilder()
        builder.apply {
            connectTimeout(40, TimeUnit.SECONDS)
            readTimeout(40, TimeUnit.SECONDS)
            writeTimeout(40, TimeUnit.SECONDS)
            dns(CustomDns())
        }
        return@lazy builder.build()
    }

    val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val gson by lazy {
        return@lazy Gson()
    }

    /**
     * Blocks until the reply headers arrive and throws IOException on network failure. The caller
     * owns the returned Response and must read or close it. Android forbids this on the main
     * thread.
     */
    @Throws(IOException::class)
    fun getSync(url: String): Response {
        val request = Request.Builder()
            .url(url)
            .build()
        val response = client.newCall(request).execute()
        return response
    }

    /**
     * The status code is not checked, so the body of a non-200 reply is returned as text too.
     */
    @Throws(IOException::class)
    fun getSyncString(url: String): String {
        // This returns the body text. Reading it fully also closes the Response.
        return getSync(url).body()!!.string()
    }

    /**
     * Returns at once; the result reaches callback later through enqueue.
     */
    fun getAsync(url: String, callback: ResultCallback<BaseData>) {
        val request = Request.Builder()
            .url(url)
            .build()
        enqueue(callback, request)
    }


    /**
     * Each map entry becomes one url-encoded form field, and an empty map sends an empty form
     * body.
     */
    fun postAsync(url: String, paramsMap: Map<String, String>, callback: ResultCallback<BaseData>) {
        val builder = FormBody.Builder()
        val uBuilder: FormBody.Builder = builder
        paramsMap.keys.forEach { key ->
            uBuilder.add(key, paramsMap[key])
        }
        val body = builder.build()
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        enqueue(callback, request)
    }

    fun postJsonAsync(url: String, json: String, callback: ResultCallback<BaseData>) {
        // The string is sent as given with a UTF-8 JSON content type and is not checked here.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        enqueue(callback, request)
    }


    fun buildFileUpload(file: File) {
        // 仅构建上传请求体，未发送
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/png"), file))
            .build()
    }

    fun enqueue(callback: ResultCallback<BaseData>, request: Request) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                sendFailure(request, e, callback)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 reads the body. For example, a 404 yields BaseData(404, "")
                // through onResponse, so callers must check the code and not only which callback
                // fired.
                if (response.code() == 200) {
                    val json = response.body()!!.string()
                    // Text that fails the JSON check is reported through onError with an
                    // IOException that has no message.
                    if (JsonValidator.isJsonValid(json)) {
                        sendSuccess(BaseData(response.code(), json), callback)
                    } else {
                        sendFailure(request, IOException(), callback)
                    }
                } else {
                    val code = response.code()
                    sendSuccess(BaseData(response.code(), ""), callback)
                }
            }
        })// 实际执行
    }

    /**
     * OkHttp calls onFailure and onResponse on worker threads, so the callback is posted to the
     * main looper, where views may be touched.
     */
    fun sendFailure(request: Request, exception: Exception, callback: ResultCallback<BaseData>) {
        // 发送至主线程
        handler.post(object : Runnable {
            override fun run() {
                callback.onError(request, exception)
            }
        })
    }

    fun sendSuccess(data: BaseData, callback: ResultCallback<BaseData>) {
        // 发送至主线程
        handler.post(object : Runnable {
            override fun run() {
                callback.onResponse(data)
            }
        })
    }
}
