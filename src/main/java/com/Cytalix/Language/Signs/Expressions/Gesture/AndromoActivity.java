/*
 * Gives every screen the same Up behaviour and a way to test whether the launcher lists it. Up
 * always starts MainActivity rather than the screen's own parent. ParentChecker prepends the
 * package name and a dot to each relative name the subclass returns, and counts the screen
 * reachable only when one of them equals the screen's own class name.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The app's AppCompatActivity base.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Class names, relative to the package, of the entries that this screen's parent lists.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * Up returns to the launcher.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP removes the screens above an existing MainActivity in the task, so
            // repeated Up presses do not pile launchers onto the back stack.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether the screen's parent, the launcher, lists it, so that Up can return there.
     */
    public static class ParentChecker {

        public boolean isReachable(Activity activity, String style) {
            if (activity instanceof AndromoActivity) {
                String packageName = activity.getPackageName() + ".";
                for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                    // This is an exact, case-sensitive match: for relative name X the class must
                    // be packageName.X, so a screen in a subpackage needs that subpackage in its
                    // listed name.
                    if (activity.getClass().getName().equals(packageName + name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
