package co.lorbemex.android.clean.entity.menu

import co.lorbemex.android.commons.libs.uson.Uson
import org.junit.Assert.assertNull
import org.junit.Test

/** A menu as the server sends it, read by the SDK's serializer. */
class MenuTest {

    @Test
    fun aMenuWithoutChannelsHasNoRecordingOption() {
        val menu = Uson.getInstance().deserialize("""{"id":2,"key":"orders","name":"Orders","settings":[]}""", Menu::class.java)
        assertNull(menu.primaryChannelId)
    }
}
