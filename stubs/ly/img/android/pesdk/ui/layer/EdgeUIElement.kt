// Stand-in for the host editor's EdgeUIElement: a thumb of a bounding box, with its id and its position in the box's world (source) space.
package ly.img.android.pesdk.ui.layer

open class EdgeUIElement(val id: Int) {
    var worldX = 0f
        internal set
    var worldY = 0f
        internal set
}
