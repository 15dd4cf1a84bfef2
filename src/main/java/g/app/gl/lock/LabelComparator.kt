/*
 * A single shared comparator that orders folder items by title, ignoring case; a null title on
 * either item throws.
 */
package g.app.gl.lock

internal class LabelComparator private constructor() : Comparator<FolderItem> {

    companion object {
        internal val instance = LabelComparator()
    }

    override fun compare(lhs: FolderItem, rhs: FolderItem): Int {
        return lhs.title!!.compareTo(rhs.title!!, ignoreCase = true)
    }
}
