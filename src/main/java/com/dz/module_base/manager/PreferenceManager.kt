/*
 * Keeps the signed-in user's session and profile, plus a few app settings, in one private
 * SharedPreferences file named "xpp", reached through a singleton object. Every read and write
 * goes through a lazily created, cached SharedPreferences instance, so no setup call is needed
 * once BaseApplication.context is available. saveUser writes a whole UserBean in one batched edit,
 * and clearUserData blanks most of those entries. The single-field setters and savePosition each
 * apply their own edit. Getters return the stored string, boolean or long, or a fixed fallback,
 * and the properties at the end wrap those same getters and setters.
 */
package com.dz.module_base.manager

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.home.PositionName
import com.dz.module_base.bean.home.UserBean

object PreferenceManager {

    //用户信息
    private const val id = "id"
    /**
     * Key names under which each value lives in the file. The setters below spell the same keys as
     * string literals, so renaming a constant here without changing the matching literal would
     * split one value across two keys.
     */
    private const val accessTokenKey = "accessToken"
    private const val tokenType = "tokenType"
    private const val refreshToken = "refreshToken"
    private const val userIdKey = "userId"
    private const val oauthIdKey = "oauthId"
    private const val avatarKey = "avatar"
    private const val authority = "authority"
    private const val userNameKey = "userName"
    private const val accountKey = "account"
    private const val expiresIn = "expiresIn"
    private const val accountIdKey = "accountId"
    private const val name = "name"
    private const val nickname = "nickname"
    private const val email = "email"
    private const val birthday = "birthday"
    private const val sex = "sex"
    private const val roleName = "roleName"
    private const val companyName = "companyName"
    private const val deptName = "deptName"
    private const val postName = "postName"
    private const val birthdayStr = "birthdayStr"
    private const val sexStr = "sexStr"
    private const val passwordKey = "password"
    private const val environmentNameKey = "environmentName"
    private const val environmentPathKey = "environmentPath"
    private const val unionid = "unionid"
    private const val loginModeKey = "loginMode"
    private const val platformNameKey = "platformName"
    private const val workOrderPowerKey = "workOrderPower"
    private const val defaultProjectIdKey = "defaultProjectId"
    private const val defaultProjectNameKey = "defaultProjectName"
    private const val repairTypeIdsKey="repairTypeIds"
    private const val isRememberPassword = "isRememberPassword"
    private const val isCloseNotification = "isCloseNotification"
    /**
     * Cached instance, which stays null until getSharedPreferences is first read.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Creates the preferences from the application context on first use and returns the cached
     * object afterwards. If two first calls overlap, both still end with the same object, because
     * Android hands back one SharedPreferences per file name.
     */
    private val getSharedPreferences: SharedPreferences?
        get() {
            if (sharedPreferences == null) {
                sharedPreferences =
                    BaseApplication.context
                        .getSharedPreferences("xpp", MODE_PRIVATE)
            }
            return sharedPreferences
        }

    /**
     * Copies every profile field of userBean into one editor and applies it once, so all the new
     * values appear in memory together. A null field removes its key, so the matching getter falls
     * back to its default, usually the empty string. deptName is not written here and keeps
     * whatever setDeptName last stored.
     */
    fun saveUser(userBean: UserBean) {
        val edit = getSharedPreferences?.edit()
        edit?.putString(id, userBean.id)
        edit?.putString(accessTokenKey, userBean.accessToken)
        edit?.putString(tokenType, userBean.tokenType)
        edit?.putString(refreshToken, userBean.refreshToken)
        edit?.putString(userIdKey, userBean.userId)
        edit?.putString(oauthIdKey, userBean.oauthId)
        edit?.putString(avatarKey, userBean.avatar)
        edit?.putString(authority, userBean.authority)
        edit?.putString(userNameKey, userBean.userName)
        edit?.putString(accountKey, userBean.account)
        edit?.putString(expiresIn, userBean.expiresIn)
        edit?.putString(accountIdKey, userBean.accountId)
        edit?.putString(name, userBean.name)
        edit?.putString(nickname, userBean.nickname)
        edit?.putString(email, userBean.email)
        edit?.putString(birthday, userBean.birthday)
        edit?.putString(sex, userBean.sex)
        edit?.putString(roleName, userBean.roleName)
        edit?.putString(companyName, userBean.companyName)
        edit?.putString(postName, userBean.postName)
        edit?.putString(birthdayStr, userBean.birthdayStr)
        edit?.putString(sexStr, userBean.sexStr)

        // Position entries change only when the bean carries a position. With a null position, the
        // previously saved id and name stay in place.
        if (userBean.position!=null){
            edit?.putString(positionid, userBean.position?.id.toString())
            edit?.putString(positionName, userBean.position?.name)
        }
         // apply updates the in-memory map at once and writes to disk in the background, so a
         // getter called right after this sees the new values.
         edit?.apply()

    }

