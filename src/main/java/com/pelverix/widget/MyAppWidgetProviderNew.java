/*
 * Keeps the home-screen widget in step with the local book list. onReceive passes every broadcast
 * to the base class and, for the read-change action, re-runs onUpdate over all of this provider's
 * widget ids. onUpdate reads the books through BookDao, writes the first book's title into the
 * widget layout, and binds a tap on the root to a MainActivity launch that carries the widget
 * extra. handleLaunchIntent is the screen-side entry point, and it forwards such an intent to
 * SupperActivity.
 */
package com.pelverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

/**
 * Home-screen widget: the latest book on the shelf; a tap opens the app marked as a widget launch.
 * Redrawn on {@link #ACTION_READ_CHANGE}.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {
    public static final String ACTION_READ_CHANGE = "com.pelverix.WIDGET_READ_CHANGE";

    /** Records a widget launch once per intent, whichever screen sees it first. */
    public static void handleLaunchIntent(Intent intent) {
        // Only an intent whose from-address differs from this class's name is handed on; a null
        // intent is ignored.
        if (intent != null && !MyAppWidgetProviderNew.class.getName().equals(SupperActivity.getFromAddress(intent))) {
            SupperActivity.handleWidgetIntent(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_READ_CHANGE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getAppWidgetIds lists every placed instance of this provider, so one broadcast
            // repaints all of them; with none placed the array is empty.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProviderNew.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        Intent launch = MainActivity.getStartIntent(context).putExtra("flag_widget_from", true);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_read);
        List<Book> books = new BookDao().getAllBooks();
        // Only the first book's title is shown; with an empty list the title view keeps the text
        // the layout gives it.
        if (!books.isEmpty()) {
            views.setTextViewText(R.id.widget_read_title, books.get(0).getBookTitle());
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each update, and FLAG_IMMUTABLE stops the receiving side from altering it.
        views.setOnClickPendingIntent(R.id.widget_read_root, PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The same views go to every id in one call.
        manager.updateAppWidget(appWidgetIds, views);
    }
}
