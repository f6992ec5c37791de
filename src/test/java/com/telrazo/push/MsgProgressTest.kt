/*
 * Tests how MsgProgress.Builder.newInstace picks a progressor for a message. A rich-text message,
 * whose type is not listed, gets a DefaultProgressor that holds the same message and the fixed
 * title, and sendByBus posts one MessageEvent with that message on the shared bus. A plain text
 * message gets null.
 */
package com.telrazo.push

import com.squareup.BusProvider
import com.squareup.otto.Subscribe
import com.telrazo.sijibao.bean.Message
import com.telrazo.sijibao.event.MessageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MsgProgressTest {
    @Test
    fun anUnlistedTypeGetsTheDefaultProgressorWhichPostsAMessageEvent() {
        val app = RuntimeEnvironment.getApplication()
        val message = Message.Factory.newRichTextMsg(1, "c", "f", "t")
        val progressor = MsgProgress.Builder.newInstace(message, app)
        assertTrue(progressor is DefaultProgressor)
        assertSame(message, progressor.message)
        assertEquals("司机宝", progressor.title)

        val events = mutableListOf<MessageEvent>()
        // Otto finds handlers by the @Subscribe annotation and the parameter type, and post
        // delivers on the calling thread, so events is filled before the assert.
        val listener = object {
            @Subscribe
            fun on(event: MessageEvent) { events.add(event) }
        }
        BusProvider.getInstance().register(listener)
        try {
            progressor.sendByBus()
        } finally {
            // Unregistering in finally keeps this listener off the shared bus even if sendByBus
            // throws.
            BusProvider.getInstance().unregister(listener)
        }
        // single() fails on zero or several events, so exactly one post is checked.
        assertSame(message, events.single().message)

        // A listed type names a processor class outside this tree: no processor.
        assertNull(MsgProgress.Builder.newInstace(Message.Factory.newTextMsg("c", "f", "t"), app))
    }
}