    /**
     * Overwrites the session and profile keys with empty strings instead of removing them, so
     * getters return "" just as they would for a missing key. The account, password,
     * remember-password and notification flags, environment name and path, login mode, unionid,
     * platform name, work-order power, repair type ids and update time are untouched and survive
     * this call.
     */
    fun clearUserData(){
        val edit =
            getSharedPreferences?.edit()
                edit?.putString(id, "")
                edit?.putString(accessTokenKey, "")
                edit?.putString(tokenType, "")
                edit?.putString(refreshToken, "")
                edit?.putString(userIdKey, "")
                edit?.putString(oauthIdKey, "")
                edit?.putString(avatarKey,"")
                edit?.putString(authority, "")
                edit?.putString(userNameKey, "")
                edit?.putString(expiresIn, "")
                edit?.putString(accountIdKey, "")
                edit?.putString(name, "")
                edit?.putString(nickname, "")
                edit?.putString(email, "")
                edit?.putString(birthday, "")
                edit?.putString(sex, "")
                edit?.putString(roleName, "")
                edit?.putString(companyName, "")
                edit?.putString(deptName, "")
                edit?.putString(postName, "")
                edit?.putString(birthdayStr, "")
                edit?.putString(sexStr, "")
                // The default project is blanked with the profile even though only its own setters
                // write it, never saveUser.
                edit?.putString(defaultProjectIdKey, "")
                edit?.putString(defaultProjectNameKey, "")
                edit?.putString(positionid, "")
                edit?.putString(positionName, "")
                edit?.apply()
    }

    fun getID(): String {
         // Each getter reads one key with its fallback. The !! can only throw when the preferences
         // instance is null, because getString with a non-null default returns that default for a
         // missing key.
         return getSharedPreferences?.getString(id, "")!!
    }

    fun getAccessToken(): String {
         return getSharedPreferences?.getString(accessTokenKey, "")!!
    }

    fun getTokenType(): String {
         return getSharedPreferences?.getString(tokenType, "")!!
    }

    fun getRefreshToken(): String {
         return getSharedPreferences?.getString(refreshToken, "")!!
    }

    fun getUserId(): String {
         return getSharedPreferences?.getString(userIdKey, "")!!
    }

    fun getOauthId(): String {
        return getSharedPreferences?.getString(oauthIdKey, "")!!
    }

    fun getAvatar(): String {
         return getSharedPreferences?.getString(avatarKey, "")!!
    }

    fun getAuthority(): String {
         return getSharedPreferences?.getString(authority, "")!!
    }

    fun getUserName(): String {
         return getSharedPreferences?.getString(userNameKey, "")!!
    }

    fun getAccount(): String {
         return getSharedPreferences?.getString(accountKey, "")!!
    }

    fun getExpiresIn(): String {
         return getSharedPreferences?.getString(expiresIn, "")!!
    }

    fun getAccountId(): String {
         return getSharedPreferences?.getString(accountIdKey, "")!!
    }

    fun getName(): String {
         return getSharedPreferences?.getString(name, "")!!
    }

