/*
 * Loads a stored profile image from the app's files directory and returns it as a circular
 * drawable, or returns null and turns off that image's preference when the file cannot be read.
 */
package app.gl.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import g.app.gl.lock.AppState;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileImages {

    public final RoundedBitmapDrawable loadProfileImage(Context context, String filename) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filename, "path");
        Drawable rounded;
        // filename is relative to the app's files directory; e.g. ownerimg resolves to the
        // ownerimg file inside getFilesDir.
        String path = context.getFilesDir().toString() + "/" + filename;
        Bitmap img = new SampledBitmapLoader().loadScaledBitmap(path, context, false);
        if (img == null) {
            // The stored image is unreadable, so turn its preference off
            AppState.INSTANCE.getPrefs().edit().putBoolean(Intrinsics.areEqual(filename, "ownerimg") ? "OWNERIMG" : "GUESTIMG", false).apply();
            rounded = null;
        } else {
            RoundedBitmapDrawable createRoundedBitmapDrawableWithCorners = RoundedBitmapDrawableFactory.create(context.getResources(), img);
            Intrinsics.checkNotNullExpressionValue(createRoundedBitmapDrawableWithCorners, "RoundedBitmapDrawableFac…ontext.resources, bitmap)");
            rounded = createRoundedBitmapDrawableWithCorners;
            // setCircular clips the bitmap to a circle.
            createRoundedBitmapDrawableWithCorners.setCircular(true);
        }
        return (RoundedBitmapDrawable) rounded;
    }
}
