/*
 * A text design that lowercases its input, merges every line into one, and lays each row out as a
 * multiline row on the black box background. Each row's alignment is drawn from a pseudo-random
 * pick of left, center or right, and its masked flag from a pseudo-random boolean. Both generators
 * are registered in the inherited seedPool. While squareLayout is true, each row made by
 * randomLayoutRow gets its width as its height, and layoutRows sets that again on the first row.
 * Subclasses can override squareLayout and alignment to change this.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMin
import java.util.Locale

open class TextDesignMasked : TextDesign {
  /**
   * Uses ID and the single default font.
   */
  constructor() : this(ID, defaultFontIdentifiers)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * Restores the design from a parcel; CREATOR calls this.
   */
  constructor(parcel: Parcel) : super(parcel)


  /**
   * The superclass result is lowercased with the device's default locale, so the output can vary
   * by locale, as with the dotted and dotless i in Turkish.
   */
  override fun modifiedText(inputText: String): String =
    super.modifiedText(inputText).lowercase(Locale.getDefault())

  // Merges all input lines into a single line.
  override fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
    // For lines [["a","b"],["c"]] the result is one Words whose single entry is "a b c". An empty
    // input still gives one entry, holding an empty string.
    return arrayListOf(
      Words(1) { inputLines.joinToString(" ") { it.joinToString(" ") } }
    )
  }


  // In square layout the first row is as high as it is wide.
  override fun layoutRows(lines: ArrayList<Words>, width: Float): MutableList<TextDesignRow> =
    super.layoutRows(lines, width).also {
      // Only the first row is touched; an empty result list passes through unchanged.
      it.firstOrNull()?.also { row ->
        if (squareLayout) {
          row.size.height = row.size.width
        }
      }
    }


  /**
   * Open so a subclass can turn square rows off. Then randomLayoutRow combines the height with
   * width times minimumHeightRatio instead of copying the width.
   */
  protected open val squareLayout: Boolean
    get() = true
  /**
   * Each read draws a new value from pseudoRandomAlignment, so every call to randomLayoutRow makes
   * its own pick.
   */
  protected open val alignment
    get() = pseudoRandomAlignment.get()
  /**
   * Picks from VALID_ALIGNMENTS and joins seedPool as it is created.
   */
  val pseudoRandomAlignment = PseudoArrayRandom { VALID_ALIGNMENTS }
    .alsoAddTo(seedPool)

  override fun randomLayoutRow(
    words: Words,
    index: Int,
    width: Float,
    attributes: TextDesignAttributes
  ): TextDesignRow {
    // Every row built here uses the box preset; the other presets are not chosen in this class.
    val type = RowType.box

    // This writes into the caller's attributes object, so the chosen alignment stays on it after
    // the call returns.
    attributes.alignment = alignment
    return TextDesignRowMultiline(
      words,
      width,
      attributes,
      type.image,
      type.insets(width),
      type.capInsets,
      -1,
      0f,
      false,
      0.7f
    ).apply {
      // In square layout a row 200 wide becomes 200 high whatever its text needs. Otherwise, with
      // the box preset's minimumHeightRatio of 0, the bound passed to butMin is 0.
      size.height =
        if (squareLayout) size.width
        else size.height.butMin(size.width * type.minimumHeightRatio)
      // Drawn separately for each row, after the alignment draw made by the alignment getter
      // above.
      isMasked = pseudoRandomIsMasked.get()
    }
  }

  /**
   * A background preset: its image, an optional lower bound on height as a fraction of width, cap
   * insets, and text insets given relative to the row width.
   */
  data class RowType(
    internal val image: ImageSource,
    internal val minimumHeightRatio: Float = 0f,
    internal val sizeToFitContent: Boolean = true,
    internal val capInsets: Rect = Rect(),
    private val relativeInsets: MultiRect
  ) {
    /**
     * Each call obtains a new MultiRect copied from relativeInsets, so scaleSize never changes the
     * stored preset.
     */
    internal fun insets(width: Float): MultiRect =
      MultiRect.obtain(relativeInsets).scaleSize(width)

    /**
     * These presets are vars, so other code in the module can replace them at runtime.
     */
    companion object {

      internal var box = RowType(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.1f
          left = 0.1f
          bottom = 0.1f
          right = 0.1f
        }
      )

      internal var badge1 = RowType(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_badge1),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.3f
          left = 0.18f
          bottom = 0.2f
          right = 0.18f
        }
      )

      internal var badge2 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_badge2),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.3f
          left = 0.18f
          bottom = 0.2f
          right = 0.18f
        }
      )

      internal var badge3 = RowType(
        image = ImageSource.create(R.drawable.imgly_text_design_asset_badge3),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.3f
          left = 0.18f
          bottom = 0.2f
          right = 0.18f
        }
      )

      internal var badge4 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_badge4),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.3f
          left = 0.18f
          bottom = 0.2f
          right = 0.18f
        }
      )

      // Only speechBubble1 and speechBubble2 pass explicit capInsets; all other presets keep an
      // empty Rect.
      internal var speechBubble1 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small2),
        capInsets = Rect(171, 57, 51, 123),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.04f
          left = 0.07f
          bottom = 0.12f
          right = 0.07f
        }
      )

      internal var speechBubble2 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble3),
        capInsets = Rect(105, 6, 15, 87),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.04f
          left = 0.07f
          bottom = 0.12f
          right = 0.07f
        }
      )

      // With minimumHeightRatio 0.7, a non-square row 100 wide would get a height bound of 70
      // through butMin.
      internal var speechBubble3 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small),
        minimumHeightRatio = 0.7f,
        relativeInsets = MultiRect.obtain().apply {
          top = 0.168f
          left = 0.164f
          bottom = 0.227f
          right = 0.164f
        }
      )

      internal var speechBubble4 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble4),
        minimumHeightRatio = 0.7f,
        relativeInsets = MultiRect.obtain().apply {
          top = 0.12480023f
          left = 0.2f
          bottom = 0.29120052f
          right = 0.2f
        }
      )

      internal var speechBubble5 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble5),
        relativeInsets = MultiRect.obtain().apply {
          top = 0.28f
          left = 0.27f
          bottom = 0.45f
          right = 0.27f
        }
      )

      internal var watercolor1 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_01),
        minimumHeightRatio = 0.7f,
        relativeInsets = MultiRect.obtain().apply {
          top = 0.20f
          left = 0.25f
          bottom = 0.20f
          right = 0.25f
        }
      )

      internal var watercolor2 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_02),
        minimumHeightRatio = 0.7f,
        relativeInsets = MultiRect.obtain().apply {
          top = 0.08f
          left = 0.25f
          bottom = 0.30f
          right = 0.25f
        }
      )

      internal var watercolor3 = RowType(
        ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_03),
        minimumHeightRatio = 0.7f,
        relativeInsets = MultiRect.obtain().apply {
          top = 0.10f
          left = 0.20f
          bottom = 0.15f
          right = 0.20f
        }
      )
    }

  }


  /**
   * Property initializers run in declaration order, so this joins seedPool after
   * pseudoRandomAlignment.
   */
  private val pseudoRandomIsMasked = PseudoBoolRandom().alsoAddTo(seedPool)

  companion object {
    const val ID = "imgly_text_design_masked"
    @Suppress("ObjectPropertyName")
    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignMasked> {
      override fun createFromParcel(source: Parcel): TextDesignMasked = TextDesignMasked(source)
      override fun newArray(size: Int): Array<TextDesignMasked?> = arrayOfNulls(size)
    }

    private val defaultFontIdentifiers = listOf(
      "imgly_font_galano_grotesque_bold"
    )

    // The three alignments that pseudoRandomAlignment can return.
    private val VALID_ALIGNMENTS = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)
  }

}
