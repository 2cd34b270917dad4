/*
 * Archives one account activity when invoked as a no-argument function. It launches on the
 * manager's ioScope, starts the loader on the main thread, calls archiveTransaction with the
 * activity's accountactivityId, then shows a success or error alert depending on whether ERROR
 * equals "000". The loader is ended on the main thread after either alert.
 */
package ma.iam.xpi.wallet.ui.menu.dashboard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ma.iam.xpi.wallet.model.XActivity

/**
 * 归档交易动作
 */
internal class ArchiveActivityAction(
        private val controller: MyDashboardViewController, private val activity: XActivity) : () -> Unit {
    /**
     * invoke returns at once and the archive runs asynchronously in the launched coroutine, so
     * callers cannot wait for its result.
     */
    override fun invoke() {
        // 在后台执行交易归档
        this.controller.manager.ioScope.launch {
            // 在UI线程显示加载动画
            withContext(Dispatchers.Main) { this@ArchiveActivityAction.controller.xLoader.start(true) }
            // 请求归档交易
            val deleteTrxData = this@ArchiveActivityAction.controller.manager.archiveTransaction(activity.accountactivityId)
            // 判断请求是否成功
            if (deleteTrxData.getString("ERROR") == "000") {
                // 归档成功提示,回调中重新读取交易数据
                this@ArchiveActivityAction.controller.alert.displaySuccess(deleteTrxData.getString("ERROR_DESC")){
                    // The reload happens only when the success alert's callback fires, so
                    // refreshing the list depends on that callback rather than on the archive call
                    // itself.
                    this@ArchiveActivityAction.controller.loadActivities()
                }
            } else {
                // 归档失败提示
                this@ArchiveActivityAction.controller.alert.displayError(deleteTrxData.getString("ERROR"), deleteTrxData.getString("ERROR_DESC"))
            }
            // 在UI线程关闭加载动画
            withContext(Dispatchers.Main) { this@ArchiveActivityAction.controller.xLoader.end() }
        }
    }
}
