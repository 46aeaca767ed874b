/*
 * Decides between answering at once and asking the player. requestPermission first checks the
 * grant. It then refuses without asking when there is no activity or when this strategy has
 * already asked for the permission in this process. Otherwise it adds a RequestFragment, which
 * shows the system prompt in onStart, forwards the results to the owner's listener and then
 * removes itself. The set of asked permissions is static, so every PermissionUtil in the process
 * shares it.
 */
package com.welrilio.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks and requests runtime permissions for one context, reporting to its listener. Built with
 * {@link Builder}. A request shows the system prompt through a headless fragment added to the
 * activity, so the activity needs to forward nothing.
 */
public class PermissionUtil {
    private static final String FRAGMENT_TAG = "zk_permission_request";
    /**
     * A synchronized set, so concurrent add calls stay consistent across instances.
     */
    private static final Set<String> sAsked = Collections.synchronizedSet(new HashSet<String>());

    private final RequestStrategy mStrategy;
    private final Context mContext;
    private final AbsPermissionListener mListener;

    private PermissionUtil(Builder builder) {
        mStrategy = builder.strategy;
        mContext = builder.context;
        mListener = builder.listener;
    }

    /**
     * True when the permission is granted; below Android 6 install-time permissions always are.
     */
    public boolean checkPermissionCompatible(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports granted at once when it is; otherwise asks the player (once per process under
     * ONCSPASS) and reports the answer. Without an activity nothing can be asked: refused.
     */
    public void requestPermission(int requestCode, String permission) {
        if (checkPermissionCompatible(permission)) {
            mListener.onGrantedPermission(requestCode, permission);
            return;
        }
        // sAsked.add returns false once the permission is in the set, and the permission is marked
        // before the prompt shows. So under ONCSPASS a second request for a permission that is
        // still not granted, for example one revoked after a grant, is refused without a prompt.
        if (!(mContext instanceof Activity) || (mStrategy == RequestStrategy.ONCSPASS && !sAsked.add(permission))) {
            mListener.onDeniedPermission(requestCode, permission);
            return;
        }
        // The fragment holds its owner and request in plain fields, not arguments, so a fragment
        // the system recreates has them null; commitAllowingStateLoss lets the add go through even
        // after the activity has saved its state.
        RequestFragment fragment = new RequestFragment();
        fragment.mOwner = this;
        fragment.mRequestCode = requestCode;
        fragment.mPermission = permission;
        ((Activity) mContext).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Shows the system prompt once it is attached and hands the answer back. */
    public static class RequestFragment extends Fragment {
        PermissionUtil mOwner;
        int mRequestCode;
        String mPermission;

        @Override
        public void onStart() {
            super.onStart();
            if (mOwner == null) {
                // Recreated by the system without its request: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (mPermission != null) {
                // Clearing the permission after asking stops a later onStart, such as when the
                // activity resumes after the prompt, from asking again.
                requestPermissions(new String[]{mPermission}, mRequestCode);
                mPermission = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // grantResults can be shorter than permissions, for example empty arrays from an
            // interrupted prompt; a missing result counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mOwner.mListener.onGrantedPermission(requestCode, permissions[i]);
                } else {
                    mOwner.mListener.onDeniedPermission(requestCode, permissions[i]);
                }
            }
            // Removing itself after reporting keeps finished fragments from piling up in the
            // activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Context and listener must be set before requestPermission; a strategy left unset disables
     * the once-per-process rule, because the ONCSPASS comparison is then false.
     */
    public static class Builder {
        private RequestStrategy strategy;
        private Context context;
        private AbsPermissionListener listener;

        public Builder strategy(RequestStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder setListener(AbsPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public PermissionUtil build() {
            return new PermissionUtil(this);
        }
    }
}
