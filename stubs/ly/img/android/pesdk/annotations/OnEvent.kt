// Stand-in for the host editor's OnEvent annotation: names the events a method handles.
package ly.img.android.pesdk.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class OnEvent(vararg val value: String)
