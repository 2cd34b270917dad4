/*
 * Reloads the dashboard's activity list and balance from the first page, as a suspend extension
 * that must run inside a coroutine. It shows the swipe refresh on Main, resets manager.pageNumber,
 * and fetches the history on the caller's dispatcher. On success it stores the activity list and
 * totalBalance in the manager, then rebuilds the recycler's layout manager and adapter on Main. On
 * failure it shows an error alert, and in both cases it stops the spinner last.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.ui.XUIRecyclerView
import ma.iam.xpi.wallet.model.XActivity
import ma.iam.xpi.wallet.ui.menu.activities.adapter.ActivitiesRecyclerAdapter

/**
 * 读取账户最新交易
 * 交易记录和总余额存储在管理器对象中,完成后刷新首页的交易列表.
 */
internal suspend fun MyDashboardViewController.loadActivitiesTask() {
    // 第一步:在UI线程做加载前的准备
    withContext(Dispatchers.Main) { showSwipeRefresh(this@loadActivitiesTask) }
    // 重置页面编号,总是从第一页开始读取
    this.manager.pageNumber = 0
    // 第二步: 读取用户最新交易和余额
    val data = this.manager.getTransactionHistory()
    // Any ERROR value other than "000" skips every list, balance and adapter update, so the
    // manager keeps its previous activityList even though pageNumber was already reset to 0.
    if (data.getString("ERROR") == "000") {
        // 第三步:[读取用户交易成功],将交易列表设置到管理器中
        this.manager.activityList = XActivity.getAccountActivityList(data).toMutableList()
        // 将总余额填充到用户登录信息中
        this.manager.xUserLogin?.entity?.totalBalance = data.getJSONObject("accountsList").getString("totalBalance")
        // 第四步:[UI] 设置余额,显示交易列表
        withContext(Dispatchers.Main) {
            // 设置余额
            this@loadActivitiesTask.setBalance()
            // 判断组件是否存在
            if (this@loadActivitiesTask.root!!.findViewById<XUIRecyclerView?>(R.id.listRecycler) != null) {
                // 设置布局UI和适配器
                this@loadActivitiesTask.root!!.findViewById<XUIRecyclerView>(R.id.listRecycler).layoutManager = LinearLayoutManager(this@loadActivitiesTask.activity)
                // 设置交易列表Adapter
                this@loadActivitiesTask.trxAdapter = ActivitiesRecyclerAdapter(this@loadActivitiesTask.manager.activityList, this@loadActivitiesTask)
                // 设置父容器
                this@loadActivitiesTask.trxAdapter.recyclerView= this@loadActivitiesTask.root!!.findViewById(R.id.listRecycler)
                // 设置到UI对象上
                this@loadActivitiesTask.root!!.findViewById<XUIRecyclerView>(R.id.listRecycler).setAdapter(this@loadActivitiesTask.trxAdapter)
                // 启用无限滚动
                this@loadActivitiesTask.trxAdapter.loadMoreEnabled()
            }
        }
    } else  this@loadActivitiesTask.alert.displayError(data.getString("ERROR"), data.getString("ERROR_DESC"))
    // 第五步: 加载完毕后,在UI线程结束下拉刷新
    withContext(Dispatchers.Main) {
        // 重置顶部加载动画状态
        if (this@loadActivitiesTask.root!!.findViewById<SwipeRefreshLayout?>(R.id.swipeContainer) != null) {
            // The nullable lookup above lets layouts without swipeContainer skip this step, and
            // the view is then looked up again by id.
            val swipeContainer = this@loadActivitiesTask.root!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            // This runs after both the success and failure branches, so the spinner is cleared
            // either way; root must be non-null here because of the !! access.
            swipeContainer.setRefreshing(false)
        }
    }
}
