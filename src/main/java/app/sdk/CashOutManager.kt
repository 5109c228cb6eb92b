/*
 * Posts each unit id to the withdraw endpoint and keeps it in pending until an answer arrives;
 * refresh sends every still-pending id again.
 */
package app.sdk

import app.net.BaseObserver
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.BaseResponse

/** Withdrawals of a unit through the backend; one that got no answer is sent again by refresh. */
class CashOutManager private constructor() {

    /**
     * Held in memory only; as a set, the same id recorded twice is one entry.
     */
    private val pending = LinkedHashSet<String>()

    fun bindUnitId(unitId: String?) = recordWithdraw(unitId)

    fun save(unitId: String) = recordWithdraw(unitId)

    fun recordWithdraw(unitId: String?) {
        // A null id returns before anything is kept or sent.
        pending.add(unitId ?: return)
        send(unitId)
    }

    fun refresh() {
        // Iterates over a copy, because answers remove ids from pending.
        pending.toList().forEach { send(it) }
    }

    private fun send(unitId: String) {
        val app = MintsApplication.context as MintsApplication
        RetrofitHelper.getInstance(app).call(app.getApiService().withdraw(hashMapOf("unitId" to unitId)),
            object : BaseObserver<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    // Any answer clears the id, whatever its status; an error leaves the id for
                    // refresh.
                    pending.remove(unitId)
                }
            })
    }

    companion object {
        private val instance = CashOutManager()

        fun getInstance(): CashOutManager = instance
    }
}
