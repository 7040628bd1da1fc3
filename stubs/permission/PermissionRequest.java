// Stand-in for the RxPermissions-style requester: asks Android for runtime permissions through a headless Fragment and emits the answer on the main thread (RxJava 3).
package permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits whether all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEachCombined(permissions).map(permission -> permission.granted);
    }

    /** Emits one Permission for all: granted if each is, rationale if a denied one shows one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.<Permission>create(emitter -> {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emit(emitter, new Permission(TextUtils.join(", ", permissions), true, false));
                return;
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            Requester requester = (Requester) manager.findFragmentByTag(TAG);
            if (requester == null) {
                requester = new Requester();
                manager.beginTransaction().add(requester, TAG).commitNowAllowingStateLoss();
            }
            requester.ask(permissions, emitter);
        }).subscribeOn(MAIN);
    }

    private static void emit(ObservableEmitter<Permission> emitter, Permission permission) {
        emitter.onNext(permission);
        emitter.onComplete();
    }

    /** Headless fragment that receives the system's answer without touching the activity. */
    public static class Requester extends Fragment {
        private final Map<Integer, ObservableEmitter<Permission>> pending = new HashMap<>();
        private int lastCode;

        void ask(String[] permissions, ObservableEmitter<Permission> emitter) {
            pending.put(++lastCode, emitter);
            requestPermissions(permissions, lastCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            emit(pending.remove(requestCode), new Permission(TextUtils.join(", ", permissions), granted, rationale));
        }
    }
}
