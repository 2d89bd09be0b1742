/*
 * Robolectric tests drive the splash and home screens against the billing client, whose answers
 * are posted to the main looper, so each step idles the looper before checking the messages logged
 * under TAG or the latest toast.
 */
package com.prinolin.activities

import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.prinolin.R
import com.prinolin.allconstants.TAG
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * setup() runs the activity through create, start and resume, and idling afterwards delivers
     * the posted billing answers, so product and history results are logged before any check.
     */
    private fun start() = buildActivity(HomeActivity::class.java).setup().get().also { looper.idle() }

    private fun logged(text: String) = assertTrue(ShadowLog.getLogsForTag(TAG).joinToString("\n") { it.msg }.contains(text))

    private fun HomeActivity.subscribe() {
        findViewById<View>(R.id.btnMonthlySubscription)!!.performClick()
        looper.idle()
    }

    @After
    fun unpaid() {
        // paid lives in the billing client's companion object and outlives each test, so it is
        // cleared to keep later tests on the unpaid path.
        BillingClient.paid = false
    }

    @Test
    fun splashOpensHomeAfter1500ms() {
        val splash = buildActivity(SplashActivity::class.java).create().get()
        // At 1499 ms nothing has started, and one more millisecond starts home, which pins the
        // delay to 1500 ms.
        looper.idleFor(Duration.ofMillis(1499))
        assertNull(shadowOf(splash).nextStartedActivity)
        looper.idleFor(Duration.ofMillis(1))
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        // As Android would, the home screen starts and loads its product.
        buildActivity(HomeActivity::class.java, home).setup()
        looper.idle()
    }

    @Test
    fun homeLoadsProductThenEmptyHistory() {
        start()
        logged("id::infinite_gas_monthly\n")
        logged("purchase list size:0")
    }

    @Test
    fun subscribeWaitsForProductThenUnpaidFlowCancels() {
        // Only create() and no idle, so the first click finds no product yet; the idle inside
        // subscribe delivers the billing answers before the second click.
        val home = buildActivity(HomeActivity::class.java).create().get()
        home.subscribe()
        assertEquals("product not retrived yet", ShadowToast.getTextOfLatestToast())
        home.subscribe()
        assertEquals("cancel", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paidFlowLogsPurchaseAndHistoryKeepsIt() {
        BillingClient.paid = true
        start().subscribe()
        logged("purchased value : size :1")
        logged("details:{\"productId\":\"infinite_gas_monthly\",\"offerToken\":\"monthly-offer\"")
        start()
        logged("purchase list size:1\nitem:products:[infinite_gas_monthly]")
    }

    @Test
    fun okWithoutPurchasesShowsOther() {
        // Calls the listener directly, since the billing client never posts OK with null
        // purchases.
        start().purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), null)
        assertEquals("Other", ShadowToast.getTextOfLatestToast())
    }
}
