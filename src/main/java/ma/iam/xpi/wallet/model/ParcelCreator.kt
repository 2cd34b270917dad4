package ma.iam.xpi.wallet.model

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates for T; Kotlin source can't name that field directly.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelCreator(): Parcelable.Creator<T> =
        T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
