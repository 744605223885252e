package app.ui.home

import e.d.b.e.a.i.e_2

/**
 * Stateless singleton, so one instance serves every review flow.
 */
object ReviewCompleteListener : e.d.b.e.a.i.a<Void> {
    override fun a(task: e_2<Void>) {
        // Nothing to do once the review flow has finished.
    }
}
