package g.app.gl.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import e.l.b.f;

public final class SideClockWidget extends AppWidgetProvider {
    /**
     * Called by the system with the ids of the instances of this widget that need updating.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        f.c(context, "context");
        f.c(appWidgetManager, "appWidgetManager");
        f.c(appWidgetIds, "appWidgetIds");
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        f.c(context, "context");
    }


    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        f.c(context, "context");
    }
}
