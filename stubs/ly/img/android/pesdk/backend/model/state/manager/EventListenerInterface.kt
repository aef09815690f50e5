// Stand-in for the host editor's EventListenerInterface: receives the names of state change events.
package ly.img.android.pesdk.backend.model.state.manager

interface EventListenerInterface {
    fun onStateChangeEvent(event: String)
}
