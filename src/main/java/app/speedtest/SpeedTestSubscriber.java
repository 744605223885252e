/*
 * Handles the speed test API response for a MainActivity: a successful result with data opens a
 * SpeedTestDialog, and any other result code is reported as an inner error.
 */
package app.speedtest;

import com.ms.mss.network.model.SpeedTestResponse;
import com.ms.mss.ui.MainActivity;

import app.network.subscriber.ApiSubscriber;
import app.speedtest.ui.SpeedTestDialog;

import java.util.Map;

public final class SpeedTestSubscriber extends ApiSubscriber<SpeedTestResponse> {
    public final MainActivity activity;

    /**
     * requestParams is not kept; only command and fullParams reach the base subscriber.
     */
    public SpeedTestSubscriber(MainActivity activity, Map requestParams, String command, Map fullParams) {
        super(command, fullParams);
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(SpeedTestResponse speedTestResponse) {
        super.onNext(speedTestResponse);
        // A ret of 1 marks success, and every other value goes to reportInnerError with the server
        // message.
        if (speedTestResponse.getRet() == 1) {
            //On success, show the speed test dialog unless it is already shown
            SpeedTestDialog dialog = new SpeedTestDialog();
            dialog.setResponse(speedTestResponse);
            // Returns without showing anything if the activity is destroyed or the response data
            // is empty.
            if (activity.isDestroyed()) {
                return;
            }
            if (speedTestResponse.getData().size() == 0)
                return;

            try {
                if (activity.getSupportFragmentManager().findFragmentByTag("speed_test") != null) {
                    return;
                }
                dialog.show(activity.getSupportFragmentManager(), "speed_test");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            //Report the server's error code and message
            reportInnerError(speedTestResponse.getRet(), speedTestResponse.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }
}
