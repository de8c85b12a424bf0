/*
 * Role data decoded by Gson. A missing type key leaves type at 0, which matches none of the listed
 * events.
 */
package com.xy.common.xysdk;

import com.google.gson.Gson;

/**
 * 游戏传给 MainActivity.submitExtendData 的角色数据（JSON，键名即字段名）。
 * type：2 创建角色，3 进入游戏，4 升级。
 */
public class RoleInfo {
    public int type;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String createTime;

    public static RoleInfo parse(String json) {
        return new Gson().fromJson(json, RoleInfo.class);
    }
}
