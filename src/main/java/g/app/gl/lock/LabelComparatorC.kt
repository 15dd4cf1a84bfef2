/*
 * Compares folder items by title case-insensitively; neither title may be null.
 */
package g.app.gl.lock

object LabelComparatorC : Comparator<FolderItem> {
    override fun compare(lhs: FolderItem, rhs: FolderItem): Int {
        return lhs.title!!.compareTo(rhs.title!!, ignoreCase = true)
    }
}
