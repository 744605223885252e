package app.ui.home

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

/**
 * Stateless singleton, so one instance serves every review flow.
 */
object ReviewCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Nothing to do once the review flow has finished.
    }
}
