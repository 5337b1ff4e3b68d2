/*
 * Sends broadcasts confined to the app's own package, picking the receiver class whose declared
 * task affinity equals a given string, which sendTargetedBroadcast also uses as the action.
 */
package core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class BroadcastUtils {
    // Targets the app's own receiver whose task affinity matches the given value.
    public static void setBroadcastTarget(Context context, Intent intent, String targetTaskAffinity) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);

            // Without a break, the last matching receiver in the list wins; with no match the
            // intent keeps any component it already had.
            for (ActivityInfo ai : info.receivers) {
                if (ai.taskAffinity.equals(targetTaskAffinity)) {
                    intent.setClassName(ai.packageName, ai.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a caught failure, so delivery stays inside this package.
        intent.setPackage(context.getPackageName());
    }

    public static void sendTargetedBroadcast(Context context, Intent intent, String targetTaskAffinity) {
        setBroadcastTarget(context, intent, targetTaskAffinity);
        intent.setAction(targetTaskAffinity);
        context.sendBroadcast(intent);
    }
}
