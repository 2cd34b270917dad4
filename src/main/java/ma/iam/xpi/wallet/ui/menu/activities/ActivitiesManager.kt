/*
 * Narrows the shared history manager to a single page-number entry point and a filter factory.
 * Every three-argument request goes through the override below.
 */
package ma.iam.xpi.wallet.ui.menu.activities

import ma.iam.xpi.wallet.ui.menu.transactionhistory.TransactionHistoryManager

import org.json.JSONObject

/**
 * The logged-in user's own activity history: TransactionHistoryManager's paging, filter and
 * per-activity actions, asked for with no customer number (a null number leaves the key out).
 */
class ActivitiesManager : TransactionHistoryManager() {

    /**
     * Any phone number passed in is replaced by null before the superclass builds the request.
     */
    override fun getTransactionHistory(phoneNumber: String?, pageNumber: Int, pageSize: Int): JSONObject =
            super.getTransactionHistory(null, pageNumber, pageSize)

    /**
     * Calls the inherited overload that takes a number and a page, with the number null.
     */
    fun getTransactionHistory(pageNumber: Int) = getTransactionHistory(null, pageNumber)

    companion object {
        // The screen builds its filter under this class's name.
        @Suppress("FunctionName")
        fun Filter(byOperationType: String, byAmountMin: String, byAmountMax: String, fromDate: String, toDate: String) =
                TransactionHistoryManager.Filter(byOperationType, byAmountMin, byAmountMax, fromDate, toDate)
    }
}
