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
        TalkDao.COUNT = 2000
    }

    private fun open(name: String = "talk.db"): TalkDao {
        val helper = TalkDaoMaster.DevOpenHelper(context, name, null).also { helpers += it }
        return TalkDaoMaster(helper.writableDatabase).newSession().talkDao
    }

    private fun talk(my: String, target: String, type: Int = 0, time: Long = 0, top: Boolean = false) =
        Talk().apply { myCode = my; targetCode = target; this.type = type; lastMessageTime = time; istop = top }

    @Test
    fun storeKeepsConversationsOfAUser() {
        val dao = open()
        assertTrue(dao.add(talk("A", "B")))
        assertFalse(dao.add(talk("A", "B")))
        assertEquals(1, dao.get("A", "B", 0).count)

        assertTrue(dao.updateNormalChat("A", "B", "hello", false))
        assertTrue(dao.updateNormalChat("A", "B", "quiet", true))
        (dao.session as TalkDaoSession).clear()
        val chat = dao.get("A", "B")
        assertEquals("quiet", chat.lastMessage)
        assertEquals(2, chat.count)
        assertTrue(chat.lastMessageTime > 0)
        assertFalse(dao.updateNormalChat("B", "A", "x", false))

        dao.add(Talk.newOrderTalk("A", "order"))
        assertTrue(dao.updateByType(Talk.ORDER_TYPE, "new order", "A"))
        assertFalse(dao.updateByType(Talk.PAY_TYPE, "none", "A"))
        assertEquals("new order", dao.get("A", "order", Talk.ORDER_TYPE).lastMessage)
        assertNull(dao.get("A", "order"))

        assertTrue(dao.top(talk("A", "order")))
        assertEquals(listOf("order", "B"), dao.getTalkList("A").map { it.targetCode })
        assertTrue(dao.untop(talk("A", "order")))
        assertFalse(dao.untop(talk("A", "nobody")))
        assertFalse(dao.get("A", "order", Talk.ORDER_TYPE).istop)

        assertTrue(dao.clearCount(talk("A", "B")))
        assertTrue(dao.clearChat("order", "A", Talk.ORDER_TYPE))
        (dao.session as TalkDaoSession).clear()
        assertEquals(0, dao.get("A", "B").count)
        val cleared = dao.get("A", "order", Talk.ORDER_TYPE)
        assertEquals("" to 0L, cleared.lastMessage to cleared.lastMessageTime)

        dao.deleteTalk("A", "order", Talk.ORDER_TYPE)
        dao.deleteTalk(talk("A", "B"))
        assertEquals(0, dao.getTalkList("A").size)
    }

    @Test
    fun talkListPinsFirstThenNewestAndKeepsAtMostCount() {
        val dao = open()
        dao.add(talk("A", "old", time = 10))
        dao.add(talk("A", "new", time = 30))
        dao.add(talk("A", "pinned", time = 5, top = true))
        dao.add(talk("A", "mid", time = 20))
        dao.add(talk("Z", "other", time = 99))
        assertNull(dao.getTalkList(""))
        TalkDao.COUNT = 3
        assertEquals(listOf("pinned", "new", "mid"), dao.getTalkList("A").map { it.targetCode })
        assertEquals(listOf("A", "A", "A", "Z"), dao.loadAll().map { it.myCode }.sorted())
    }

    @Test
    fun updatesChangeTheMatchingRowsOnly() {
        val dao = open()
        dao.add(talk("A", "B").apply { targetName = "Bob"; targetCmpCode = "C1" })
        dao.add(talk("A", "D").apply { targetName = "Fleet-Dan"; targetCmpCode = "C1" })
        dao.add(talk("A", "E").apply { targetName = "Eve"; targetCmpCode = "C2" })

        dao.updateList(listOf(talk("A", "B").apply { targetName = "Bobby"; targetLogo = "b.png"; distance = "3km"; remark = "r" }))
        dao.updateDDTalk("A", "D", talk("x", "y").apply { targetName = "Fleet-Dan2"; renzheng = true; targetLogo = "d.png" })
        dao.updateDriverTalk("A", "E", talk("x", "y").apply { targetLogo = "e.png"; renzheng = true; targetName = "ignored" })
        dao.updateDriverTalk("A", "nobody", talk("x", "y"))
        (dao.session as TalkDaoSession).clear()
        val b = dao.get("A", "B")
        assertEquals(listOf("Bobby", "b.png", "3km", "r"), listOf(b.targetName, b.targetLogo, b.distance, b.remark))
        val d = dao.get("A", "D")
        assertEquals(listOf("Fleet-Dan2", "d.png", true), listOf(d.targetName, d.targetLogo, d.renzheng))
        val e = dao.get("A", "E")
        assertEquals(listOf("Eve", "e.png", true), listOf(e.targetName, e.targetLogo, e.renzheng))

        dao.updateGroupTalk("C1", "c1.png", "NewCo")
        (dao.session as TalkDaoSession).clear()
        assertEquals(listOf("NewCo", "Fleet-NewCo"), listOf(dao.get("A", "B").targetName, dao.get("A", "D").targetName))
        assertEquals("c1.png", dao.get("A", "D").targetLogo)
        assertEquals("Eve", dao.get("A", "E").targetName)
    }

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
        for ((version, extra) in listOf(2 to "", 3 to ", TYPE INTEGER DEFAULT 0")) {
            oldDatabase("v$version.db", version, extra)
            val dao = open("v$version.db")
            val old = dao.loadAll().single()
            assertEquals(listOf("A", "2B", 3, true, 0, null), listOf(old.myCode, old.targetCode, old.count, old.renzheng, old.type, old.targetCmpCode))
            assertTrue(old.isSound && old.isRecived)
            assertEquals(2, old.getTargetUserType())
            assertTrue(dao.add(talk("A", "C").apply { targetCmpCode = "K"; targetUserType = 3; isSound = false }))
            (dao.session as TalkDaoSession).clear()
            val added = dao.get("A", "C")
            assertEquals(listOf("K", 3, false, true), listOf(added.targetCmpCode, added.getTargetUserType(), added.isSound, added.isRecived))
        }
        oldDatabase("v4.db", 4, ", TYPE INTEGER")
        val dao = open("v4.db")
        assertEquals(0, dao.loadAll().size)
        assertTrue(dao.add(talk("A", "C").apply { targetCmpCode = "K" }))
    }

    @Test
    fun talkOrdersLooksUpAndParcels() {
        val pinned = talk("A", "p", time = 1, top = true)
        val newer = talk("A", "n", time = 9)
        val older = talk("A", "o", time = 5).apply { createTime = 1 }
        val olderButCreatedLater = talk("A", "c", time = 5).apply { createTime = 2 }
        val sorted = listOf(older, newer, olderButCreatedLater, pinned).sortedWith(Talk.TalkComparator())
        assertEquals(listOf("p", "n", "c", "o"), sorted.map { it.targetCode })
        assertEquals(1, Talk.getTopCount(sorted))
        assertEquals(0, Talk.getTopCount(listOf(newer, pinned)))
        assertEquals(2, Talk.getTopCount(listOf(pinned, pinned)))
        assertTrue(Talk.hasIn(sorted, "n", 0))
        assertFalse(Talk.hasIn(sorted, "n", Talk.GROUP_TYPE))
        assertFalse(Talk.hasIn(sorted, "x", 0))

        val factories = listOf(Talk.newPayTalk("A", "T"), Talk.newOrderTalk("A", "T"), Talk.newSystemTalk("A", "T"),
            Talk.newGroupTalk("A", "T"), Talk.newActivityTalk("A", "T"), Talk.newOilTalk("A", "T"))
        assertEquals(listOf(Talk.PAY_TYPE, Talk.ORDER_TYPE, Talk.SYSTEM_MSG_TYPE, Talk.NEW_GROUP, Talk.ACTIVITY_MSG, Talk.OIL_MSG),
            factories.map { it.type })
        assertEquals(listOf("付款审批", "运单助手", "系统消息", "新的物流圈", "活动消息", "消费提醒"), factories.map { it.targetName })
        assertTrue(factories.all { it.myCode == "A" && it.targetCode == "T" })

        val source = talk("A", "T", type = 2, time = 7).apply {
            targetName = "n"; lastMessage = "m"; distance = "d"; createTime = 6; targetLogo = "l"; remark = "r"; count = 4
        }
        val parcel = Parcel.obtain()
        source.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Talk.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(listOf<Any?>("A", "T", "n", "m", "d", 6L, 7L, "l", "r", 2, 4),
            listOf(copy.myCode, copy.targetCode, copy.targetName, copy.lastMessage, copy.distance, copy.createTime,
                copy.lastMessageTime, copy.targetLogo, copy.remark, copy.type, copy.count))
    }
}
