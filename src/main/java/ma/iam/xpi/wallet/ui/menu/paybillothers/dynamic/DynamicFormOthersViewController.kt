/*
 * Reuses DynamicFormViewController's search screen for paying others' bills by overriding its
 * hooks: the bills screen to open, the title, where the form comes from and how bills are
 * searched. readForm stores the intent's "subList" in the shared DynamicFormOthersManager.subList,
 * which form() and formAdapter() then read, so both yield no form until readForm has run.
 */
package ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.ui.menu.paybill.dynamic.DynamicFormViewController
import ma.iam.xpi.wallet.ui.menu.paybillothers.dynamic.adapter.DynamicFormRecyclerAdapter
import ma.iam.xpi.wallet.ui.menu.paybillothers.factures.FactureOthersViewController

import org.json.JSONObject

/**
 * Search form of a biller service, for paying the bills of others: DynamicFormViewController with
 * the form kept by DynamicFormOthersManager and the bills opened in FactureOthersViewController.
 */
class DynamicFormOthersViewController : DynamicFormViewController() {

    /**
     * Scoped to this screen and created on first use, which here is the first search.
     */
    private val othersManager: DynamicFormOthersManager by lazy {
        ViewModelProviders.of(this)
                .get(DynamicFormOthersManager::class.java)
    }

    override val facturesScreen: Class<*> = FactureOthersViewController::class.java
    override val titleId = R.string.title_activity_search_bills_others

    override fun form() = DynamicFormOthersManager.subList?.form

    override fun readForm() {
        DynamicFormOthersManager.subList = intent.getParcelableExtra("subList")
    }

    override fun formAdapter(): RecyclerView.Adapter<*> = DynamicFormRecyclerAdapter(form())

    override fun searchFactures(): JSONObject {
        // The base manager holds the biller code and favourite name, so both are copied into
        // othersManager just before its getFactures builds the request.
        othersManager.billerCode = manager.billerCode
        othersManager.billerFavName = manager.billerFavName
        return othersManager.getFactures()
    }
}
