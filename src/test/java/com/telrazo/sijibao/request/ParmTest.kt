/*
 * Checks request signing. The headers of Parm, ParmCount and ParmRead get an 18-digit trans_seq
 * that starts with the current time to the second. Their mac is the uppercase hex MD5 of the
 * non-null fields sorted by name, each as name=value&, followed by key=<key>. It also checks
 * BaseParm.generate's padding and cutting, and that CheckMsgRequest sends such a signed header to
 * a local HttpServer.
 */
package com.telrazo.sijibao.request

import android.os.Looper
import com.example.sjb_dispatcher.MainActivity
import com.example.sjb_dispatcher.request.CheckMsgRequest
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ParmTest {
    /**
     * Two uppercase hex digits per digest byte, for 32 characters in all.
     */
    private fun md5Upper(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }

    private fun checkSeq(seq: String, before: Long) {
        assertTrue(seq, seq.matches(Regex("\\d{18}")))
        val stamp = SimpleDateFormat("yyyyMMddHHmmss").parse(seq.substring(0, 14))!!.time
        // The stamp has whole seconds only, so before is rounded down; for example, 12:00:00.700
        // becomes 12:00:00.000.
        assertTrue(seq, stamp in (before / 1000 * 1000)..System.currentTimeMillis())
    }

    @Test
    fun requestParametersAreSignedOverSortedHeaderAndBody() {
        val before = System.currentTimeMillis()
        // The argument order is uid, key, device, app; ParmCount's order differs.
        val parm = Parm("U1", "K", "DEV", "APP")
        checkSeq(parm.header.trans_seq, before)
        assertEquals(listOf<Any?>("U1", "APP", 1, 100), listOf(parm.body.uid, parm.body.app_code, parm.body.page, parm.body.limit))
        // Names sort as app_code, device_id, limit, page, trans_seq, uid, and the key always comes
        // last.
        assertEquals(md5Upper("app_code=APP&device_id=DEV&limit=100&page=1&trans_seq=${parm.header.trans_seq}&uid=U1&key=K"), parm.header.mac)

        val count = ParmCount("K", "U1", "APP", "DEV")
        assertEquals(md5Upper("app_code=APP&device_id=DEV&trans_seq=${count.header.trans_seq}&uid=U1&key=K"), count.header.mac)

        val read = ParmRead("U1", "K", "DEV", "M9")
        assertEquals(md5Upper("device_id=DEV&mid=M9&trans_seq=${read.header.trans_seq}&uid=U1&key=K"), read.header.mac)

        // a second signing leaves the earlier mac out; a null field is left out
        val signed = read.header.mac
        read.createMac("K", read.body)
        assertEquals(signed, read.header.mac)
        read.body.mid = null
        // With mid null, that field drops out of the signed text.
        read.createMac("K2", read.body)
        assertEquals(md5Upper("device_id=DEV&trans_seq=${read.header.trans_seq}&uid=U1&key=K2"), read.header.mac)
    }

    @Test
    fun sequenceSuffixIsPaddedOrCut() {
        // Worked cases: 37 padded to 4 gives "0037"; 12345 is cut to "1234"; "AB" with 123 at
        // length 4 gives "A123", keeping the number and as much prefix as fits; at length 6, 37
        // gives "AB0037"; a null prefix gives null.
        assertEquals(listOf("0037", "0000", "1234", "1234", "A123", "AB0037", null),
            listOf(4 to 37L, 4 to 0L, 4 to 1234L, 4 to 12345L).map { BaseParm.generate(it.first, "0", it.second) } +
                listOf(BaseParm.generate(4, "AB", 123), BaseParm.generate(6, "AB", 37), BaseParm.generate(4, null, 37)))
    }

    @Test
    fun checkMsgRequestSendsAMacOverItsHeaderAndBody() {
        var sent: String? = null
        // Port 0 takes a free port. The handler records the body and answers code 200 with an
        // empty list.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            sent = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = """{"code":200,"data":{"list":[]}}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            // The request reads appCode from this static field.
            MainActivity.appCode = "APP"
            var answered = false
            val before = System.currentTimeMillis()
            CheckMsgRequest("http://127.0.0.1:${server.address.port}/").request("U1", "K", "DEV") { answered = true }
            val end = System.currentTimeMillis() + 10_000
            // The main looper is idled between checks so a callback posted there can run, for up
            // to 10 seconds.
            while (!answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(answered)
            @Suppress("UNCHECKED_CAST")
            val header = (Gson().fromJson(sent, Map::class.java)["header"] as Map<String, String>).toMutableMap()
            checkSeq(header["trans_seq"]!!, before)
            val mac = header.remove("mac")
            assertEquals(mapOf("uid" to "U1", "app_code" to "APP", "page" to "1", "limit" to "100", "token" to "android",
                "device_id" to "DEV", "version" to "1.0", "client" to "Android", "trans_seq" to header["trans_seq"]), header)
            // Recomputes the mac from the remaining header fields sorted by name, followed by
            // key=K.
            assertEquals(md5Upper(header.toSortedMap().entries.joinToString("") { "${it.key}=${it.value}&" } + "key=K"), mac)
        } finally {
            server.stop(0)
        }
    }
}
