/*
 * Exercises TalkDao over a real SQLite file opened through TalkDaoMaster.DevOpenHelper. It covers
 * adding and updating one user's conversations, list order and the COUNT cap, field updates that
 * touch only matching rows, upgrades from hand-built older tables, and Talk's comparator, lookups,
 * factories and Parcelable round trip. Every helper opened is kept so @After can close it. The
 * session caches entities, so reread clears it before updated rows are read back.
 */
package com.telrazo.sijibao.push.db

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import com.telrazo.sijibao.bean.Talk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TalkDaoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val helpers = mutableListOf<TalkDaoMaster.DevOpenHelper>()

    @After
    fun close() {
        helpers.forEach { it.close() }
        // COUNT is static and one test lowers it to 3, so it is put back for later tests.
        TalkDao.COUNT = 2000
    }

    private fun open(name: String = "talk.db"): TalkDao {
        val helper = TalkDaoMaster.DevOpenHelper(context, name, null).also { helpers += it }
        return TalkDaoMaster(helper.writableDatabase).newSession().talkDao
    }

    private fun talk(my: String, target: String, type: Int = 0, time: Long = 0, top: Boolean = false) =
        Talk().apply { myCode = my; targetCode = target; this.type = type; lastMessageTime = time; istop = top }

    /** Forgets the session's cached talks, so the next reads come from the database. */
    private fun reread(dao: TalkDao) { (dao.session as TalkDaoSession).clear() }

    @Test
    fun storeKeepsConversationsOfAUser() {
        val dao = open()
        assertTrue(dao.add(talk("A", "B")))
        // A second talk with the same two codes is refused.
        assertFalse(dao.add(talk("A", "B")))
        // After two updates the talk reads back with count 2 and the last text "quiet".
        assertTrue(dao.updateNormalChat("A", "B", "hello", false))
        assertTrue(dao.updateNormalChat("A", "B", "quiet", true))
        // The codes swapped match no row, so the update reports false.
        assertFalse(dao.updateNormalChat("B", "A", "x", false))
        dao.add(Talk.newOrderTalk("A", "order"))
        assertTrue(dao.updateByType(Talk.ORDER_TYPE, "new order", "A"))
        // No PAY_TYPE talk exists for A, so nothing is updated.
        assertFalse(dao.updateByType(Talk.PAY_TYPE, "none", "A"))
        reread(dao)
        val chat = dao.get("A", "B")
        assertEquals(listOf<Any>("quiet", 2, true), listOf(chat.lastMessage, chat.count, chat.lastMessageTime > 0))
        assertEquals("new order", dao.get("A", "order", Talk.ORDER_TYPE).lastMessage)
        // The two-argument get does not find the ORDER_TYPE row, even though its target code
        // matches.
        assertNull(dao.get("A", "order"))

        // The passed talk has type 0 yet pins the order row, so top and untop match on the two
        // codes.
        assertTrue(dao.top(talk("A", "order")))
        assertEquals(listOf("order", "B"), dao.getTalkList("A").map { it.targetCode })
        assertTrue(dao.untop(talk("A", "order")))
        assertFalse(dao.untop(talk("A", "nobody")))
        assertTrue(dao.clearCount(talk("A", "B")))
        // The argument order here is target, then user, then type.
        assertTrue(dao.clearChat("order", "A", Talk.ORDER_TYPE))
        reread(dao)
        val cleared = dao.get("A", "order", Talk.ORDER_TYPE)
        // After clearCount and clearChat, the order row reads back with an empty last message,
        // time 0 and not pinned.
        assertEquals(listOf<Any>(0, false, "", 0L), listOf(dao.get("A", "B").count, cleared.istop, cleared.lastMessage, cleared.lastMessageTime))

        dao.deleteTalk("A", "order", Talk.ORDER_TYPE)
        dao.deleteTalk(talk("A", "B"))
        assertEquals(0, dao.getTalkList("A").size)
    }

    @Test
    fun talkListPinsFirstThenNewestAndKeepsAtMostCount() {
        val dao = open()
        for (t in listOf(talk("A", "old", time = 10), talk("A", "new", time = 30), talk("A", "pinned", time = 5, top = true),
                talk("A", "mid", time = 20), talk("Z", "other", time = 99))) dao.add(t)
        // An empty user code gives null, not an empty list.
        assertNull(dao.getTalkList(""))
        TalkDao.COUNT = 3
        // With COUNT 3, the pinned talk comes first despite its oldest time, then the newest by
        // time. "old" is cut and Z's talk is never included.
        assertEquals(listOf("pinned", "new", "mid"), dao.getTalkList("A").map { it.targetCode })
        // Every row is still stored, so COUNT limits only the list.
        assertEquals(listOf("A", "A", "A", "Z"), dao.loadAll().map { it.myCode }.sorted())
    }

    @Test
    fun updatesChangeTheMatchingRowsOnly() {
        val dao = open()
        dao.add(talk("A", "B").apply { targetName = "Bob"; targetCmpCode = "C1" })
        dao.add(talk("A", "D").apply { targetName = "Fleet-Dan"; targetCmpCode = "C1" })
        dao.add(talk("A", "E").apply { targetName = "Eve"; targetCmpCode = "C2" })
        // Matched by the two codes: name, logo, distance and remark are overwritten, and renzheng
        // stays false.
        dao.updateList(listOf(talk("A", "B").apply { targetName = "Bobby"; targetLogo = "b.png"; distance = "3km"; remark = "r" }))
        // Only the given talk's name, renzheng and logo are used; its codes x and y are not.
        dao.updateDDTalk("A", "D", talk("x", "y").apply { targetName = "Fleet-Dan2"; renzheng = true; targetLogo = "d.png" })
        // Logo and renzheng are copied, but the name is kept, so E stays "Eve".
        dao.updateDriverTalk("A", "E", talk("x", "y").apply { targetLogo = "e.png"; renzheng = true; targetName = "ignored" })
        reread(dao)
        fun row(target: String) = dao.get("A", target).let { listOf(it.targetName, it.targetLogo, it.distance, it.remark, it.renzheng) }
        assertEquals(listOf("Bobby", "b.png", "3km", "r", false), row("B"))
        assertEquals(listOf("Fleet-Dan2", "d.png", null, null, true), row("D"))
        assertEquals(listOf("Eve", "e.png", null, null, true), row("E"))

        // Every talk with target company C1 gets the new logo and name; D keeps its "Fleet-"
        // prefix. E, in C2, is left alone.
        dao.updateGroupTalk("C1", "c1.png", "NewCo")
        reread(dao)
        assertEquals(listOf("NewCo", "Fleet-NewCo", "Eve"), listOf("B", "D", "E").map { row(it)[0] })
        assertEquals(listOf("c1.png", "c1.png", "e.png"), listOf("B", "D", "E").map { row(it)[1] })
    }

    /**
     * Builds a TALK table without the newer columns, inserts one row and sets user_version, so
     * opening it with the helper runs its upgrade from that version.
     */
    private fun oldDatabase(name: String, version: Int, columns: String) {
        val db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile!!.mkdirs() }, null)
        db.execSQL("CREATE TABLE TALK (_id INTEGER PRIMARY KEY, MY_CODE TEXT, TARGET_CODE TEXT, TARGET_NAME TEXT, REMARK TEXT, " +
            "LAST_MESSAGE TEXT, DISTANCE TEXT, TARGET_LOGO TEXT, CREATE_TIME INTEGER, LAST_MESSAGE_TIME INTEGER, COUNT INTEGER, " +
            "ISTOP INTEGER, RENZHENG INTEGER$columns)")
        db.execSQL("INSERT INTO TALK (MY_CODE, TARGET_CODE, CREATE_TIME, LAST_MESSAGE_TIME, COUNT, ISTOP, RENZHENG) " +
            "VALUES ('A', '2B', 1, 2, 3, 0, 1)")
        db.version = version
        db.close()
    }

    @Test
    fun upgradeAddsColumnsFromVersionTwoAndThreeElseRecreates() {
        // From version 2 (no TYPE) and 3 (TYPE default 0), the row survives. New columns read back
        // as type 0, null company code, and sound and received on. Adding a talk with the new
        // fields then works.
        for ((version, extra) in listOf(2 to "", 3 to ", TYPE INTEGER DEFAULT 0")) {
            oldDatabase("v$version.db", version, extra)
            val dao = open("v$version.db")
            val old = dao.loadAll().single()
            assertEquals(listOf("2B", 3, true, 0, null, true, true, 2), listOf(old.targetCode, old.count, old.renzheng, old.type,
                old.targetCmpCode, old.isSound, old.isRecived, old.getTargetUserType()))
            assertTrue(dao.add(talk("A", "C").apply { targetCmpCode = "K"; isSound = false }))
        }
        // From version 4 the old row is gone, so the table is recreated empty.
        oldDatabase("v4.db", 4, ", TYPE INTEGER")
        val dao = open("v4.db")
        assertEquals(0, dao.loadAll().size)
        assertTrue(dao.add(talk("A", "C").apply { targetCmpCode = "K" }))
    }

    @Test
    fun talkOrdersLooksUpAndParcels() {
        val pinned = talk("A", "p", time = 1, top = true)
        val newer = talk("A", "n", time = 9)
        // Ties on lastMessageTime 5 put the larger createTime first, so c comes before o.
        val sorted = listOf(talk("A", "o", time = 5).apply { createTime = 1 }, newer, talk("A", "c", time = 5).apply { createTime = 2 }, pinned)
            .sortedWith(Talk.TalkComparator())
        assertEquals(listOf("p", "n", "c", "o"), sorted.map { it.targetCode })
        assertEquals(1, Talk.getTopCount(sorted))
        // Only pinned talks at the front are counted; here the pinned one comes second, so the
        // count is 0.
        assertEquals(0, Talk.getTopCount(listOf(newer, pinned)))
        // hasIn matches both the target code and the type.
        assertEquals(listOf(true, false, false), listOf(Talk.hasIn(sorted, "n", 0), Talk.hasIn(sorted, "n", 1), Talk.hasIn(sorted, "x", 0)))
        // Factory types in order: pay 7, order 2, system 3, group 4, activity 5, oil 6.
        assertEquals(listOf(7, 2, 3, 4, 5, 6), listOf(Talk.newPayTalk("A", "T"), Talk.newOrderTalk("A", "T"), Talk.newSystemTalk("A", "T"),
            Talk.newGroupTalk("A", "T"), Talk.newActivityTalk("A", "T"), Talk.newOilTalk("A", "T")).map { it.type })

        // The fields expected to survive the parcel; istop and renzheng are not compared.
        fun Talk.kept() = listOf(myCode, targetCode, targetName, lastMessage, distance, createTime, lastMessageTime, targetLogo, remark, type, count)
        val source = talk("A", "T", 2, 7).apply { targetName = "n"; lastMessage = "m"; distance = "d"; createTime = 6; targetLogo = "l"; remark = "r"; count = 4 }
        // Rewinds to the start so createFromParcel reads what was just written.
        val parcel = Parcel.obtain().apply { source.writeToParcel(this, 0); setDataPosition(0) }
        assertEquals(source.kept(), Talk.CREATOR.createFromParcel(parcel).kept())
        parcel.recycle()
    }
}
