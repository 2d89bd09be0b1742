/*
 * Runs a single-subscription purchase screen on the Play Billing library. onCreate builds the
 * billing client and starts an asynchronous chain: connect, then query details for one
 * subscription product, then query subscription purchase history. Each step starts only from the
 * previous one's callback. The details callback stores the product in retriveProductDetails, and
 * the button click reads it to launch the purchase flow. Purchase results come back through
 * onPurchasesUpdated, which logs purchased items or shows a toast.
 */
package com.prinolin.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.prinolin.R
import com.prinolin.allconstants.addlog
import com.prinolin.allconstants.showToast
import com.prinolin.databinding.ActivityHomeBinding

class HomeActivity : AppCompatActivity(), PurchasesUpdatedListener {

    private lateinit var binding: ActivityHomeBinding
    private lateinit var activity: HomeActivity

    private lateinit var billingClient: BillingClient

    /**
     * Listener given to the client builder; it forwards to this activity's own onPurchasesUpdated,
     * so every purchase result reaches that one handler.
     */
    val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        }
    /**
     * Stays null until the details callback receives a non-empty list; launchPurchaseFlow checks
     * it, so taps before then only show a toast.
     */
    private var retriveProductDetails: ProductDetails? = null

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Purchases are logged only when the code is OK and a list is present; an OK result with a
        // null list falls through to the "Other" toast.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            addlog("purchased value : size :" + purchases.size)
            for (data in purchases) {
                addlog("purchased item details:" + data.originalJson)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast(activity, "cancel")
        } else {
            showToast(activity, "Other")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        // Assigned before the client is built, since the builder, the click handler and every
        // toast use it.
        activity = this
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        // The connection is started before the click handler is set, but the chain is
        // asynchronous, so the button can still be tapped before product details arrive.
        initPurchase()
        allClick()
    }

    private fun allClick() {
        binding.btnMonthlySubscription.setOnClickListener {
            launchPurchaseFlow()
        }
    }

    private fun launchPurchaseFlow() {
        if (retriveProductDetails != null) {
            // Builds a one-product flow request from the stored details; the offer token is taken
            // from the first subscription offer in the details.
            val product = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(retriveProductDetails!!)
                    .setOfferToken(retriveProductDetails!!.subscriptionOfferDetails?.firstOrNull()?.offerToken.toString())
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(product)
                .build()
            // The outcome is not returned here; it arrives later through purchasesUpdatedListener.
            billingClient.launchBillingFlow(activity, billingFlowParams)
        } else {
            showToast(activity, "product not retrived yet")
        }
    }

    private fun initPurchase() {
        // Setup finishes asynchronously; the product query runs only on an OK setup result, so any
        // other code leaves retriveProductDetails null. A disconnect only shows a toast.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProductAvailableToBuy()
                }
            }

            override fun onBillingServiceDisconnected() {
                showToast(activity, "disconnect called")
            }
        })
    }

    private fun showProductAvailableToBuy() {
        // Asks for exactly one subscription product by ID; of the returned list, only the first
        // entry is kept.
        val product = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("infinite_gas_monthly")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder().setProductList(product)
        billingClient.queryProductDetailsAsync(
            params.build()
        ) { billingResult, productDetailsList ->
            addlog("product async called: product details list size :" + productDetailsList.size)
            // An empty list leaves retriveProductDetails as it was, and the click keeps showing
            // the toast.
            if (productDetailsList.size > 0) {
                retriveProductDetails = productDetailsList[0]
                addlog(
                    "product details::" +
                            "\nid::" + retriveProductDetails?.productId +
                            "\ntype::" + retriveProductDetails?.productType +
                            "\nname::" + retriveProductDetails?.name +
                            "\ndesc::" + retriveProductDetails?.description +
                            "\ntitle::" + retriveProductDetails?.title +
                            "\none time purchase offer details::" + retriveProductDetails?.oneTimePurchaseOfferDetails +
                            "\nsubs offer details::" + retriveProductDetails?.subscriptionOfferDetails!![0] + "\n"
                )
            }
            // Runs whatever the list size was, so the history query always follows the details
            // query.
            checkIfItemAlreadySubscribe()
        }
    }

    private fun checkIfItemAlreadySubscribe() {
        // The history is only written to the log; nothing here changes state or the screen based
        // on it.
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
            object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    billingResult: BillingResult,
                    historyRecords: MutableList<PurchaseHistoryRecord>?
                ) {
                    addlog("purchase history debug message:" + billingResult.debugMessage)
                    // With an empty list, record is null, so the products, time and JSON fields
                    // are logged as "null".
                    if (historyRecords != null) {
                        // history may be empty when nothing was ever bought
                        val record = historyRecords.firstOrNull()
                        addlog("purchase list size:" + historyRecords.size +
                                "\nitem:products:" + record?.products +
                                "\nitem:time:" + record?.purchaseTime +
                                "\nitem:original json:" + record?.originalJson
                        )
                    } else {
                        addlog("purchase list size: null")
                    }

                }
            })
    }
}
