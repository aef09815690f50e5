/*
 * Draws a particle background: random frames on a 1000-unit grid are kept clear of a text area and
 * of each other, then each is drawn as a tinted image scaled to the canvas. render first derives
 * the text area from relativeInsets, then places particles, and only then draws them all. Each
 * render call changes the tint and alpha of the one shared paint.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import kotlin.ranges.IntRange

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setTintColorFilter

/**
 * Represents a background defined by particles that are placed randomly (but don't intersect with text and each other).
 *
 * @property images                  List of images that the particles are made from.
 * @property relativeParticleRadius  The relative radius of each particle.
 * @property maxParticleCount        The maximum number of particles.
 */
open class TextDesignParticlesBackground(
  private val images: List<ImageSource>,
  private val relativeParticleRadius: Float = 0.04f,
  private val maxParticleCount: Int = 50,
) : TextDesignBackground {

  /**
   * Created on first use without synchronization, then reused and mutated by every render call.
   */
  val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  override fun render(
    canvas: Canvas,
    size: SizeValue,
    relativeInsets: MultiRect,
    @ColorInt color: Int,
    pseudoRandom: PseudoRandom
  ) {
    if (images.isEmpty()) throw RuntimeException("Images are empty!")

    // Vertical insets are scaled by size.aspect(), as particle heights are below; e.g. top inset
    // 0.1 with aspect 0.5 gives top = 50.
    val textRect = MultiRect.obtain(0f, 0f, PRECISION.toFloat(), PRECISION.toFloat()).apply {
      top += (relativeInsets.top * PRECISION * size.aspect()).roundToInt()
      left += (relativeInsets.left * PRECISION).roundToInt()
      right -= (relativeInsets.right * PRECISION).roundToInt()
      bottom -= (relativeInsets.bottom * PRECISION * size.aspect()).roundToInt()
    }

    val particles = mutableListOf<TextDesignParticle>()

    var particleCount = 0
    var tryCount = 0
    // Stops after maxParticleCount placements or MAX_TRIES attempts, whichever comes first. The
    // post-increment allows exactly 1000 attempts.
    while (particleCount < maxParticleCount && tryCount++ < MAX_TRIES) {
      // With radius 0.04, minX = 40, so a center in [40, 960] keeps the frame x-40..x+40 inside
      // 0..1000.
      val minX = (relativeParticleRadius * PRECISION).roundToInt()
      val minY = (relativeParticleRadius * PRECISION * size.aspect()).roundToInt()
      val maxX = PRECISION - minX
      val maxY = PRECISION - minY
      val randomValueX = pseudoRandom.next(IntRange(minX, maxX))
      val randomValueY = pseudoRandom.next(IntRange(minY, maxY))

      val frame = MultiRect.obtain(
          (randomValueX - minX).toFloat(),
          (randomValueY - minY).toFloat(),
          (randomValueX + minX).toFloat(),
          (randomValueY + minY).toFloat()
      )

      // A candidate is dropped when it meets the text area or any placed frame, and that attempt
      // still counts.
      if (!frame.intersect(textRect) && hasNoCollision(particles, frame)) {
        particles.add(TextDesignParticle(frame))
        particleCount++
      }
    }

    // All position draws happen before any image or alpha draw, so reordering these loops changes
    // which random values each step receives.
    paint.setTintColorFilter(color)

    canvas.save()
    particles.forEach { particle ->
      val randomImage = pseudoRandom.pickNext(images)

      paint.alpha = pseudoRandom.next(IntRange(140, 230))
      // Maps grid units to canvas pixels, e.g. width 500 gives a factor of 0.5.
      val rect = particle.contentFrame.scaleSize(size.width / PRECISION, size.height / PRECISION)
      canvas.drawImage(randomImage, rect, paint, ImageDrawMode.FIT)
      rect.recycle()
    }
    canvas.restore()
  }

  private fun hasNoCollision(particles: List<TextDesignParticle>, rect: MultiRect): Boolean =
    particles.none { rect.intersect(it.frame) }

  companion object {
    /**
     * Number of tries to find a random particle location.
     */
    const val MAX_TRIES = 1_000

    /**
     * Precision for locating particles.
     */
    const val PRECISION = 1_000
  }
}
