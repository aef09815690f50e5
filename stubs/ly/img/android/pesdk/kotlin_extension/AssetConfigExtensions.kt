// Stand-in for the host editor's asset lookup extension: the asset of the id, or an IllegalStateException naming id and type.
package ly.img.android.pesdk.kotlin_extension

import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

fun <T : AbstractAsset> AssetConfig.requireAssetById(type: KClass<T>, id: String): T =
    getAssetById(type.java, id)
        ?: throw IllegalStateException("AssetConfig has no ${type.java.simpleName} with the unknown id \"$id\"")