    fun getNickname(): String {
         return getSharedPreferences?.getString(nickname, "")!!
    }
    fun getEmail(): String {
        return getSharedPreferences?.getString(email, "")!!
    }
    fun getBirthday(): String {
        return getSharedPreferences?.getString(birthday, "")!!
    }
    fun getSex(): String {
        return getSharedPreferences?.getString(sex, "")!!
    }
    fun getRoleName(): String {
        return getSharedPreferences?.getString(roleName, "")!!
    }
    fun getCompanyName(): String {
        return getSharedPreferences?.getString(companyName, "")!!
    }
    fun getDeptName(): String {
        return getSharedPreferences?.getString(deptName,"")!!
    }
    fun getPostName(): String {
        return getSharedPreferences?.getString(postName, "")!!
    }
    fun getBirthdayStr(): String {
        return getSharedPreferences?.getString(birthdayStr, "")!!
    }
    fun getSexStr(): String {
        return getSharedPreferences?.getString(sexStr, "")!!
    }
    fun getPassword(): String {
        return getSharedPreferences?.getString(passwordKey, "")!!
    }

    fun getEnvironmentName(): String {
        // Falls back to a fixed platform name until setEnvironmentName stores one. clearUserData
        // does not reset it.
        return getSharedPreferences?.getString(
            environmentNameKey,
            "示例平台"
        )!!
    }

    fun getEnvironmentPath(): String {
        // Falls back to a built-in base address until setEnvironmentPath stores one. Like the
        // environment name, it survives clearUserData.
        return getSharedPreferences?.getString(
            environmentPathKey,
            "https://ucs.example/"
        )!!
    }
    fun getUnionid(): String {
        return getSharedPreferences?.getString(unionid, "")!!
    }
    fun getPlatformName(): String {
        return getSharedPreferences?.getString(platformNameKey, "")!!
    }
    fun getWorkOrderPower(): String {
        return getSharedPreferences?.getString(workOrderPowerKey, "")!!
    }
    fun getDefaultProjectId(): String {
        return getSharedPreferences?.getString(defaultProjectIdKey, "")!!
    }

    fun getDefaultProjectName(): String {
        return getSharedPreferences?.getString(defaultProjectNameKey, "")!!
    }
    fun getRepairTypeIds(): String{
        return getSharedPreferences?.getString(repairTypeIdsKey, "")!!
    }

    fun getLoginMode(): String {
        // Defaults to "1" when no login mode has been saved.
        return getSharedPreferences?.getString(loginModeKey, "1")!!
    }

    /**
     * Both flags default to false and are stored with putBoolean. Writing either key with
     * putString would make getBoolean throw a ClassCastException.
     */
    fun getIsRememberPassword(): Boolean {
        return getSharedPreferences?.getBoolean(isRememberPassword, false)!!
    }
    fun getIsCloseNotification(): Boolean {
        return getSharedPreferences?.getBoolean(isCloseNotification, false)!!
    }

    /**
     * 读取 "uminit" 存储值（默认 "1"），参数未使用
     */
    fun getSharedPreference(key: String, defaultValue: String): String {
        // Whatever arguments are passed, the result is the "uminit" entry, or "1" when that key is
        // absent. No setter in this object writes "uminit".
        return getSharedPreferences?.getString(
            "uminit",
            "1"
        )!!
    }

