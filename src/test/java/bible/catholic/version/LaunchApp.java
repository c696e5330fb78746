/*
 * Starts the app under Robolectric as a launcher would. It resolves the launcher activity from the
 * package manager, runs it, takes the intent it starts next and builds HomeActivity from that
 * intent. It then prints one block to standard output: the launcher route with its Ref extra, the
 * action bar title, the three tab labels, and each book name the grid has loaded.
 */
package bible.catholic.version;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app under Robolectric (README: mvn -q test -Dtest=LaunchApp): sends the
 * launcher intent, follows it to the home screen and prints what that screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up by name, so this follows whichever activity the manifest
        // marks as launcher.
        Intent home = shadowOf(Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get())
                .getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        StringBuilder out = new StringBuilder();
        out.append("Launcher: ").append(launcher.getComponent().getShortClassName())
                .append(" -> ").append(home.getComponent().getShortClassName())
                .append(" (Ref=").append(home.getStringExtra("Ref")).append(")\n");
        // The title text lives in the action bar's custom view, not in its ordinary title.
        out.append("Title: ").append(((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.rperfectTherewi)).getText()).append('\n');
        out.append("Tabs: ");
        for (int id : new int[] {R.id.suwygmTimoth, R.id.girpnInsupp, R.id.psweatCoveret}) {
            out.append('[').append(((TextView) activity.findViewById(id)).getText()).append("] ");
        }
        GridView grid = activity.findViewById(R.id.lbuildUsoqe);
        // Waits only for at least one row, so the count printed is whatever has loaded by then.
        Adapter books = Loaders.await(grid, 1);
        out.append("\nBooks (").append(books.getCount()).append("):\n");
        for (int i = 0; i < books.getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) books.getItem(i);
            out.append("  ").append(c.getString(c.getColumnIndexOrThrow("nombre"))).append('\n');
        }
        System.out.println(out);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> launcherClass(Intent launcher) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
