// Stand-in for Play Billing, which no registry serves: a local store, answering on the main looper;
// a purchase ends unpaid unless a test sets paid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class BillingClient private constructor(context: Context, private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1 }
    object ProductType { const val SUBS = "subs" }

    class Builder(private val context: Context, private var listener: PurchasesUpdatedListener? = null) {
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(context, listener)
    }

    private val store = context.applicationContext.getSharedPreferences("billing", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())
    private val ok = BillingResult(BillingResponseCode.OK)

    /**
     * In this stub, setup always reports OK on the next main-looper turn and
     * onBillingServiceDisconnected is never called, unlike Play Billing, which binds to the Play
     * Store service.
     */
    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(ok) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: (BillingResult, List<ProductDetails>) -> Unit) {
        // Matches only one built-in product here, where Play Billing asks Google Play.
        val found = PRODUCTS.filter { p -> params.productList.any { it.productId == p.productId && it.productType == p.productType } }
        main.post { listener(ok, found) }
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        // History is read from a local preferences entry keyed by product type, not from Google
        // Play.
        val recorded = JSONArray(store.getString(params.productType, "[]"))
        val records = MutableList(recorded.length()) { PurchaseHistoryRecord(recorded.getString(it)) }
        main.post { listener.onPurchaseHistoryResponse(ok, records) }
    }

    /**
     * This stub shows no checkout screen and ignores the activity. Unless paid is set, it reports
     * USER_CANCELED with null purchases. Otherwise it stores the first product at once and reports
     * it as bought, where Play Billing runs its own purchase UI.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!paid) {
            main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
            return ok
        }
        val bought = params.productDetailsParamsList[0]
        val type = bought.productDetails.productType
        val json = JSONObject().put("productId", bought.productDetails.productId).put("offerToken", bought.offerToken)
            .put("purchaseTime", System.currentTimeMillis()).toString()
        store.edit().putString(type, JSONArray(store.getString(type, "[]")).put(json).toString()).apply()
        main.post { listener?.onPurchasesUpdated(ok, mutableListOf(Purchase(json))) }
        return ok
    }

    companion object {
        /** Set by tests alone. */
        var paid = false

        private val PRODUCTS = listOf(
            ProductDetails("infinite_gas_monthly", ProductType.SUBS, "Infinite gas", "Infinite gas monthly",
                "Unlimited gas", listOf(ProductDetails.SubscriptionOfferDetails("monthly-offer")))
        )

        fun newBuilder(context: Context) = Builder(context)
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, historyRecords: MutableList<PurchaseHistoryRecord>?)
}

class ProductDetails(
    val productId: String, val productType: String, val name: String, val title: String,
    val description: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    /** Only subscriptions are listed. */
    val oneTimePurchaseOfferDetails: Any? = null

    data class SubscriptionOfferDetails(val offerToken: String)
}

class Purchase(val originalJson: String)

class PurchaseHistoryRecord(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val products = listOf(json.getString("productId"))
    val purchaseTime = json.getLong("purchaseTime")
}

// Each params class is its own builder.
class BillingFlowParams {
    var productDetailsParamsList = listOf<ProductDetailsParams>()
    fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
    fun build() = this
    companion object { fun newBuilder() = BillingFlowParams() }

    class ProductDetailsParams {
        lateinit var productDetails: ProductDetails
        var offerToken = ""
        fun setProductDetails(details: ProductDetails) = apply { productDetails = details }
        fun setOfferToken(token: String) = apply { offerToken = token }
        fun build() = this
        companion object { fun newBuilder() = ProductDetailsParams() }
    }
}

class QueryProductDetailsParams {
    var productList = listOf<Product>()
    fun setProductList(list: List<Product>) = apply { productList = list }
    fun build() = this
    companion object { fun newBuilder() = QueryProductDetailsParams() }

    class Product {
        var productId = ""
        var productType = ""
        fun setProductId(id: String) = apply { productId = id }
        fun setProductType(type: String) = apply { productType = type }
        fun build() = this
        companion object { fun newBuilder() = Product() }
    }
}

class QueryPurchaseHistoryParams {
    var productType = ""
    fun setProductType(type: String) = apply { productType = type }
    fun build() = this
    companion object { fun newBuilder() = QueryPurchaseHistoryParams() }
}