    /**
     * Each setter opens its own editor and applies a single key. Calling several in a row
     * therefore queues several background writes, where saveUser makes one batch.
     */
    fun setId(id: String) {
        getSharedPreferences?.edit()?.putString("id", id)?.apply()
    }
    fun setAccessToken(accessToken: String) {
        getSharedPreferences?.edit()?.putString("accessToken", accessToken)?.apply()
    }
    fun setTokenType(tokenType: String) {
        getSharedPreferences?.edit()?.putString("tokenType", tokenType)?.apply()
    }
    fun setRefreshToken(refreshToken: String) {
        getSharedPreferences?.edit()?.putString("refreshToken", refreshToken)?.apply()
    }
    fun setUserId(userId: String) {
        getSharedPreferences?.edit()?.putString("userId", userId)?.apply()
    }
    fun setOauthId(oauthId: String) {
        getSharedPreferences?.edit()?.putString("oauthId", oauthId)?.apply()
    }
    fun setAvatar(avatar: String) {
        getSharedPreferences?.edit()?.putString("avatar", avatar)?.apply()
    }
    fun setAuthority(authority: String) {
        getSharedPreferences?.edit()?.putString("authority", authority)?.apply()
    }
    fun setUserName(userName: String) {
        getSharedPreferences?.edit()?.putString("userName", userName)?.apply()
    }
    fun setAccount(account: String) {
        getSharedPreferences?.edit()?.putString("account", account)?.apply()
    }
    fun setExpiresIn(expiresIn: String) {
        getSharedPreferences?.edit()?.putString("expiresIn", expiresIn)?.apply()
    }
    fun setAccountId(accountId: String) {
        getSharedPreferences?.edit()?.putString("accountId", accountId)?.apply()
    }
    fun setName(name: String) {
        getSharedPreferences?.edit()?.putString("name", name)?.apply()
    }
    fun setNickname(nickname: String) {
        getSharedPreferences?.edit()?.putString("nickname", nickname)?.apply()
    }
    fun setEmail(expiresIn: String) {
        getSharedPreferences?.edit()?.putString("email", expiresIn)?.apply()
    }
    fun setBirthday(expiresIn: String) {
        getSharedPreferences?.edit()?.putString("birthday", expiresIn)?.apply()
    }
    fun setSex(sex: String) {
        getSharedPreferences?.edit()?.putString("sex", sex)?.apply()
    }
    fun setRoleName(roleName: String) {
        getSharedPreferences?.edit()?.putString("roleName", roleName)?.apply()
    }
    fun setCompanyName(companyName: String) {
        getSharedPreferences?.edit()?.putString("companyName", companyName)?.apply()
    }
    fun setDeptName(expiresIn: String) {
        getSharedPreferences?.edit()?.putString("deptName", expiresIn)?.apply()
    }


    fun setPostName(postName: String) {
        getSharedPreferences?.edit()?.putString("postName", postName)?.apply()
    }
    fun setBirthdayStr(birthdayStr: String) {
        getSharedPreferences?.edit()?.putString("birthdayStr", birthdayStr)?.apply()
    }
    fun setSexStr(sexStr: String) {
        getSharedPreferences?.edit()?.putString("sexStr", sexStr)?.apply()
    }
    /**
     * Stores the password string exactly as given under "password". clearUserData leaves it, so it
     * persists across a clear.
     */
    fun setPassword(password: String) {
        getSharedPreferences?.edit()?.putString("password", password)?.apply()
    }

    fun setEnvironmentName(environmentName: String) {
        getSharedPreferences?.edit()?.putString("environmentName", environmentName)?.apply()
    }
    fun setEnvironmentPath(environmentPath: String) {
        getSharedPreferences?.edit()?.putString("environmentPath", environmentPath)?.apply()
    }
    fun setLoginMode(loginMode: String) {
        getSharedPreferences?.edit()?.putString("loginMode", loginMode)?.apply()
    }
    fun setUnionid(unionid: String) {
        getSharedPreferences?.edit()?.putString("unionid", unionid)?.apply()
    }

    fun setPlatformName(platformName: String) {
        getSharedPreferences?.edit()?.putString("platformName", platformName)?.apply()
    }
    fun setWorkOrderPower(workOrderPower: String) {
        getSharedPreferences?.edit()?.putString("workOrderPower", workOrderPower)?.apply()
    }
    fun setDefaultProjectId(defaultProjectId: String) {
        getSharedPreferences?.edit()?.putString("defaultProjectId", defaultProjectId)?.apply()
    }

    fun setDefaultProjectName(defaultProjectName: String) {
        getSharedPreferences?.edit()?.putString("defaultProjectName", defaultProjectName)?.apply()
    }
    fun setRepairTypeIds(repairTypeIds: String) {
        getSharedPreferences?.edit()?.putString("repairTypeIds", repairTypeIds)?.apply()
    }

