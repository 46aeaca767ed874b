/*
 * Keeps a process-wide map from event name to a PermissionUtil built with the ONCSPASS strategy,
 * so a helper registered once can be looked up later by event. getSingleInstance creates the map
 * together with the instance, createPermission registers or replaces an entry, and getPermissiom
 * looks one up with the application entry as fallback.
 */
package com.zk.chameleon.permission;

import android.content.Context;

import com.welrilio.permission.AbsPermissionListener;
import com.welrilio.permission.PermissionUtil;
import com.welrilio.permission.RequestStrategy;

import java.util.HashMap;

public class ZKPermissionManager {
    /**
     * Keyed by event; registering the same event again replaces the earlier helper.
     */
    private static HashMap<String,PermissionUtil> p_map;
    private static ZKPermissionManager manager;

       private Context context;
    private ZKPermissionManager(){
    };

    public static ZKPermissionManager getSingleInstance(){
        if (manager==null){
            synchronized (ZKPermissionManager.class){
                // The map is created in the same guarded block, so it exists whenever an instance
                // does.
                if (manager==null){
                    p_map=new HashMap<>();
                    manager=new ZKPermissionManager();
                }
            }
        }
        return manager;
    }

    /**
     *
     * @param event
     * 事件
     * @param context
     * 事件的上下文
     * @param listener
     * 权限回调，为空时使用空实现
     */
    public  void createPermission(String event, Context context, AbsPermissionListener listener){

       AbsPermissionListener permissionListener=listener;
       // A null listener becomes a no-op one, so the builder always receives a listener.
       if (permissionListener==null) permissionListener=new AbsPermissionListener() {
           @Override
           public void onGrantedPermission(int requestCode, String permission) {

           }

           @Override
           public void onDeniedPermission(int requestCode, String permission) {

           }
       };
       PermissionUtil permissionUtil =new PermissionUtil.Builder().strategy(RequestStrategy.ONCSPASS).with(context).setListener(permissionListener).build();
        p_map.put(event,permissionUtil);
    }

    public PermissionUtil getPermissiom(String event){
        if (p_map.get(event)==null){
            // Unknown events fall back to the entry registered as application, and the result is
            // null if that is absent too.
            return p_map.get("application");
        }else return p_map.get(event);
    }

}
