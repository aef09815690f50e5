/*
 * Registers the built-in text design layouts as assets in the AssetConfig settings model, so the
 * editor can offer them by lookup from that config. The two classes from the legacy package are
 * added alongside the current layouts in the same call.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0;

/**
 * SDK registration for the text designs
 */
@SuppressWarnings("UnusedReturnValue")
class InitBackendTextDesign {

    /**
     * The settings holder must provide an AssetConfig model, because the result of
     * getSettingsModel is used without a null check. Eighteen layout instances are then passed in
     * a single addAsset call.
     */
    static void init(SettingsHolderInterface settingsList) {
        AssetConfig assetConfig = settingsList.getSettingsModel(AssetConfig.class);

        // Every call to init creates fresh instances of each layout. Calling it twice on the same
        // holder hands the config a second set, and what happens to those repeats depends on
        // AssetConfig. The value addAsset returns is ignored, which is why the class suppresses
        // the unused return value warning.
        assetConfig.addAsset(
                new TextDesignBlocks(),
                new TextDesignBlocksCondensed(),
                new TextDesignBlocksLight(),
                new TextDesignBlocksLight_V3_5_0(),
                new TextDesignCelebrate(),
                new TextDesignCelebrateSimple(),
                new TextDesignEqualWidth(),
                new TextDesignEqualWidthFat(),
                new TextDesignMasked(),
                new TextDesignMaskedBadge(),
                new TextDesignMaskedSpeechBubble(),
                new TextDesignMaskedSpeechBubbleComic(),
                new TextDesignMultiline(),
                new TextDesignParticles(),
                new TextDesignRotated(),
                new TextDesignSunshine(),
                new TextDesignSunshine_V3_5_0(),
                new TextDesignWatercolor()
        );
    }
}