    fun setIsRememberPassword(isRememberPassword: Boolean) {
        getSharedPreferences?.edit()?.putBoolean("isRememberPassword", isRememberPassword)?.apply()
    }
    fun setIsCloseNotification(isCloseNotification: Boolean) {
        getSharedPreferences?.edit()?.putBoolean("isCloseNotification", isCloseNotification)?.apply()
    }

    /**
     * Returns 0 when no update time has been stored. Otherwise it returns whatever Long
     * setAppUpdataTime last received; no unit is imposed here.
     */
    fun getAppUpdataTime() :Long{
       return getSharedPreferences?.getLong("app_update_time", 0L)!!
    }
    fun setAppUpdataTime(time:Long){
        getSharedPreferences?.edit()?.putLong("app_update_time", time)?.apply()
    }
    /**
     * The position keys carry a "user_" prefix. They are declared here, after saveUser and
     * clearUserData already use them, which Kotlin permits for members of the same object.
     */
    private const val positionName = "user_positionName"
    private const val positionid = "user_positionid"
    fun getPositionName(): String{
        return getSharedPreferences?.getString(positionName,"")!!
    }
    /**
     * Writes the id, as its string form, and the name through two separate edits. For a moment the
     * id can be updated while the name still holds the old value.
     */
    fun savePosition(position: PositionName) {
        getSharedPreferences?.edit()?.putString(positionid,position.id.toString())?.apply()
        // The name saved here is the one getPositionName returns. No getter for the id is defined
        // in this object, though saveUser and clearUserData also write it.
        getSharedPreferences?.edit()?.putString(positionName,position.name)?.apply()
    }

    // Property forms of the getters and setters above, for callers that read or write them as properties.
    val ID: String @JvmName("idValue") get() = getID()
    val userId: String @JvmName("userIdValue") get() = getUserId()
    val account: String @JvmName("accountValue") get() = getAccount()
    val userName: String @JvmName("userNameValue") get() = getUserName()
    val avatar: String @JvmName("avatarValue") get() = getAvatar()
    val platformName: String @JvmName("platformNameValue") get() = getPlatformName()
    val oauthId: String @JvmName("oauthIdValue") get() = getOauthId()
    val accountId: String @JvmName("accountIdValue") get() = getAccountId()
    val accessToken: String @JvmName("accessTokenValue") get() = getAccessToken()
    /**
     * In each read-write property, the getter and setter share one JvmName. They still compile
     * because the getter takes no argument and the setter takes one. Both delegate to the existing
     * functions, so a property write lands under the same key as a direct setter call.
     */
    var password: String
        @JvmName("passwordValue") get() = getPassword()
        @JvmName("passwordValue") set(value) = setPassword(value)
    var workOrderPower: String
        @JvmName("workOrderPowerValue") get() = getWorkOrderPower()
        @JvmName("workOrderPowerValue") set(value) = setWorkOrderPower(value)
    var defaultProjectId: String
        @JvmName("defaultProjectIdValue") get() = getDefaultProjectId()
        @JvmName("defaultProjectIdValue") set(value) = setDefaultProjectId(value)
    var defaultProjectName: String
        @JvmName("defaultProjectNameValue") get() = getDefaultProjectName()
        @JvmName("defaultProjectNameValue") set(value) = setDefaultProjectName(value)
    var repairTypeIds: String
        @JvmName("repairTypeIdsValue") get() = getRepairTypeIds()
        @JvmName("repairTypeIdsValue") set(value) = setRepairTypeIds(value)
    var environmentName: String
        @JvmName("environmentNameValue") get() = getEnvironmentName()
        @JvmName("environmentNameValue") set(value) = setEnvironmentName(value)
    /**
     * Reads through getEnvironmentPath, so the property returns the built-in fallback until a path
     * has been stored.
     */
    var environmentPath: String
        @JvmName("environmentPathValue") get() = getEnvironmentPath()
        @JvmName("environmentPathValue") set(value) = setEnvironmentPath(value)
    /**
     * The property reads through getLoginMode, so it yields "1" until a mode has been saved.
     */
    var loginMode: String
        @JvmName("loginModeValue") get() = getLoginMode()
        @JvmName("loginModeValue") set(value) = setLoginMode(value)
}
