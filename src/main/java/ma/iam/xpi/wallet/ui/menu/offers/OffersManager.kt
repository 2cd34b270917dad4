/*
 * A ViewModel for the offers screen. Every read of offersList posts a getOffersList request, and
 * the caller keeps the parsed result in offerList. ioScope runs on the IO dispatcher under
 * jobJson, which is cancelled in onCleared.
 */
package ma.iam.xpi.wallet.ui.menu.offers

import android.arch.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XKFunctionName
import ma.iam.xpi.wallet.lib.internal.common.XKModule
import ma.iam.xpi.wallet.model.XOffer
import org.json.JSONObject

/**
 * Loads the offers shown by OffersViewController.
 */
class OffersManager : ViewModel() {
    /**
     * ioScope is bound to this Job when it is built; cancelling the Job stops the coroutines
     * launched in the scope.
     */
    var jobJson = Job()

    val ioScope = CoroutineScope(Dispatchers.IO + jobJson)
    var offerList: List<XOffer> = emptyList()

    /**
     * Each read sends the request; the reply holds "offersList".
     */
    val offersList: JSONObject
        get() {
            // Because this is a getter, each read sends a new request. Read it once per load,
            // inside ioScope, and keep the result.
            val d = JSONObject()
            d.put(XKFunctionName, "getOffersList")
            d.put(XKModule, "display.EntityJSON")
            return XJson.post(d)
        }

    override fun onCleared() {
        super.onCleared()
        jobJson.cancel()
    }
}
