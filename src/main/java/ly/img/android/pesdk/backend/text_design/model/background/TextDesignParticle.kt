package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Represents a background particle.
 */
data class TextDesignParticle(
  /**
   * The size and position of the particle.
   */
  val frame: MultiRect,
) {

  /**
   * The frame of the particle content.
   *
   * It's inset on each side by 10% of the particle's width.
   */
  val contentFrame: MultiRect
    get() {
      val inset = 0.1f * frame.width

      // Inset is derived from width only, so a particle 120 wide gets 12 trimmed from every side,
      // top and bottom included.
      val rect = MultiRect.obtain(frame)
      rect.top += inset
      rect.left += inset
      rect.right -= inset
      rect.bottom -= inset
      return rect
    }

  /**
   * Only frames are compared, so particles touching at the content inset still count as colliding.
   */
  internal fun intersect(particle: TextDesignParticle): Boolean = frame.intersect(particle.frame)
}
