/*
 * Shows the entity list in a fragment and reloads it each time the fragment resumes. Each load
 * runs on the manager's IO scope. It starts the load button's animation on the main thread and
 * fetches the response. On code "000" it stores the parsed entities in the manager and binds them
 * to the recycler; otherwise it shows the error text in an alert. The animation is stopped
 * afterwards in both cases.
 */
package ma.iam.xpi.wallet.ui.menu.listentity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.ui.menu.listentity.adapter.EntityRecyclerAdapter

class EntitiesViewController : Fragment() {

    /**
     * Scoped to this fragment through ViewModelProviders, so the same manager and its entityList
     * are returned for the fragment's lifetime.
     */
    private val manager: EntitiesManager by lazy {
        ViewModelProviders.of(this).get(EntitiesManager::class.java)
    }

    /**
     * Built on first use, which needs the fragment to be attached to an activity at that moment.
     */
    private val alert: XUIAlert by lazy {
        XUIAlert(
            activity
                ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity")
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.entities_view_controller,
            container,
            false
        )
    }


    companion object {
        fun newInstance(): EntitiesViewController {
            return EntitiesViewController()
        }
    }

    /**
     * Loading here rather than in onCreateView refreshes the list whenever the screen comes back
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadEntities()
    }

    private fun loadEntities() {
        manager.ioScope.launch {
            withContext(Dispatchers.Main) {
                view!!.findViewById<XUIButton>(R.id.loadBtn).startAnimation()
            }
            val response = manager.getEntityList_2()
            // "000" is the success code of the entity list response
            if (response.getString("ERROR") == "000") {
                // The list is stored in the manager first, because the adapter below is built from
                // manager.entityList.
                manager.entityList = EntityRecyclerAdapter.XEntity.getSubEntityList(response)
                withContext(Dispatchers.Main) {
                    view?.findViewById<RecyclerView>(R.id.entityRecycler)?.apply {
                        // A span count of 1 lays the grid out as a single column.
                        layoutManager = GridLayoutManager(activity, 1)
                        adapter = EntityRecyclerAdapter(
                            manager.entityList,
                            activity
                                ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity")
                        )
                    }
                }

            } else {
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }
            // Runs after both branches, so the button stops animating on success and on error.
            withContext(Dispatchers.Main) {
                view?.findViewById<XUIButton>(R.id.loadBtn)?.stopAnimation()
            }
        }
    }


}
