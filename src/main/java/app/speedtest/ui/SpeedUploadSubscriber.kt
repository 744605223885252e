/*
 * Handles the speed-test upload reply. After the base handling, a ret other than 1 is passed to
 * reportInnerError, errors are printed, and completion does nothing.
 */
package app.speedtest.ui

import app.network.subscriber.ApiSubscriber
import com.ms.mss.network.model.BaseResponse

class SpeedUploadSubscriber(map: Map<String, Any>, action: String, requestMap: Map<String, Any>) : ApiSubscriber<BaseResponse>(action, requestMap) {
    override fun onNext(response: BaseResponse?) {
        super.onNext(response)
        if (response?.ret != 1) {
            reportInnerError(response!!.ret, response.msg)
        }
    }

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        e.printStackTrace()
    }
}
