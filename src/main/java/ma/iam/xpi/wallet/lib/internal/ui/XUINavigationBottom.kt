/*
 * Extends the bottom navigation view with helpers that set the checked state and icon of the
 * centre and QR code items, found by menu id.
 */
package ma.iam.xpi.wallet.lib.internal.ui

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.util.AttributeSet
import ma.iam.mtcash.R

/**
 * The dashboard's bottom bar (dashboard, my space, centre menu, QR code, help). With no menu given
 * in the layout it loads R.menu.navigation_bottom. The centre item is drawn as selected while the
 * semicircle menu is open.
 */
class XUINavigationBottom @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.support.design.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    init {
        // The superclass constructor has already inflated any menu given in the layout, so this
        // only fills an empty menu.
        if (menu.size() == 0) {
            inflateMenu(R.menu.navigation_bottom)
        }
    }

    /** Shows the centre item as selected. */
    fun selectedCenterIcon() {
        // findItem returns null in a menu without this id, which makes the call do nothing.
        menu.findItem(R.id.nav_center)?.let {
            it.isChecked = true
            it.setIcon(R.drawable.ic_nav_center_selected)
        }
    }

    /** Puts the centre item back to its normal icon. */
    fun reSelectedCenterIcon() {
        menu.findItem(R.id.nav_center)?.setIcon(R.drawable.ic_nav_center)
    }

    /** Marks the QR code item as the current one. */
    fun selectQRcode() {
        // The centre icon is reset first so it does not keep its selected look while another item
        // is checked.
        reSelectedCenterIcon()
        menu.findItem(R.id.nav_qrcode)?.isChecked = true
    }
}
