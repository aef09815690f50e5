// Stand-in for the host renderer's Requested: the region and transformation of one frame the host asks a layer to draw.
package ly.img.android.pesdk.backend.operator.rox.models

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation

class Requested(val region: MultiRect, val transformation: Transformation, val isPreviewMode: Boolean)
