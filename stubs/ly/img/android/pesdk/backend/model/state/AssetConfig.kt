// Stand-in for the host editor's AssetConfig: a registry of assets, grouped by their configType and found by id;
// a legacy variant (with a legacyVersion) is kept beside the current asset of the same id.
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.SemVersion

class AssetConfig {
    private val groups = LinkedHashMap<Class<out AbstractAsset>, LinkedHashMap<Pair<String, SemVersion?>, AbstractAsset>>()

    /** Adds the assets to the group of their configType; an asset with the same id and legacy version replaces the old one. */
    fun addAsset(vararg assets: AbstractAsset) {
        assets.forEach { groups.getOrPut(it.configType) { LinkedHashMap() }[it.id to it.legacyVersion] = it }
    }

    /** The assets of the group that type belongs to which are instances of type. */
    fun <T : AbstractAsset> getAssets(type: Class<T>): List<T> =
        groupOf(type)?.values?.filter { type.isInstance(it) }?.map { type.cast(it)!! } ?: emptyList()

    fun <T : AbstractAsset> getAssetById(type: Class<T>, id: String): T? =
        groupOf(type)?.get(id to null)?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    // The group whose configType is type or one of its superclasses.
    private fun groupOf(type: Class<*>) = groups.entries.firstOrNull { it.key.isAssignableFrom(type) }?.value
}
