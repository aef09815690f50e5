package ly.img.android.pesdk.backend.text_design.type
