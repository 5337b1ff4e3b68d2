package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import media.MediaActionHandler;

/**
 * Asks for runtime permissions on behalf of its activity and hands the answer on: true when every
 * permission asked for is granted. Permissions already held are answered at once, without asking.
 */
public class PermissionHelper {
    private static final AtomicInteger nextRequest = new AtomicInteger();

    private final ComponentActivity activity;

    public PermissionHelper(ComponentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one answer, then completes. The request is made when the result is subscribed to.
     */
    public Observable<Boolean> request(Context context, String... permissions) {
        return Observable.create(emitter -> {
            if (isGranted(context, permissions)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register(
                    "permissions.PermissionHelper#" + nextRequest.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        launcher.get().unregister();
                        emitter.onNext(allGranted(result, permissions));
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }

    /**
     * Hands the answer to the callback; a request that fails counts as not granted.
     */
    public void requestThen(Context context, Consumer<Boolean> callback, String... permissions) {
        request(context, permissions).subscribe(callback, error -> callback.accept(false));
    }

    /**
     * Asks for the storage access that saving media needs. From Android 10 on none is needed, and
     * the callback is granted at once.
     */
    public void handleAction(Context context, MediaActionHandler.ActionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted();
            return;
        }
        request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }, error -> callback.onError());
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean allGranted(Map<String, Boolean> result, String[] permissions) {
        for (String permission : permissions) {
            if (!Boolean.TRUE.equals(result.get(permission))) {
                return false;
            }
        }
        return true;
    }
}
