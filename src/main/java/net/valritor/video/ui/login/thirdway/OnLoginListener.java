/*
 * Callback contract for login: one method takes a platform name and a result map, the other a user
 * record, and each returns a boolean.
 */
package net.valritor.video.ui.login.thirdway;

import java.util.HashMap;

import net.valritor.video.bean.UserInfo;

public interface OnLoginListener {

    public boolean onSignin(String platform,HashMap<String, Object> res);

    public boolean onSignUp(UserInfo res);



}
