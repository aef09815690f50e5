// Stand-in for the host editor's ImageSize: an integer width and height.
package ly.img.android.pesdk.backend.model

class ImageSize(val width: Int, val height: Int)
