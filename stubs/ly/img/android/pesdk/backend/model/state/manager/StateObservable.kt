// Stand-in for the host editor's StateObservable: a state model that sends its events through its StateHandler.
package ly.img.android.pesdk.backend.model.state.manager

abstract class StateObservable {
    protected var stateHandler: StateHandler? = null
        private set

    fun bindStateHandler(h: StateHandler) {
        stateHandler = h
    }

    protected fun dispatchEvent(event: String) {
        stateHandler?.dispatchEvent(event)
    }
}
