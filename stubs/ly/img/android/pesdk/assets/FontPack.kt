// Stand-in for the host editor's font packs: registers the 12 fonts as FontAssets at assets/fonts/<id>.ttf.
package ly.img.android.pesdk.assets

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

object FontPack {
    val FONT_IDS = listOf(
        "imgly_font_ultra",
        "imgly_font_bungee_inline",
        "imgly_font_petit_formal_script",
        "imgly_font_galano_grotesque_bold",
        "imgly_font_permanent_marker",
        "imgly_font_wolesbro",
        "imgly_font_montserrat_light",
        "imgly_font_handycheera_regular",
        "imgly_font_rasa_regular",
        "imgly_font_rasa_500",
        "imgly_font_amberlight",
        "imgly_font_campton_bold",
    )

    @JvmStatic
    fun register(assetConfig: AssetConfig) {
        FONT_IDS.forEach { assetConfig.addAsset(FontAsset(it, "fonts/$it.ttf")) }
    }
}
