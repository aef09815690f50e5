// Stand-in for the host editor's SettingsHolderInterface: anything that hands out settings models by class.
package ly.img.android.pesdk.backend.model.state.manager

interface SettingsHolderInterface {
    fun <T : Any> getSettingsModel(type: Class<T>): T
}
