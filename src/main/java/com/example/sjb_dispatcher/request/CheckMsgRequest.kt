/*
 * Sends a signed offline-message check for one user and passes the parsed reply on only when its
 * code is 200. request fills a body map and a header map, signs them with createMac, nests them
 * under "header" and "body", and hands them to RequestUtil.checkRequest with a fixed path.
 */
package com.example.sjb_dispatcher.request

import android.annotation.SuppressLint
import android.util.Log
import com.example.sjb_dispatcher.MainActivity
import com.mpush.util.TimeStamp
import com.mpush.util.crypto.MD5Utils
import java.util.Collections
import java.util.Random

class CheckMsgRequest(url: String) {
    var url: String? = ""

    init {
        this.url = url
    }

    @SuppressLint("LongLogTag")
    fun request(userCode: String,key:String,deviceCode: String, successResponse: ((msg: CheckMsg) -> Unit)) {
        var hashMap = HashMap<String, Any?>()

        val extMap = HashMap<String, String>()
        extMap["uid"] = userCode
        extMap["app_code"] = MainActivity.appCode
        extMap["page"] = "1"
        extMap["limit"] = "100"
        extMap["token"] = "android"
        val headMap: HashMap<String, String> = HashMap<String, String>()
        headMap["trans_seq"] = createTransSeq()

        headMap["device_id"] = deviceCode
        headMap["version"] = "1.0"
        headMap["client"] = "Android"
        // The mac entry is not set yet when createMac runs, and createMac copies every body field
        // into headMap, so the header that is sent also holds uid, app_code, page, limit and
        // token.
        headMap["mac"] = createMac(key,headMap, extMap)

        hashMap["header"] = headMap
        hashMap["body"] = extMap

        Log.e("check", "我进来了$url")

        RequestUtil.getInstance(url ?: "").checkRequest(
            hashMap, {
                Log.e("check", "我错了$it")
            }, {
                Log.e("check", "我成功了$it")
                val msg = CheckMsg.fromJson(it ?: "")
                // Only a code of 200 reaches the callback; other codes, or an empty body, are only
                // logged.
                if (msg != null && msg.code == 200) {

                    successResponse(msg)
                }
            }, "wyyt-tms/tms/sendAppMessage/checkOfflineMessage"
        )
    }


    /**
     * 签名
     * @param header
     * @param body
     * @return
     */
    private fun createMac(key: String, header: HashMap<String, String>, body: HashMap<String, String>): String {
        // The signing text is each sorted key written as k=v and joined by &, then key=<key>. That
        // text is MD5 hashed and upper-cased. For example, {a=1} plus {b=2} with key K hashes
        // a=1&b=2&key=K.
        val builder = StringBuilder()
        header.putAll(body)
        header.remove("mac")
        val keys: MutableList<String> = ArrayList(header.keys)
        Collections.sort(keys)
        // The loop variable shadows the key parameter; after the loop ends, key again means the
        // parameter.
        for (key in keys) {
            builder.append(key).append("=").append(header[key]).append("&")
        }
        builder.append("key=").append(key)
        val mac = MD5Utils.encrypt(builder.toString())
        return mac.uppercase()
    }


    /**
     * 生成请求序列号
     * @return 请求序列号
     */
    private fun createTransSeq(): String {
        val random = Random()
        // The sequence is the timestamp followed by four digits, made by zero-padding a random
        // value from 0 to 9999, so 7 becomes 0007.
        return TimeStamp.newInstanceHaomiao(System.currentTimeMillis()).toStringByIgnoreSeparator() + generate(
            4, "0",
            random.nextInt(10000).toLong()
        )
    }

    private fun generate(len: Int, prefix: String?, suffix: Long): String? {
        if (prefix != null) {
            val seq = suffix.toString()
            val seqLen = seq.length
            val pLen = prefix.length
            // With len 4 and prefix "0", a 4-digit seq such as 1234 takes the middle branch and
            // stays 1234. Shorter values use the format %s%03d, giving 0 plus three padded digits.
            return if (len < seqLen) seq.substring(0, len) else if (len < seqLen + pLen) prefix.substring(
                0,
                len - seqLen
            ) + seq else String.format(
                "%s%0" + (len - pLen) + "d",
                prefix, suffix
            )
        }
        return null
    }
}
