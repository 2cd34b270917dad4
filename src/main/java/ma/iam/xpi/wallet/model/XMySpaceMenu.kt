/*
 * Plain value holding a drawable, title, tag and module id.
 */
package ma.iam.xpi.wallet.model

import android.graphics.drawable.Drawable

data class XMySpaceMenu(
    val image: Drawable,
    val title: String,
    val tag: String,
    val moduleId: String
)
