/*
 * Orders folders by title, ignoring case. A null title on either side throws a
 * NullPointerException instead of sorting.
 */
package g.app.gl.lock;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Comparator;

final class FolderTitleComparator implements Comparator<FolderItem> {

    FolderTitleComparator() {
    }

    @Override
    public final int compare(FolderItem folderItem, FolderItem folderItem2) {
        String str = folderItem.getTitle();
        if (str == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String str2 = folderItem2.getTitle();
        if (str2 != null) {
            return StringsKt.compareTo(str, str2, true);
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
